/*
 * Builds one new fetch main record from the DTO's org, period, template and purpose, with one
 * entry row per DTO row. It saves that record and returns its id. Every call creates a new record;
 * nothing looks up or replaces an existing one.
 */
package kd.taxc.bdtaxr.business.rulefetch;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;

/**
 * 取数结果保存：一条取数主表数据及其取数明细
 */
public class RuleFetchServiceImpl implements RuleFetchService, RuleFetchConstant {

    @Override
    public long saveFetchResult(RuleFetchMainDto dto) {
        DynamicObject main = BusinessDataServiceHelper.newDynamicObject(BDTAXR_RULE_FETCH_MAIN);
        main.set(ORG, dto.getOrgId());
        main.set(SKSSQQ, dto.getSkssqq());
        main.set(SKSSQZ, dto.getSkssqz());
        main.set(TEMPLATEID, dto.getTemplateId());
        main.set(PURPOSE, dto.getPurpose());
        DynamicObjectCollection entries = main.getDynamicObjectCollection(ENTRYENTITY);
        for (Map<String, Object> row : dto.getRows()) {
            DynamicObject entry = entries.addNew();
            // Each row key is used directly as an entry property name, so every key must name a
            // field of the entry.
            row.forEach(entry::set);
        }
        SaveServiceHelper.save(new DynamicObject[]{main});
        return main.getLong(ID);
    }
}
