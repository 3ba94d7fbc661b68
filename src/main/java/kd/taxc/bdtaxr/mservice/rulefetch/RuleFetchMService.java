package kd.taxc.bdtaxr.mservice.rulefetch;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;

/**
 * 取数结果服务
 */
public interface RuleFetchMService {

    /**
     * 保存取数结果，返回取数主表id
     */
    long saveFetchResult(RuleFetchMainDto ruleFetchMainDto);
}
