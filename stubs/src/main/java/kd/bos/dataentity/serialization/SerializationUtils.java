// Stand-in of the host platform: JSON with Jackson (dates "yyyy-MM-dd HH:mm:ss", unknown properties ignored).
package kd.bos.dataentity.serialization;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;

/** Stand-in internal: mapper() gives a copy of the configured ObjectMapper. */
public class SerializationUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setDateFormat(new LenientDateFormat())
            .registerModule(new SimpleModule().addSerializer(java.sql.Date.class, new DateSerializer(false, new LenientDateFormat())));

    /** Writes "yyyy-MM-dd HH:mm:ss"; reads that or "yyyy-MM-dd". */
    private static class LenientDateFormat extends SimpleDateFormat {

        LenientDateFormat() {
            super("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        public Date parse(String text, ParsePosition pos) {
            Date d = super.parse(text, pos);
            return d != null ? d : new SimpleDateFormat("yyyy-MM-dd").parse(text, pos);
        }
    }

    public static ObjectMapper mapper() {
        return MAPPER.copy();
    }

    public static String toJsonString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
