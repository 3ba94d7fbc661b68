/*
 * Publishes one message to the named queue through MessageQueue.publish, with no further handling.
 */
package kd.taxc.bdtaxr.common.mq;

import kd.bos.mq.MessageQueue;

/**
 * 发送 mq 消息
 */
public class MQSender {

    public static void send(String queue, Object message) {
        MessageQueue.publish(queue, message);
    }
}
