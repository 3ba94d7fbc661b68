/*
 * Declares the cell computation step: given a parsed declaration request and the template's cell
 * types, an implementation answers the filled cell values.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public interface TaxDeclareDataService {

    /**
     * Computes every cell of the request's template.
     */
    DeclareResponseModel refreshData(DeclareRequestModel requestModel, Map<String, EntityField> typeMap);
}
