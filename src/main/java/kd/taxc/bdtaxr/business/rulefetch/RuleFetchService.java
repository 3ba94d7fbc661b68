/*
 * Persists one fetch result and answers the saved record's id.
 */
package kd.taxc.bdtaxr.business.rulefetch;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;

public interface RuleFetchService {

    long saveFetchResult(RuleFetchMainDto ruleFetchMainDto);
}
