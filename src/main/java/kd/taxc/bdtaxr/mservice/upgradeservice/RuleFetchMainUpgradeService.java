/*
 * Fills in the tax system and tax-area group on rule-fetch main rows that have none, before the
 * upgrade SQL runs. Guards first check that the table and three metadata entries exist. update
 * then splits the candidate rows by whether their template is of a GTCP type: other rows get fixed
 * defaults, and GTCP rows copy the values from the single declare-main row that matches them. All
 * changes are applied in one batch inside a new transaction.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

/**
 * 取数主表升级：为未设置税制的取数主表数据补充税制和税区组；
 * 非GTCP模板取默认值，GTCP模板取唯一匹配的申报主表数据
 */
public class RuleFetchMainUpgradeService extends AbstractUpgradeFormPlugin {

    private Log LOGGER = LogFactory.getLog(RuleFetchMainUpgradeService.class);
    
    private static final String BDTAXR_RULE_FETCH_MAIN = "bdtaxr_rule_fetch_main";
    
    private static final String TPO_DECLARE_MAIN_TSD = "tpo_declare_main_tsd";
    
    private static final String TPO_TEMPLATE = "tpo_template";
    
    private static final String T_BDTAXR_RULEFETCH_MAIN = "t_bdtaxr_rulefetch_main";

    /**
     * These two values are written together to every non-GTCP row.
     */
    private static final Long TAXSYSTEM = 1L;

    private static final Long TAXAREAGROUP = 1708040530098667520L;

    private static final String UPDATE_SQL = "update t_bdtaxr_rulefetch_main set ftaxsystem=?,ftaxareagroup=? where fid = ?;";

    /**
     * Candidate rows are those whose tax system is 0 or null; rows that already have a tax system
     * are never touched.
     */
    private static final String TIGHT_QUERY_SQL = "select fid from t_bdtaxr_rulefetch_main  where ftaxsystem = 0 or ftaxsystem is null;";

