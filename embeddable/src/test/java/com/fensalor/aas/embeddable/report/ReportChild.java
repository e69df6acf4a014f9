package com.fensalor.aas.embeddable.report;

import java.io.File;

import com.fensalor.aas.embeddable.ReportEventMgrAdapter;

/** Runs one report call in a child JVM, since ReportEventMgr reads its settings at class load. */
public class ReportChild {
    public static void main(String[] args) {
        System.out.println("hasServer=" + ReportEventMgrAdapter.hasServer());
        switch (args[0]) {
        case "start": ReportEventMgrAdapter.startReport(); break;
        case "license": ReportEventMgrAdapter.getLicense(true, "1", "std", new File(args[1])); break;
        case "shutdown": ReportEventMgrAdapter.reportShutDown(); break;
        default: break;
        }
        System.out.println("returned");
    }
}
