package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

public interface SavetaxDeclareService {

    /**
     * Stores the declaration main row and its cells; answers the saved id under "id". pageId,
     * declareStatus and extendMap are not read here (this module's callers pass null).
     */
    Map<String, String> saveTaxDeclare(String sbbId, String pageId, String declareStatus, Map<String, Object> extendMap,
                                       DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> data);

    /**
     * Replaces the declaration's risk items of the given type by the failing checks. extendMap is not
     * read here (this module's callers pass null).
     */
    void saveRiskItem(String sbbId, List<Map<String, String>> checkFormulaList, Map<String, Object> extendMap, int type);
}
