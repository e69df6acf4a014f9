/*
 * Lists report event kinds, each pairing a type name with the URL path it is sent to; STARTUP,
 * SHUTDOWN and HEARTBEAT share /report.
 */
package com.fensalor.aas.embeddable.report;

public enum ReportEventType {
    ACTIVE ("active","/active"),
    STARTUP ("startup","/report"),
    SHUTDOWN ("shutdown","/report"),
    HEARTBEAT ("heartbeat","/report"),
    GETLICENSE ("heartbeat","/getlicense");

    private String name;
    private String url;

    private ReportEventType(String type, String url) {
        this.name = type;
        this.url = url;
    }

    public String getName() {
        return name;
    }
    public String getURL() {
        return url;
    }
    /**
     * Prints each constant's enum name from toString, not its name field.
     */
    public static void main(String[] args){
        for(ReportEventType t:ReportEventType.values()){
            System.out.println(t);
        }
    }

}
