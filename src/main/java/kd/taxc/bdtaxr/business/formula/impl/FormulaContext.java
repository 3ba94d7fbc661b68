package kd.taxc.bdtaxr.business.formula.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jexl3.JexlContext;

import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * Variables of a formula: a name with a formula is a cell, computed once when first read; any other
 * name reads the given values.
 */
public class FormulaContext implements JexlContext {

    private final Map<String, String> formulas;

    private final Map<String, Object> values;

    private final Map<String, Object> cells = new HashMap<>();

    public FormulaContext(Map<String, String> formulas, Map<String, Object> values) {
        this.formulas = formulas;
        this.values = values;
    }

    @Override
    public Object get(String name) {
        String formula = formulas.get(name);
        if (StringUtil.isBlank(formula)) {
            return FormulaServiceImpl.toValue(values.get(name));
        }
        if (!cells.containsKey(name)) {
            // a cell whose formula refers back to itself reads null there
            cells.put(name, null);
            cells.put(name, FormulaServiceImpl.evaluate(formula, this));
        }
        return cells.get(name);
    }

    @Override
    public void set(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public boolean has(String name) {
        return formulas.containsKey(name) || values.containsKey(name);
    }
}
