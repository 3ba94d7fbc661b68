// Stand-in of the host platform: the example host; runs the user's SQL, then calls one service method with JSON arguments.
package kd.bos.example;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

/**
 * Usage: [--sql FILE]... SERVICE METHOD [ARG]...; each ARG is JSON text or @file. A DynamicObject in an
 * argument is written {"entity":"...","billId":1,"entry":"entryentity","entryId":11} and loaded from the database.
 */
public class ExampleHost {

    public static void main(String[] args) {
        try {
            System.out.println(run(args));
            DB.reset(null);
        } catch (Throwable e) {
            (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace();
            System.exit(1);
        }
    }

    static String run(String[] args) throws Exception {
        int i = 0;
        for (DB.getConnection(); i + 1 < args.length && args[i].equals("--sql"); i += 2) {
            DB.executeScript(read(args[i + 1]));
        }
        if (args.length - i < 2) {
            throw new IllegalArgumentException("usage: [--sql FILE]... SERVICE METHOD [ARG]...");
        }
        Object service = ServiceFactory.getService(args[i]);
        String name = args[i + 1];
        String[] texts = new String[args.length - i - 2];
        for (int k = 0; k < texts.length; k++) {
            texts[k] = args[i + 2 + k].startsWith("@") ? read(args[i + 2 + k].substring(1)) : args[i + 2 + k];
        }
        ObjectMapper mapper = SerializationUtils.mapper().registerModule(new SimpleModule().addDeserializer(DynamicObject.class, new StoredRow()));
        Exception failure = new NoSuchMethodException(service.getClass().getName() + "." + name + " with " + texts.length + " argument(s)");
        for (Method m : service.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != texts.length) {
                continue;
            }
            Object[] values = new Object[texts.length];
            try {
                for (int k = 0; k < texts.length; k++) {
                    boolean plain = m.getParameterTypes()[k] == String.class && !texts[k].trim().startsWith("\"");
                    values[k] = plain ? texts[k] : mapper.readValue(texts[k], mapper.constructType(m.getGenericParameterTypes()[k]));
                }
            } catch (IOException e) {
                failure = e;
                continue;
            }
            Object result = m.invoke(service, values);
            if (m.getReturnType() == void.class) {
                // a void method fills the objects it is given: show them
                result = values.length == 1 ? values[0] : values;
            }
            String text = result instanceof String ? ((String) result).trim() : "";
            return text.startsWith("{") || text.startsWith("[") ? text : SerializationUtils.toJsonString(result);
        }
        throw failure;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }

    /** Loads the stored bill, or its entry row (with the bill as parent), that the JSON names. */
    private static class StoredRow extends JsonDeserializer<DynamicObject> {

        @Override
        public DynamicObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            JsonNode n = p.getCodec().readTree(p);
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(n.path("billId").asLong(), n.path("entity").asText());
            if (bill != null && n.has("entry")) {
                for (DynamicObject row : bill.getDynamicObjectCollection(n.path("entry").asText())) {
                    if (row.getLong("id") == n.path("entryId").asLong()) {
                        return row;
                    }
                }
            } else if (bill != null) {
                return bill;
            }
            throw new IOException("not stored: " + n);
        }
    }
}
