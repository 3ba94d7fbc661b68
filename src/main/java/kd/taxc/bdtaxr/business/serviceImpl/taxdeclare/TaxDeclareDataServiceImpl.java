/*
 * Computes every cell of a declaration template. It collects the template's fetch formulas by cell
 * key and wraps a copy of the request's business values in a FormulaContext. There, a formula cell
 * is evaluated lazily, once, and may read other cells. The method then walks typeMap in its
 * iteration order, formatting each value to text. The response carries the request id, the cell
 * texts, the business value copy as paramMap, and an empty dynamic row list.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.formula.impl.FormulaContext;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class TaxDeclareDataServiceImpl implements TaxDeclareDataService {

    /**
     * Each cell is its fetch formula's value (a cell without one takes the business value of its
     * key, a text cell exactly as given); numeric cells are written with two decimals, an empty value as "".
     */
    @Override
    public DeclareResponseModel refreshData(DeclareRequestModel requestModel, Map<String, EntityField> typeMap) {
        Map<String, String> formulas = new HashMap<>();
        for (DynamicObject cell : DeclareServiceHelper.queryFormulas(requestModel.getTemplateType(), DeclareServiceHelper.FETCH)) {
            formulas.put(cell.getString("formulakey"), cell.getString("formula"));
        }
        // The copy keeps assignments made by formulas through the context out of the request's own
        // map; this copy is what the response returns.
        Map<String, Object> paramMap = new HashMap<>(requestModel.getBusinessMap());
        FormulaContext context = new FormulaContext(formulas, paramMap);
        Map<String, String> data = new LinkedHashMap<>();
        typeMap.forEach((key, field) -> {
            // A non-number cell without a formula reads the raw business value and skips toValue,
            // so text such as "0012" keeps its leading zeros. Number cells and formula cells go
            // through the context, where numeric text becomes BigDecimal.
            Object value = !field.isNumber() && StringUtil.isBlank(formulas.get(key)) ? paramMap.get(key) : context.get(key);
            if (value instanceof Number) {
                // Converting through toString gives the value's decimal text. In a number cell,
                // 3.14159 becomes "3.14" and 2.005 becomes "2.01" under HALF_UP. A text cell keeps
                // full scale, and toPlainString avoids exponent forms such as 1E+3.
                BigDecimal number = new BigDecimal(value.toString());
                data.put(key, (field.isNumber() ? number.setScale(2, RoundingMode.HALF_UP) : number).toPlainString());
            } else {
                // Null becomes "". Non-numeric values, including text in a number cell, are
                // written via toString.
                data.put(key, value == null ? "" : value.toString());
            }
        });
        DeclareResponseModel response = new DeclareResponseModel();
        response.setId(requestModel.getId());
        response.setData(data);
        response.setParamMap(paramMap);
        response.setDynRowList(new ArrayList<>());
        return response;
    }
}
