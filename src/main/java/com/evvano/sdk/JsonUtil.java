/*
 * Converts between Java objects and JSON text with Jackson for the bridge code. getJsonString uses
 * the one shared ObjectMapper in the nested JacksonMapper holder, while toObject builds a fresh
 * mapper on every call. Both catch Jackson's exceptions, log them under the tag "Json" and return
 * a fallback value instead of throwing.
 */
package com.evvano.sdk;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtil {

    /**
     * Returns an empty string on failure, so a caller cannot tell a failed conversion from one
     * that produced no text.
     */
    public static String getJsonString(Object object) {
        try {
            return JacksonMapper.getInstance().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Log.e("Json", "getJsonString error", e);
        }
        return "";
    }

    public static Object toObject(String json, Class valueType) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(json, valueType);
        } catch (IOException e) {
            Log.e("Json", "toObject error", e);
        }
        // On a parse failure this returns null, which casts to any requested type.
        return null;
    }

    /**
     * jackson单实例
     */
    public static class JacksonMapper {
        private static final ObjectMapper mapper = new ObjectMapper();

        private JacksonMapper() {

        }

        public static ObjectMapper getInstance() {
            return mapper;
        }
    }
}
