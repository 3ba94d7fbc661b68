/*
 * Immutable outcome of a service call: either success carrying data and no message, or failure
 * carrying the exception's message and no data.
 */
package kd.taxc.bdtaxr.common.constant;

/**
 * 服务调用结果
 */
public class RequestResult {

    private boolean success;

    private String message;

    private Object data;

    private RequestResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static RequestResult success(Object data) {
        return new RequestResult(true, null, data);
    }

    /**
     * The message is null when the exception has none.
     */
    public static RequestResult ex(Exception e) {
        return new RequestResult(false, e.getMessage(), null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
