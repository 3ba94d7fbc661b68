package kd.taxc.bdtaxr.common.declare.model.result;

/**
 * Outcome of a check: a code (OK or ERROR) and a message.
 */
public class BaseResult {

    public static final String OK = "200";

    public static final String ERROR = "500";

    private final String code;

    private final String message;

    public BaseResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
