package kd.taxc.bdtaxr.business.formula;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface FormulaService {

    /**
     * Evaluates the template's check formulas on the cells and parameters; one map (formulakey,
     * description, values) per failing check.
     */
    List<Map<String, String>> checkFormulasNew(DeclareRequestModel requestModel, Map<String, String> data,
                                               Map<String, Object> paramMap, List<Map<String, Object>> dynRowList);
}
