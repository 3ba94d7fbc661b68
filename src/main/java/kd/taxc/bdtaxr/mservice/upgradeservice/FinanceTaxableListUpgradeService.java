/*
 * Before the upgrade SQL runs, re-tags taxable-listing rows of category cwbb as cwbbnd or cwbbfnd
 * by the months of their tax period. It collects the ids of the cwbb rows, builds an IN list,
 * reads the period start and end dates of those rows, and applies one batched update.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 将应税清单中类别为cwbb的数据按税款所属期拆分为cwbbnd（1月至12月）和cwbbfnd（其他期间）
 */
public class FinanceTaxableListUpgradeService implements IUpgradeService {

    private static String CWBB_ND = "cwbbnd";

    private static String CWBB_FND = "cwbbfnd";

    private static Log LOGGER = LogFactory.getLog(FinanceTaxableListUpgradeService.class);

    /**
     * The result object is an instance field, so repeated calls on the same instance return and
     * modify the same object.
     */
    UpgradeResult result = new UpgradeResult();

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        
        String selectsql = "SELECT FID FROM T_BDTAXR_TAXABLE_LISTING WHERE FSBBCATEGORY = 'cwbb'";

        String updatesql = "UPDATE T_BDTAXR_TAXABLE_LISTING SET FSBBCATEGORY = ? WHERE FID = ?";

        List<Object[]> params = new ArrayList<>(512);

        List<Map<String,Object>> cwbbRows = DBUtils.query("taxc", selectsql);

        // When there are no cwbb rows, it reports success without running the second query or any
        // update.
        if (ObjectUtils.isEmpty(cwbbRows)){
            result.setSuccess(true);
            return result;
        }

        // Builds the IN list from the ids, for example ids 11 and 12 give "(11,12)" once the
        // trailing comma is removed below.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");

        for (Map<String, Object> map : cwbbRows) {
            stringBuilder.append(map.get("FID"));
            stringBuilder.append(",");
        }

        int lastComma = stringBuilder.lastIndexOf(",");
        if (lastComma != -1) {
            stringBuilder.deleteCharAt(lastComma);
        }
        stringBuilder.append(")");

        selectsql = "SELECT FID,FSKSSQQ,FSKSSQZ FROM T_BDTAXR_TAXABLE_LISTING WHERE FID IN " + stringBuilder;

        try (DataSet dataSet = DBUtils.queryDataSet("FinanceTaxableListUpgradeService", selectsql)) {

            LOGGER.info("执行升级开始");

            if (!ObjectUtils.isEmpty(dataSet)){
                while (dataSet.hasNext()){
                    Row row = dataSet.next();
                    LOGGER.info("数据升级中" + row);
                    Date skssqq = ObjectUtils.isEmpty(row.getDate("FSKSSQQ")) ? null : row.getDate("FSKSSQQ");
                    Date skssqz = ObjectUtils.isEmpty(row.getDate("FSKSSQZ")) ? null : row.getDate("FSKSSQZ");
                    Calendar calendar = Calendar.getInstance();
                    // Rows missing either date are skipped and keep the category cwbb.
                    if (!ObjectUtils.isEmpty(skssqq) && !ObjectUtils.isEmpty(skssqz)){
                        calendar.setTime(skssqq);
                        // 获取skssqq的月份（从1开始）
                        int startMonth = calendar.get(Calendar.MONTH) + 1;

                        // 获取skssqz的月份
                        calendar.setTime(skssqz);
                        int endMonth = calendar.get(Calendar.MONTH) + 1;
                        // Only the months are compared, not the years: a period running from
                        // January to December becomes cwbbnd, and a period running from January to
                        // March becomes cwbbfnd.
                        if (startMonth == 1 && endMonth == 12){
                            // The id is read as a string and parsed to a Long for the update
                            // parameter.
                            params.add(new Object[]{CWBB_ND, Long.parseLong(row.getString("FID"))});
                        } else {
                            params.add(new Object[]{CWBB_FND, Long.parseLong(row.getString("FID"))});
                        }
                    }
                }
            }
        }

        // The batch update runs only when at least one row had both dates.
        if (ObjectUtils.isNotEmpty(params)){
            DB.executeBatch(DBRoute.of("taxc"), updatesql, params);
        }
        result.setSuccess(true);
        return result;
    }

}
