/*
 * Looks up tax codes by number and wraps the id, number and name rows in a TaxResult.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxccode;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税码数据服务
 */
public class TaxcCodeDataServiceHelper {

    private static final String BASTAX_TAXCODE = "bastax_taxcode";

    /**
     * 按编码查询税码（id、number、name）
     */
    public static TaxResult<List<DynamicObject>> loadTaxcCodeByNumbers(List<String> numbers) {
        // The rows are copied into a new ArrayList. Numbers that match no tax code simply produce
        // no row, so the result can be shorter than the input.
        return new TaxResult<>(new ArrayList<>(QueryServiceHelper.query(BASTAX_TAXCODE, "id,number,name", new QFilter("number", "in", numbers).toArray())));
    }
}
