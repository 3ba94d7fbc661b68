/*
 * Turns JSON requests into three declaration operations: querying form data, generating a
 * declaration form, and resetting data by form id. generateSbb runs a fixed pipeline. It builds
 * the request model, refreshes form data using the form's field types, and runs a
 * template-specific pre-save check. It then saves the form and its extended business data, and
 * finally evaluates audit formulas and stores the resulting risk items. Its failures come back as
 * the response's error message instead of being thrown.
 */
package kd.taxc.bdtaxr.mservice.declare;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.DeclareRequestServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.SavetaxDeclareServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.business.subplugin.declare.DeclareBizExtendHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckFactory;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareService;

public class DeclareServiceImpl implements DeclareService {

    private DeclareRequestService declareRequestService = new DeclareRequestServiceImpl();

    private TaxDeclareDataService taxDeclareDataService = new TaxDeclareDataServiceImpl();

    private SavetaxDeclareService savetaxDeclareService = new SavetaxDeclareServiceImpl();

    /**
     * Static, so one formula service object is shared by every instance of this class, unlike the
     * three per-instance services above.
     */
    private static FormulaService formulaService = new FormulaServiceImpl();

    private final static Log LOGGER = LogFactory.getLog(DeclareServiceImpl.class);
    @Override
    public String queryData(String declareModelJson) {
        DeclareRequestModel requestModel = SerializationUtils.fromJsonString(declareModelJson, DeclareRequestModel.class);
        DeclareResponseModel responseModel = DeclareServiceHelper.queryData(requestModel);
        return SerializationUtils.toJsonString(responseModel);
    }

    @Override
    public String generateSbb(String declareRequestJson) {
        // Created before the try block so that the catch can still attach an error message to it
        // and the method can return it as JSON.
        DeclareResponseModel declareResponseModel = new DeclareResponseModel();
        try {
            DeclareRequestModel requestModel = declareRequestService.build(declareRequestJson);
            //  获取表实体字段
            Map<String, EntityField> typeMap = TaxDeclarePluginService.getAllFieldTypeToShow(requestModel.getMetaDataMap());
            declareResponseModel = taxDeclareDataService.refreshData(requestModel, typeMap);
            // The check receives an empty map as its first argument; a result code other than OK
            // stops the pipeline here, so nothing is saved and only the check message is returned.
            BaseResult baseResult = TaxDeclareCheckFactory.createHandler(requestModel.getTemplateType()).beforeSaveCheck(Maps.newHashMap(), declareResponseModel.getData(), declareResponseModel);
            if (!BaseResult.OK.equals(baseResult.getCode())) {
                declareResponseModel.setErrorMessage(baseResult.getMessage());
                return SerializationUtils.toJsonString(declareResponseModel);
            }
            //生成申报表数据
            Map<String, String> resultMap = savetaxDeclareService.saveTaxDeclare(declareResponseModel.getId().toString(), null,
                    null, null, requestModel, declareResponseModel, declareResponseModel.getData());
            // Merge order matters: extend params go in first, then the fixed keys, then the whole
            // business map. A business-map entry named "orgId" therefore replaces the model's org
            // id, and "remarks" is written last so it always holds the business value.
            Map<String, Object> requestMap = new HashMap<>(1);
            if(requestModel.getExtendParams()!=null)
                requestMap.putAll(requestModel.getExtendParams());
            requestMap.put("orgId",requestModel.getOrgId());
            requestMap.put("skssqq",requestModel.getSkssqq());
            requestMap.put("skssqz",requestModel.getSkssqz());
            requestMap.put("Id",requestModel.getId());
            requestMap.putAll(requestModel.getBusinessMap());
            requestMap.put("remarks",requestModel.getBusinessValue("remarks"));
            // Copies the saved-form result map into a String-to-Object map, the type handed to
            // saveBusinessData.
            Map<String, Object> resultMap1 = new HashMap<>(resultMap);
            DeclareBizExtendHelper.saveBusinessData(requestMap,resultMap1);
            // 保存风险稽核数据
            List<Map<String, String>> checkFormulaList = formulaService.checkFormulasNew(requestModel, declareResponseModel.getData(), declareResponseModel.getParamMap(),declareResponseModel.getDynRowList());
            // Runs after the form and business data are already stored; if formula checking or
            // this save fails, the catch sets an error message while the saved form stays in
            // place.
            savetaxDeclareService.saveRiskItem(declareResponseModel.getId().toString(), checkFormulaList, null, 2);
        } catch (Exception e) {
            // One catch covers every step from request building to risk-item saving.
            declareResponseModel.setErrorMessage(e.getMessage());
            LOGGER.error("生成申报表失败，失败原因：",e);
        }
        return SerializationUtils.toJsonString(declareResponseModel);
    }

    @Override
    public void resetBySbbId(String declareModelJson) {
        // No return value and no catch, so any failure surfaces to the caller as an exception.
        DeclareRequestModel requestModel = SerializationUtils.fromJsonString(declareModelJson, DeclareRequestModel.class);
        DeclareServiceHelper.resetBySbbId(requestModel);
    }
}
