package com.fensalor.aas.admingui.common.util;

import java.security.Principal;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.Subject;

public class CommonUtil {

    /** The names of the subject's group principals, sorted and comma-separated. */
    public static String getGroups(Subject subject) {
        Set<String> groups = new TreeSet<String>();
        for (Principal p : subject.getPrincipals()) {
            groups.add(p.getName());
        }
        return String.join(",", groups);
    }
}
