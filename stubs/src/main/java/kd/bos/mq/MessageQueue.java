// Stand-in of the host platform: in-memory message queues; each published message is kept and logged.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MessageQueue {

    private static final Log LOG = LogFactory.getLog(MessageQueue.class);
    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    public static synchronized void publish(String queue, Object message) {
        QUEUES.computeIfAbsent(queue, q -> new ArrayList<>()).add(message);
        LOG.info("publish to {}: {}", queue, message);
    }

    public static synchronized List<Object> messages(String queue) {
        return new ArrayList<>(QUEUES.getOrDefault(queue, new ArrayList<>()));
    }

    public static synchronized void clear() {
        QUEUES.clear();
    }
}
