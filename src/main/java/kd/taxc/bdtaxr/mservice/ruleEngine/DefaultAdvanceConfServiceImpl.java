/*
 * Picks an advanced-config code for a rule column. getDefaultValue returns a fixed code for two
 * entity and table cases and otherwise asks AdvanceConfDefaultsEnum by table and column. getValue
 * loads the column's comma-separated allowed codes through getFromDatasource and returns one of
 * them, preferring the caller's value and then the computed default.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.constant.AdvanceConfDefaultsEnum;
import kd.taxc.bdtaxr.common.enums.ruletemplate.RuleConfigEnum;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.DefaultAdvanceConfService;

public class DefaultAdvanceConfServiceImpl implements DefaultAdvanceConfService {

    @Override
    public String getDefaultValue(String entityName, String number, String tableName, String colName) {
        String advancdconf = "";
        // Profit rules numbered 021 or 022 get the SQQMS code unless the table is tdm_balance_new,
        // which falls through to the enum lookup.
        if ("tccit_profits_rule".equals(entityName) && Lists.newArrayList("021", "022").contains(number) && !"tdm_balance_new".equals(tableName)) {
            advancdconf = RuleConfigEnum.SQQMS.getRuleConfigCode();
        } else if ("tccit_other_rule".equals(entityName) && "tcret_ccxws_zb_hb".equals(tableName)) {
            advancdconf = RuleConfigEnum.TOTAL.getRuleConfigCode();
        } else {
            advancdconf = AdvanceConfDefaultsEnum.getDefaultValue(tableName, colName);
        }
        return advancdconf;
    }


    @Override
    public String getValue(String entityName, String number, String tableName, String colName, Long datasourceId,String defaultValue) {

        // The default is computed first so it can act as the second choice once the allowed list
        // is known.
        String advanceDefault = getDefaultValue(entityName, number, tableName, colName);
        String configs = getFromDatasource(datasourceId, colName);
        // With no matching entry, or an empty logic string, the result is null even when
        // defaultValue is given.
        if (configs == null || configs.length() == 0) {
            return null;
        }
        //如果单独取取数查询时已经设置取数查询的值,默认值不是其中则取父级根据财报查询的N,Q默认值进行获取
        if (StringUtil.isNotEmpty(defaultValue)) {
            if (Arrays.asList(configs.split(",")).contains(defaultValue)) {
                return defaultValue;
            }
            if (Arrays.asList(configs.split(",")).contains(advanceDefault)) {
                return advanceDefault;
            }
        }
        // For example, configs ",N,Q" with no defaultValue yields "N", because the blank item
        // before the first comma is filtered out.
        Optional<String> op = Arrays.stream(configs.split(",")).filter(item -> StringUtil.isNotEmpty(item)).findFirst();
        return op.isPresent() ? op.get() : null;
    }

    private String getFromDatasource(Long datasoureId, String colum) {
        DynamicObject dyn = BusinessDataServiceHelper.loadSingleFromCache(datasoureId, "tctb_custom_datasource");
        DynamicObjectCollection configs = dyn.getDynamicObjectCollection("entryentity");
        // Only the first entry row whose fieldname matches the column counts; later duplicates are
        // ignored.
        Optional<DynamicObject> op = configs.stream().filter(item -> item.getString("fieldname").equals(colum)).findFirst();
        if (!op.isPresent()) {
            return null;
        }
        return op.get().getString("accesslogic");
    }


}
