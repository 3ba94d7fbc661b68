/*
 * Upgrade step that links taxable-listing rows lacking a draft number to draft main records in the
 * taxc database. beforeExecuteSqlWithResult checks that both tables exist, calls update, and
 * reports the outcome through an UpgradeResult. update reads both tables, pairs rows through
 * match, and writes both sides back with two batch statements.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description:应报清单和税务底稿关联升级
 */
public class TaxableListDraftNoUpgradeService  implements IUpgradeService {

    /**
     * None of the four parameters is read; any exception from update is caught and reported as a
     * failed result rather than thrown.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = ResManager.loadKDString("应报清单底稿编码升级成功","TaxableListDraftNoUpgradeService_0","taxc-bdtaxr-mservice",new Object[0]);
        String info = log;
        try {
            // Both tables are needed because update reads and writes each; if either is missing,
            // the step still succeeds with the no-upgrade log.
            boolean esistTaxableList = DB.exitsTable(DBRoute.of("taxc"), "t_bdtaxr_taxable_listing");
            boolean esistDraft = DB.exitsTable(DBRoute.of("taxc"), "t_tctb_draft_main");
            if (esistTaxableList && esistDraft){
                this.update();
            }else {
                //若应报清单表或申报底稿表不存在则不用升级
                log = ResManager.loadKDString("无需升级应报清单底稿编码","TaxableListDraftNoUpgradeService_1","taxc-bdtaxr-mservice",new Object[0]);
                info = log;
            }

        }catch (Exception e){
            log = ResManager.loadKDString("应报清单底稿编码升级失败","TaxableListDraftNoUpgradeService_2","taxc-bdtaxr-mservice",new Object[0]);
            // On failure the error info carries the exception message, while the log keeps the
            // localized failure text.
            info = e.getMessage();
            success = false;
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }
    
    private void update(){
        //策略：关联组织+关联期间+关联报表类型去对应数据
        //查询未填底稿编码的应报清单数据
        String tab1 = "t_bdtaxr_taxable_listing";
        String cols1 = "FID,FORGID,FSKSSQQ,FSKSSQZ,FDGCATEGORY,FSBBNO";
        String fdgCatrgroy = "'qysdsjb','qysdsnb','zzs'";
        // Only rows in the three categories whose draft number is null, empty or a single space
        // are selected, so rows already linked stay untouched on a rerun.
        String qcc = "select " + cols1 + " from " + tab1 + " tbtl where FDGCATEGORY in (" + fdgCatrgroy + ") and (fdraftno is null or fdraftno = '' or fdraftno = ' ');";
        List<Map<String, Object>> list1 = DBUtils.query(qcc);
        // With nothing to link, the draft table is never queried and no batch runs.
        if (CollectionUtils.isEmpty(list1)) {
            return;
        }
        String tab2 = "t_tctb_draft_main";
        String cols2 = "FID,FORGID,FSTARTDATE,FENDDATE,FDRAFTTYPE,FBILLNO";
        String qcc2 = "select " + cols2 + " from " + tab2 + " ttdm where fdrafttype in (" + fdgCatrgroy + ");";
        List<Map<String, Object>> list2 = DBUtils.query(qcc2);

        String update1 = "update " + tab1 + " set fdraftno = ? where fid = ?;";
        String update2 = "update " + tab2 + " set fsbbno = ? where fid = ?;";
        List<Object[]> batchArgs1 = new ArrayList<>();
        List<Object[]> batchArgs2 = new ArrayList<>();

        // Each listing row takes the first matching draft in query order; a row with no match adds
        // nothing to either batch.
        for (Map<String, Object> map1 : list1) {
            //匹配到的第一个值即可，若有多个，都无需关注
            list2.stream()
                    .filter(l2 -> this.match(map1,l2))
                    .findFirst()
                    .ifPresent(temp -> {
                        //应报清单底稿编码，填入申报底稿单号
                        batchArgs1.add(new Object[]{temp.get("FBILLNO"), map1.get("FID")});
                        //申报底稿填入应报清单的申报表编码
                        batchArgs2.add(new Object[]{map1.get("FSBBNO"), temp.get("FID")});
                    });

        }
        // The two batches grow together. For a zzs listing row matched to a zzs draft with the
        // same org, start and end, the listing gets the draft's FBILLNO and the draft gets the
        // listing's FSBBNO.
        DBUtils.executeBatch(update1, batchArgs1);
        DBUtils.executeBatch(update2, batchArgs2);
    }

    /**
     * Listing period start and end are compared with the draft's FSTARTDATE and FENDDATE, and
     * category with draft type, using equals on the listing's values.
     */
    private boolean match(Map<String, Object> map1, Map<String, Object> map2) {
        return map1.get("FORGID").equals(map2.get("FORGID"))
                && map1.get("FSKSSQQ").equals(map2.get("FSTARTDATE"))
                && map1.get("FSKSSQZ").equals(map2.get("FENDDATE"))
                && map1.get("FDGCATEGORY").equals(map2.get("FDRAFTTYPE"));
    }
}
