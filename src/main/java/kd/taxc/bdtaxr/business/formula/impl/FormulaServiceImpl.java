/*
 * Runs a declaration template's check formulas as JEXL scripts and reports each check that fails.
 * Formula evaluation and number conversion live here as static helpers, and FormulaContext calls
 * them for every variable it resolves. checkFormulasNew merges the parameters and cell data into
 * one value map. It then runs each CHECK formula against a context that has no cell formulas.
 */
package kd.taxc.bdtaxr.business.formula.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * Formulas are JEXL expressions over cell keys and business values; a missing value reads as null,
 * which counts as 0 in arithmetic.
 */
public class FormulaServiceImpl implements FormulaService {

    /**
     * strict(false) lets undefined variables and null operands pass instead of throwing.
     * silent(false) makes parse and evaluation errors throw, so one malformed check formula ends
     * checkFormulasNew with an exception.
     */
    private static final JexlEngine ENGINE = new JexlBuilder().strict(false).silent(false).create();

    @Override
    public List<Map<String, String>> checkFormulasNew(DeclareRequestModel requestModel, Map<String, String> data,
                                                      Map<String, Object> paramMap, List<Map<String, Object>> dynRowList) {
        Map<String, Object> values = new HashMap<>();
        if (paramMap != null) {
            values.putAll(paramMap);
        }
        // Cell data goes in after the parameters, so a cell key wins over a parameter of the same
        // name.
        values.putAll(data);
        // With no formulas, every name is read through toValue, so a numeric text such as "100"
        // compares as a number.
        FormulaContext context = new FormulaContext(Collections.emptyMap(), values);
        List<Map<String, String>> failed = new ArrayList<>();
        for (DynamicObject check : DeclareServiceHelper.queryFormulas(requestModel.getTemplateType(), DeclareServiceHelper.CHECK)) {
            JexlScript script = ENGINE.createScript(check.getString("formula"));
            // Only Boolean.TRUE passes; false, null or a non-boolean result is recorded as a
            // failure.
            if (Boolean.TRUE.equals(script.execute(context))) {
                continue;
            }
            Map<String, String> item = new HashMap<>();
            item.put("formulakey", check.getString("formulakey"));
            item.put("description", check.getString("description"));
            // Each variable path is joined with dots, and its raw text value is listed, e.g. A1 =
            // 10 and B2 = 5 give "A1=10;B2=5"; a missing value shows as "=null".
            item.put("values", script.getVariables().stream().map(v -> String.join(".", v))
                    .map(name -> name + "=" + values.get(name)).collect(Collectors.joining(";")));
            failed.add(item);
        }
        return failed;
    }

    public static Object evaluate(String formula, JexlContext context) {
        return ENGINE.createScript(formula).execute(context);
    }

    /**
     * A text that is a number becomes a BigDecimal, so that formulas compute rather than join texts.
     */
    public static Object toValue(Object value) {
        // " 12.50 " becomes 12.50, while "abc" or an empty text fails to parse and stays as given.
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return value;
            }
        }
        return value;
    }
}
