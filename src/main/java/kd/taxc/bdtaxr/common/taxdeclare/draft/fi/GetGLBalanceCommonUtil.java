/*
 * Widens account-number filters on general-ledger queries to take in sub-accounts. create loads
 * account views into a map keyed by number. That map is then passed to parseQFilter, which matches
 * numbers by prefix against it, so create must run first.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft.fi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.vo.BdAccountVO;

/**
 * 总账取数的会计科目处理
 */
public class GetGLBalanceCommonUtil {

    /**
     * The accounts keyed by number.
     */
    public static Map<String, BdAccountVO> create(Long taxorgid) {
        // When two rows share a number, the later row overwrites the earlier one.
        Map<String, BdAccountVO> accounts = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_accountview", "id,number", new QFilter[0])) {
            accounts.put(row.getString("number"), new BdAccountVO(row.getLong("id"), row.getString("number")));
        }
        return accounts;
    }

    /**
     * On a general-ledger entity an account number condition ("=" or "in") also takes the
     * sub-accounts, whose numbers start with the account's number. Other filters stay as they are.
     */
    public static QFilter parseQFilter(Long taxorgid, String entryName, QFilter qFilter, Map<String, BdAccountVO> accounts) {
        // A null filter or a non-"gl_" entity returns at once; entryName must be non-null whenever
        // qFilter is non-null.
        if (qFilter == null || !entryName.startsWith("gl_")) {
            return qFilter;
        }
        for (QFilter filter : qFilter.recombine()) {
            if (filter.getProperty().endsWith("account.number") && ("=".equals(filter.getCP()) || "in".equals(filter.getCP()))) {
                Object value = filter.getValue();
                // A single "=" value is wrapped as a one-element list, so "=" and "in" go through
                // the same loop.
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
                Set<String> numbers = new LinkedHashSet<>();
                for (Object number : values) {
                    // The given number is kept even when the account map does not hold it.
                    numbers.add(String.valueOf(number));
                    // Matches by text prefix over every account number, so "1001" adds "100101"
                    // and "100102", and also "10011".
                    accounts.keySet().stream().filter(n -> n.startsWith(String.valueOf(number))).forEach(numbers::add);
                }
                // An "=" condition becomes "in" with the collected list; the LinkedHashSet removes
                // duplicates and keeps the given numbers ahead of their sub-accounts.
                filter.__setCP("in");
                filter.__setValue(new ArrayList<>(numbers));
            }
        }
        return qFilter;
    }
}
