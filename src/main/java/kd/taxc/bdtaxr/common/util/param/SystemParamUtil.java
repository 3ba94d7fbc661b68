package kd.taxc.bdtaxr.common.util.param;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 应用参数
 */
public class SystemParamUtil {

    /**
     * The value of an application's parameter for an organization, null when it is not set.
     */
    public static Object getAppParameter(String appNumber, String key, Long orgId) {
        return DB.query(DBRoute.of("sys"), "SELECT fvalue FROM t_bas_appparam WHERE fappnumber = ? AND fkey = ? AND forgid = ?",
                new Object[]{appNumber, key, orgId}, rs -> rs.next() ? rs.getString(1) : null);
    }
}
