package kd.taxc.bdtaxr.mservice.api.declare;

import java.util.List;
import java.util.Map;

/**
 * 税局申报数据服务：保存、发起对比、发起转换
 */
public interface TaxBureauDeclareService {

    /**
     * 保存税局申报数据
     * @param declareModelJson 申报请求（DeclareRequestModel 的 json）
     * @param data 申报数据，键为 表#行#字段
     * @return RequestResult 的 json
     */
    String saveData(String declareModelJson, Map<String, String> data);

    /**
     * 发起对比
     * @param sbbIds 税局申报数据 id
     * @return RequestResult 的 json
     */
    String compare(List<Long> sbbIds);

    /**
     * 发起转换（仅对比结果为 diff 的记录）
     * @param sbbIds 税局申报数据 id
     * @return RequestResult 的 json
     */
    String convert(List<Long> sbbIds);
}