    /**
     * Templates whose type is in this list count as GTCP and must be matched against declare-main
     * data.
     */
    private static final List<String> GTCP_TEMPLATETYPES = Arrays.asList("Overseas_VAT", "Overseas_CIT", "USA_CIT", "Overseas_VAT_RTA", "USA_CIT_RTA", "Overseas_CIT_RTA");
    
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog(ResManager.loadKDString("取数下钻弹窗主表数据处理成功！", "RuleFetchMainUpgradeService_0", "taxc-bdtaxr-mservice", new Object[0]));
        try {
            LOGGER.info("开始执行通用：取数下钻弹窗主表数据升级处理===>>>>>>");
            List<String> tables = Collections.singletonList(T_BDTAXR_RULEFETCH_MAIN);
            for (String table : tables) {
                // A missing table or missing metadata ends the run early but still reports
                // success, with a log naming what was checked.
                if (!DB.exitsTable(DBRoute.of(TAXC), table)) {
                    result.setLog("Not exist table,no run process," + JsonUtil.toJson(tables));
                    return result;
                }
            }
            List<String> metas = Arrays.asList(TPO_DECLARE_MAIN_TSD, BDTAXR_RULE_FETCH_MAIN, TPO_TEMPLATE);
            for (String meta : metas) {
                if (!metaIsExist(meta)) {
                    LOGGER.info(">>>>>>元数据不存在");
                    result.setLog("Not exist metadata,no run process," + JsonUtil.toJson(metas));
                    return result;
                }
            }
            LOGGER.info(">>>>>>开始升级");
            update();
            LOGGER.info(">>>>>>升级结束");
            return result;
        } catch (Exception e) {
            result.setLog(ResManager.loadKDString("取数下钻弹窗主表数据处理失败！", "RuleFetchMainUpgradeService_1", "taxc-bdtaxr-mservice", new Object[0]));
            LOGGER.error("RuleFetchMainUpgradeService FAILURE", e);
            result.setSuccess(false);
            result.setErrorInfo(getStackTraceMessage(e));
            return result;
        }
    }

    private void update() {
        List<Object[]> paramList0 = new ArrayList<>(256);
        // Collects the ids of the GTCP-type templates; these ids decide which path each candidate
        // row takes.
        DynamicObjectCollection templates = QueryServiceHelper.query(TPO_TEMPLATE, "id ", new QFilter("type", "in", GTCP_TEMPLATETYPES).toArray());
        List<Long> tempIds = templates.stream().map(t -> t.getLong("id")).collect(Collectors.toList());

        List<Long> rangePks = queryRangePk();

        // Only candidate rows with a template id above 0 are read, so rows without a template stay
        // unset.
        DynamicObjectCollection mains = QueryServiceHelper.query(BDTAXR_RULE_FETCH_MAIN,"id,org,skssqq,skssqz,templateid,purpose", new QFilter[]{new QFilter("templateid", ">", 0L), new QFilter("id", "in", rangePks)});
        List<DynamicObject> gtcpList = new ArrayList<>();
        for (DynamicObject main : mains) {
            Long templateid = main.getLong("templateid");
            // 非GTCP模板使用默认税制和税区组
            if (!tempIds.contains(templateid)) {
                paramList0.add(new Object[]{TAXSYSTEM, TAXAREAGROUP, main.getLong("id")});
            } else {
                gtcpList.add(main);
            }
        }

        // Reads declare-main rows for GTCP templates that have both period dates set, because the
        // match key needs both dates.
        DynamicObjectCollection tsds = QueryServiceHelper.query(TPO_DECLARE_MAIN_TSD, "id,org,skssqq,skssqz,templateid,draftpurpose,taxsystem,taxareagroup", new QFilter[]{new QFilter("templateid", "in", tempIds),QFilter.isNotNull("skssqq"),QFilter.isNotNull("skssqz")});
        // Groups the declare rows by org, formatted period start, formatted period end, template
        // id and draft purpose, joined into one string.
        Map<String, List<DynamicObject>> map = tsds.stream().collect(Collectors.groupingBy(t -> t.getLong("org") + "" + DateUtils.format(t.getDate("skssqq")) + "" + DateUtils.format(t.getDate("skssqz")) + ""  + t.getLong("templateid") + "" + t.getString("draftpurpose")));
        
        for (DynamicObject main : gtcpList) {
            // Builds the same key from the fetch row, with purpose in place of draftpurpose, so
            // all five parts must be equal to match.
            String key = main.getLong("org") + "" + DateUtils.format(main.getDate("skssqq")) + "" + DateUtils.format(main.getDate("skssqz")) + ""  + main.getLong("templateid") + "" + main.getString("purpose");
            if (!map.containsKey(key)) {
                continue;
            }
            List<DynamicObject> tsdList = map.get(key);
            // When several declare rows share a key, the choice is ambiguous and the fetch row is
            // left unset.
            if (tsdList.size() == 1) {
                DynamicObject tsd = tsdList.get(0);
                paramList0.add(new Object[]{tsd.getLong("taxsystem"), tsd.getLong("taxareagroup"), main.getLong("id")});
            }
        }
        // The batch runs in its own new transaction. Any throwable marks it for rollback and is
        // rethrown to the catch in beforeExecuteSqlWithResult.
        try (TXHandle h = TX.requiresNew(RuleFetchMainUpgradeService.class.getSimpleName())) {
            try {
                LOGGER.info(">>>>>>更新数据{}条", paramList0.size());
                if (EmptyCheckUtils.isNotEmpty(paramList0)) {
                    DBUtils.executeBatch(TAXC, UPDATE_SQL, paramList0);
                }
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Reads the candidate ids with plain SQL. The ids are gathered into the outer list as a side
     * effect, and the empty list returned by the callback is not used.
     */
    private List<Long> queryRangePk() {
        List<Long> list = new ArrayList<>(16);
        try (TXHandle h = TX.required()) {
            try {
                DB.query(DBRoute.of(TAXC), TIGHT_QUERY_SQL, ((rs) ->{
                    List<Map<String, Object>> rows = new ArrayList<>(16);
                    while (rs.next()) {
                        list.add(rs.getLong("FID"));
                    }
                    return rows;
                }));
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
        return list;
    }

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }
}
