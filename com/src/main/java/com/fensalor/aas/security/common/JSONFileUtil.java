package com.fensalor.aas.security.common;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to handle the historical password Json file based on Jackson API.
 */
public class JSONFileUtil {

    private static HistoryPwdUser historyPwdUser = new HistoryPwdUser();

    private static ObjectMapper objectMapper = new ObjectMapper();

    private static Map<String,List> map = new HashMap<>();

    private static File historyPasswordFile = null;

    private static JsonFactory factory = new JsonFactory();

    private static JsonGenerator jsonGenerator;

    /**
     * Records a password hash in the user's history, keeping at most five entries.
     * */
    public synchronized static void writeEntityJSON(String userID, String ssha) {

        // A user already present gets the hash appended only if it is not already in their
        // history, so a repeated hash is never stored twice.
        if (map.containsKey(userID)) {
            for (Map.Entry entry : map.entrySet()) {
                boolean alreadyStored = false;
                List<String> history = (List)entry.getValue();

                // Only the entry whose key equals userID is changed; the other entries are passed
                // over.
                if (entry.getKey().equals(userID)) {
                    for (int i = 0; i < history.size(); i++) {
                        if (history.get(i).equals(ssha)) {
                            alreadyStored = true;
                            break;
                        }
                    }

                    if (!alreadyStored) {
                        List<String> historyPasswordList = map.get(userID);

                        if (historyPasswordList.size() < 5) {
                            historyPasswordList.add(ssha);
                        } else {
                            // The list holds at most five hashes. When it is full, the oldest
                            // (index 0) is dropped before the new hash is appended, e.g.
                            // [a,b,c,d,e] plus f becomes [b,c,d,e,f].
                            historyPasswordList.remove(0);
                            historyPasswordList.add(ssha);
                        }
                    }
                }
            }
        } else {
            // An unknown user starts with a one-element history.
            List<String> newUserPwdList = new ArrayList<>();
            newUserPwdList.add(ssha);
            map.put(userID, newUserPwdList);
        }
    }

    /**
     * Loads the historical password map from the JSON file.
     * */
    public static void parseEntityJSON(File file) {
        try{
            factory.setCodec(objectMapper);
            historyPasswordFile = file;
            // Replaces the whole in-memory map. If reading fails, the previous map is kept and
            // only the stack trace is printed.
            map = objectMapper.readValue(historyPasswordFile, Map.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Map<String,List> getMap() {
        return map;
    }

    public static void setMap(Map<String,List> map){
        JSONFileUtil.map = map;
    }

    /**
     * To write it in JSON file.
     * */
    public synchronized static void persist(File file) {
        try {
            historyPasswordFile = file;
            jsonGenerator = factory.createGenerator(historyPasswordFile, JsonEncoding.UTF8);
            factory.setCodec(objectMapper);
            // Writes the entire map over the file's contents.
            objectMapper.writeValue(historyPasswordFile, map);
            jsonGenerator.close();

        } catch (IOException e) {
            // the caller learns that the history was not saved
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Moves the password history to the new user name.
     * */
    public synchronized static void updateUserName(String name,String newName){
        // A name with no history (a user of the key file) moves nothing.
        List history = JSONFileUtil.map.remove(name);
        if (history != null) JSONFileUtil.map.put(newName,history);
    }
}
