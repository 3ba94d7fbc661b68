package kd.taxc.bdtaxr.mservice.api.ruleEngine;

/**
 * @description:      默认配置信息接口
 */
public interface DefaultAdvanceConfService {

    /****
     *
     *  获取租户的税种预缴申报类型默认值
     * @param entityName 规则实体
     * @param number  规则编码
     * @param tableName  表名
     * @return
     */
    String getDefaultValue(String entityName, String number, String tableName,String colName);

    /***
     * 获取租户的税种预缴申报当年参数值
     * @param entityName 规则实体
     * @param number 规则编码
     * @param tableName 表名
     * @param defaultValue 默认值
     * @return
     */
    String getValue(String entityName, String number, String tableName, String colName, Long datasourceId,String defaultValue);

}
