package kd.taxc.bdtaxr.business.service.taxdeclare;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareRequestService {

    /**
     * Parses a declaration request and fills its id and the template's cells.
     */
    DeclareRequestModel build(String declareRequestJson);
}
