package kd.taxc.bdtaxr.mservice.api.ruleEngine;

/**
 * @description:      默认配置信息接口
 */
public interface DefaultAdvanceConfService {

    /****
     *
     *  获取租户的税种预缴申报类型默认值
     * @param org 组织
     * @param taxType  税种
     * @param appId  业务类型
     * @return
     */
    String getDefaultValue(String org, String taxType, String appId,String businessCode);

    /***
     * 获取租户的税种预缴申报当年参数值
     * @param org 组织
     * @param taxType 报表类型
     * @param appId 业务类型
     * @param attrName 属性名称
     * @return
     */
    String getValue(String org, String taxType, String appId, String businessCode, Long entryId,String attrName);

}
