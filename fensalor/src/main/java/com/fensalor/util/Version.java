/*
 * Keeps the product's fixed build constants together with licence values held in static fields for
 * the whole process. The licence values start at a sentinel, and each can be set once by its
 * setter and read back by its getter.
 */
package com.fensalor.util;

public final class Version {

    public final static String PRODUCT = "Fensalor Application Server";
    /**
     * Each constant is its own literal; VERSION is not built from MAJOR_VERSION, MINOR_VERSION or
     * BUILD_VERSION.
     */
    public final static String VERSION = "10.1.0SP2";
    public final static int MAJOR_VERSION = 10;
    public final static int MINOR_VERSION = 1;
    public final static String BUILD_TIME="202110301337";
    public final static String BUILD_VERSION = "SP2";
    
    /**
     * Null and -1 mean unset; the getters return these until a setter runs.
     */
    private static String EDITION = null;
    private static String LICENSEE = null;
    private static long DATEFROM = -1;
    private static int CONNECTIONS = -1;
    private static int CPUS = -1;
    private static int DURATION = -1;
    private static int LICVersion = -1;
    private static String LICPRODUCTNAME = null;
    /**
     * 0 means the licence has no end date.
     */
    private static long DATEEND = 0;
    
    /**
     * Only static members, so no instance is ever made.
     */
    private Version(){}

    public static String getEdition(){
        return EDITION;
    }
    public static String getLicenseEE(){
        return LICENSEE;
    }

    public static long getDateFrom(){
        return DATEFROM;
    }

    public static long getDateEnd(){
        return DATEEND;
    }

    public static int getConnections(){
        return CONNECTIONS;
    }

    public static int getCPUs(){
        return CPUS;
    }

    public static int getDuration(){
        return DURATION;
    }
    public static int getLicVersion(){
        return LICVersion;
    }
    public static String getLicProduct(){
        return LICPRODUCTNAME;
    }


    /**
     * Each setter is write-once: it only takes effect while the field still holds its null or -1
     * sentinel, and later calls are ignored. Passing the sentinel leaves the field open.
     */
    public static void setEdition(String _e){
        // A call with null leaves the edition open for a later call.
        if (EDITION == null){
            EDITION = _e;
        }
    }
    public static void setLicenseEE(String _ee){
        if (LICENSEE == null){
            LICENSEE = _ee;
        }
    }

    /**
     * Example: setDateFrom(5) then setDateFrom(9) keeps 5, while setDateFrom(-1) then
     * setDateFrom(9) gives 9.
     */
    public static void setDateFrom(long _df){
        if (DATEFROM == -1){
            DATEFROM = _df;
        }
    }

    public static void setDateEnd(long _de){
        // The open value here is 0, not -1, so a first call with -1 fixes the end date at -1.
        if (DATEEND == 0){
            DATEEND = _de;
        }
    }

    public static void setConnections(int _cs){
        if (CONNECTIONS == -1){
            CONNECTIONS = _cs;
        }
    }

    public static void setCPUs(int _c){
        if (CPUS == -1){
            CPUS = _c;
        }
    }

    public static void setDuration(int _d){
        if (DURATION == -1){
            DURATION = _d;
        }
    }
    public static void setLicVersion(int _v){
        if (LICVersion == -1){
            LICVersion = _v;
        }
    }
    public static void setLicProduct(String _product){
        if(LICPRODUCTNAME == null){
            LICPRODUCTNAME = _product;
        }
    }
    
    
}
