package com.fensalor.aas.security.entity;

/**
 * Entity class for C(reate) R(ead) U(pdate) D(elete) operations for users in database.
 */
public class DBUser {

    /**
     * User id.
     * */
    private Integer userId;

    /**
     * User name.
     * */
    private String userName;

    /**
     * Base64 of the salted password hash.
     * */
    private String pwdHash;

    /**
     * Base64 of the salt.
     * */
    private String salt;

    /**
     * Digest algorithm of the hash.
     * */
    private String algorithm;

    /**
     * Privilege of user.
     * */
    private String privilege;

    /**
     * Mail of user.
     * */
    private String mail;

    /**
     * Every field starts as null.
     */
    public DBUser() {
    }

    /**
     * Constructor without the id, which the database generates.
     * */
    public DBUser(String userName, String pwdHash, String salt, String algorithm, String privilege, String mail) {
        this.userName = userName;
        this.pwdHash = pwdHash;
        this.salt = salt;
        this.algorithm = algorithm;
        this.privilege = privilege;
        this.mail = mail;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwdHash() {
        return pwdHash;
    }

    public void setPwdHash(String pwdHash) {
        this.pwdHash = pwdHash;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
