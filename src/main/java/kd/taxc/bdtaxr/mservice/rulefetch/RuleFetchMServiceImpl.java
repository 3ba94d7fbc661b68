/*
 * Saves a rule-fetch result by handing the DTO to RuleFetchServiceImpl and returning the long that
 * the service gives back.
 */
package kd.taxc.bdtaxr.mservice.rulefetch;

import kd.taxc.bdtaxr.business.rulefetch.RuleFetchService;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;

@Deprecated
public class RuleFetchMServiceImpl implements RuleFetchMService, RuleFetchConstant {

    private RuleFetchService ruleFetchService;

    @Override
    public long saveFetchResult(RuleFetchMainDto ruleFetchMainDto) {
        // A fresh service is created and stored in the field on every call, replacing the previous
        // one.
        ruleFetchService = new RuleFetchServiceImpl();
        return ruleFetchService.saveFetchResult(ruleFetchMainDto);
    }


}
