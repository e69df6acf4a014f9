/*
 * Static façade over ReportEventMgr. Each method calls the ReportEventMgr method of the same name
 * with unchanged arguments, and hasServer returns that call's result.
 */
package com.fensalor.aas.embeddable;

import com.fensalor.aas.embeddable.report.ReportEventMgr;

import java.io.File;

public class ReportEventMgrAdapter {
    public static void startReport(){
       ReportEventMgr.startReport();
    }
    public static void reportShutDown() {
       ReportEventMgr.reportShutDown();
    }

    public static void getLicense(boolean mustbenew,String licV,String edition,File file){
        ReportEventMgr.getLicense(mustbenew,licV,edition,file);
    }
    public static boolean hasServer(){
        return ReportEventMgr.hasServer();
    }
}
