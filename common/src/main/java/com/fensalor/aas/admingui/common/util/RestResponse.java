package com.fensalor.aas.admingui.common.util;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The answer of the admin REST server to one request.
 */
public class RestResponse {

    /** Integral numbers come back as Long, as the handlers read them. */
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    private final int status;
    private final String body;

    public RestResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public String getResponseBody() {
        return body;
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    /**
     * "responseCode" holds the HTTP status and "data" the JSON body as a map (absent when the body
     * is not a JSON object, in which case "message" holds the body).
     */
    public Map<String, Object> getResponse() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("responseCode", status);
        try {
            map.put("data", MAPPER.readValue(body, Map.class));
        } catch (Exception e) {
            map.put("message", body);
        }
        return map;
    }

    /** The body is read whole when the answer arrives, so there is nothing left to release. */
    public void close() {
    }
}
