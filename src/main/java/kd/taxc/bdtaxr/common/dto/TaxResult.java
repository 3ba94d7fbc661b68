/*
 * Wraps one service result of type T, set in the constructor with no setter.
 */
package kd.taxc.bdtaxr.common.dto;

/**
 * 服务返回结果
 */
public class TaxResult<T> {

    private T data;

    public TaxResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
