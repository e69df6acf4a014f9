/*
 * Loads each user of the key file into memory once, keyed by name in file order, with the raw hash
 * and salt that SSHA decodes from the entry and the algorithm its tag names. One malformed line
 * makes the constructor throw, so a helper never holds part of a file.
 */
package com.fensalor.aas.security.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads the admin key file. Each line that is not empty and does not start with '#' is
 * "name;encoded-hash;privilege;mail", where the encoded hash is as {@link SSHA#encode} writes it
 * and privilege and mail may be left out.
 */
public class FileRealmHelper {

    /**
     * A name that repeats keeps its first place in the order but takes the values of its last
     * line.
     */
    private final Map<String, User> users = new LinkedHashMap<String, User>();

    public FileRealmHelper(String keyFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(keyFile), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The limit -1 keeps trailing empty fields, so "bob;{SSHA}…;;" gives four fields:
            // privilege is false and mail is "" rather than null.
            String[] f = line.split(";", -1);
            String algo = f.length > 1 ? SSHA.algorithmOf(f[1]) : null;
            if (algo == null) {
                throw new IOException("bad line in " + keyFile + ": " + line);
            }
            // A hash field shorter than the digest length makes copyOfRange throw
            // IllegalArgumentException, so such a line is refused here too.
            try {
                byte[][] hashSalt = SSHA.decode(f[1], algo);
                users.put(f[0], new User(hashSalt[0], hashSalt[1], algo,
                        f.length > 2 && Boolean.parseBoolean(f[2]), f.length > 3 ? f[3] : null));
            } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
                throw new IOException("bad line in " + keyFile + ": " + line, e);
            }
        }
    }

    public Set<String> getUserNames() {
        return users.keySet();
    }

    public User getUser(String name) {
        return users.get(name);
    }

    /**
     * The arrays are stored and returned as given, so changing a returned array changes the user.
     */
    public static class User {
        private final byte[] hash;
        private final byte[] salt;
        private final String algo;
        private final boolean privilege;
        private final String mail;

        User(byte[] hash, byte[] salt, String algo, boolean privilege, String mail) {
            this.hash = hash;
            this.salt = salt;
            this.algo = algo;
            this.privilege = privilege;
            this.mail = mail;
        }

        public byte[] getHash() {
            return hash;
        }

        public byte[] getSalt() {
            return salt;
        }

        public String getAlgo() {
            return algo;
        }

        public boolean isPrivilege() {
            return privilege;
        }

        public String getMail() {
            return mail;
        }
    }
}
