/*
 * JSON conversion through one shared Jackson ObjectMapper. Checked failures are turned into
 * IllegalArgumentException.
 */
package kd.taxc.bdtaxr.common.util.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 转换工具类
 */
public class JsonUtil {

    /**
     * Fields in the JSON with no matching property are skipped instead of failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Null input gives null. Malformed JSON surfaces as IllegalArgumentException carrying
            // the parser's message.
            return json == null ? null : MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
