package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 汇率折算
 */
public class ExrateConvertHelper {

    /**
     * The rate from the rule's currency to the target currency
     * ({"orgcur":"USD","cur":"CNY"}) in effect on the end date; zero when none is stored.
     */
    public static BigDecimal calcExrate(String exratejson, Date startdate, Date enddate) {
        if (StringUtil.isBlank(exratejson)) {
            return BigDecimal.ZERO;
        }
        Map<String, Object> exrateConf = JsonUtil.fromJson(exratejson, Map.class);
        QFilter filter = new QFilter("orgcur", "=", exrateConf.get("orgcur")).and("cur", "=", exrateConf.get("cur"))
                .and("effectdate", "<=", enddate);
        return QueryServiceHelper.query("bd_exrate", "excval,effectdate", filter.toArray()).stream()
                .max(Comparator.comparing(row -> row.getDate("effectdate")))
                .map(row -> row.getBigDecimal("excval")).orElse(BigDecimal.ZERO);
    }
}
