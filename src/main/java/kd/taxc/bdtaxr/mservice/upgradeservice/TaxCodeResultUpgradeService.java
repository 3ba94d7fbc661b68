/*
 * Copies pending tax-rate rows from t_bdtaxr_tax_details into the tax code result tables as an
 * upgrade step, then flags those source rows as upgraded. beforeExecuteSqlWithResult calls update
 * only when both declaration tsd tables exist, and reports the outcome in an UpgradeResult. update
 * uses queryDeclareUpdateData to group source rows by a composite key, and queryTaxCodeInfoData to
 * resolve each group's tax code id. For each group it writes one result row, one detail row with
 * its zh_CN locale row, and one sub-detail row per source row. All statements are collected as
 * parameter lists and run as batches at the end.
 */
package kd.taxc.bdtaxr.mservice.upgradeservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxccode.TaxcCodeDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.BigDecimalUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 升级海外税税码服务弹窗结果数据
 */
public class TaxCodeResultUpgradeService implements IUpgradeService {

    /**
     * Entry point called by the upgrade framework; its parameters are not used. Both tables must
     * exist under the "taxc" route because queryTaxCodeInfoData joins them; otherwise the step
     * logs that no upgrade is needed and still reports success. Any exception from the checks or
     * from update is caught and becomes a failure log, with the exception message as error info
     * and success set to false, so this method does not throw.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
                                                    String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log;
        // info stays empty on the normal upgrade path. It is set to the log text on the skip path
        // and to the exception message on failure.
        String info = log = "";
        try {
            boolean exitsMainTable = DB.exitsTable(DBRoute.of("taxc"), "t_tpo_declare_main_tsd");

            boolean exitsDetailTable = DB.exitsTable(DBRoute.of("taxc"), "t_tpo_declare_detail_tsd");
            if(exitsMainTable && exitsDetailTable){
                // update returns its own localized message, either nothing to upgrade or success.
                log = update();
            }else{
                log = ResManager.loadKDString("无需升级海外税税码服务弹窗结果数据","TaxCodeResultUpgradeService_1","taxc-bdtaxr-mservice", new Object[0]);
                info = log;
            }

        } catch (Exception e) {
            log = ResManager.loadKDString("海外税税码服务弹窗结果数据升级失败","TaxCodeResultUpgradeService_2","taxc-bdtaxr-mservice", new Object[0]);
            info = e.getMessage();
            success = false;
        }
        // el is always set empty, and errorInfo carries info as set above.
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    /**
     * Returns a localized message rather than a count. Exceptions from the queries or batches
     * propagate to the caller, which turns them into a failed result.
     */
    public String update(){
        Map<String, List<Map<String,Object>>> declareRowMap = queryDeclareUpdateData();
        // With no pending source rows, nothing is inserted and no row is flagged.
        if(ObjectUtils.isEmpty(declareRowMap)){
            return ResManager.loadKDString("无需升级海外税税码服务弹窗结果数据","TaxCodeResultUpgradeService_1","taxc-bdtaxr-mservice", new Object[0]);
        }

        // The column order in each SQL string must match the order in which values are appended
        // below: 16 values for the main row and 18 for the detail row.
        String mainInsertSql = "INSERT INTO t_bdtaxr_taxcode_result (fid, fdraftid, forgid, ftemplateid, ftaxamount, ftaxationsys, ftaxtype, fskssqq, fskssqz, freportkey, ftaxareagroup, fdraftpurpose, fsplitstartdate, fcreater, fcreatedate, ftaxcode) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String detailSql = "INSERT INTO t_bdtaxr_taxcode_detail (fid, fentryid, fseq, ftotaldays,fdays, fproportion, ftaxbaseamount, fsumintervalamount, ftaxcodetype, ftaxratetype, fintervalstartdate, fintervalenddate, fresultnumber, fresultname, fresultsource, fresultid, fstartdate, fenddate) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String detailSql1 = "INSERT INTO t_bdtaxr_taxcode_detail_l (fpkid, fentryid, flocaleid, fresultname) VALUES(?,?,?,?)";
        String subDetailSql = "INSERT INTO t_bdtaxr_taxcode_sdetail (fentryid, fdetailid, fseq, finterval, fintervaltaxrate, fintervalamount, fintervaltaxamount) VALUES(?,?,?,?,?,?,?) ";

        // Flags one source row as migrated, so queryDeclareUpdateData, which filters on fisupgrade
        // = '0', skips it on a later run.
        String updateSql = "update t_bdtaxr_tax_details set fisupgrade = '1' where fid = ? ";
        // These capacities are only hints sized by group count. The update and sub-detail lists
        // get one entry per source row, not one per group.
        List<Object[]> mainParamList = new ArrayList<>(declareRowMap.size());
        List<Object[]> detailParamList = new ArrayList<>(declareRowMap.size());
        List<Object[]> detailParamList1 = new ArrayList<>(declareRowMap.size());
        List<Object[]> subDetailParamList = new ArrayList<>(declareRowMap.size());
        List<Object[]> updateParamList = new ArrayList<>(declareRowMap.size());

        // Loaded once for all groups. It maps the same composite key to a map from cell number to
        // tax code id, and that id is null where it was not resolved.
        Map<String,Map<String,Long>> reportKeyTaxCodeValue = queryTaxCodeInfoData();

        for(Map.Entry<String, List<Map<String, Object>>> entry : declareRowMap.entrySet()){
            // Group totals are the sums of FINTERVALRATEAMOUNT and FINTERVALAMOUNT, with null or
            // empty values counted as zero. For example, interval amounts 100 and 200 with rate
            // amounts 10 and null give ysAmount 300 and taxAmount 10.
            BigDecimal taxAmount = BigDecimal.ZERO;
            BigDecimal ysAmount = BigDecimal.ZERO;
            for(Map<String,Object> row : entry.getValue()){
                taxAmount = taxAmount.add(ObjectUtils.isEmpty(row.get("FINTERVALRATEAMOUNT")) ? BigDecimal.ZERO : (BigDecimal)row.get("FINTERVALRATEAMOUNT"));
                ysAmount = ysAmount.add(ObjectUtils.isEmpty(row.get("FINTERVALAMOUNT")) ? BigDecimal.ZERO : (BigDecimal)row.get("FINTERVALAMOUNT"));
            }
            // mainCount ensures the result, detail and locale rows are written once per group,
            // from its first row. subDetailSeq numbers the group's sub-detail rows starting at 1.
            int mainCount = 0;
            int subDetailSeq = 1;
            // One result id and one detail entry id are allocated per group, and every sub-detail
            // row of the group points at this fentryid.
            Long fid = DBUtils.getLongId("t_bdtaxr_taxcode_result");
            Long fentryid = DBUtils.getLongId("t_bdtaxr_taxcode_detail");
            for(Map<String,Object> row : entry.getValue()){
                List<Object> mainValueList = new ArrayList<>(16);
                List<Object> detailValueList = new ArrayList<>(16);
                List<Object> detailValueList1 = new ArrayList<>(16);
                List<Object> subDetailValueList = new ArrayList<>(16);
                List<Object> updateValueList = new ArrayList<>(16);

                // Every source row in the group is flagged, not only the first.
                updateValueList.add(row.get("FID"));
                updateParamList.add(updateValueList.toArray());

                if(mainCount == 0){
                    // Fields that are part of the grouping key are equal across the group.
                    // FDRAFTID is not in the key, so it is taken from the first row only.
                    mainValueList.add(fid);
                    mainValueList.add(row.get("FDRAFTID"));
                    mainValueList.add(row.get("FORGID"));
                    mainValueList.add(row.get("FTEMPLATEID"));
                    mainValueList.add(taxAmount);
                    mainValueList.add(row.get("FTAXATIONSYS"));
                    mainValueList.add(row.get("FTAXTYPE"));
                    mainValueList.add(row.get("FSKSSQQ"));
                    mainValueList.add(row.get("FSKSSQZ"));
                    mainValueList.add(row.get("FREPORTKEY"));
                    mainValueList.add(row.get("FTAXAREAGROUP"));
                    mainValueList.add(row.get("FDRAFTPURPOSE"));
                    // fsplitstartdate repeats the period start FSKSSQQ.
                    mainValueList.add(row.get("FSKSSQQ"));
                    // fcreater is the fixed value 1, and fcreatedate is the time of this run.
                    mainValueList.add(1L);
                    mainValueList.add(new Date());
                    // Built in the same layout as in queryDeclareUpdateData, so it equals this
                    // group's map key. queryTaxCodeInfoData fills those positions from FTAXSYSTEM
                    // and FCELLNUMBER instead.
                    String key =String.valueOf(row.get("FORGID")) + String.valueOf(row.get("FTEMPLATEID")) + String.valueOf(row.get("FSKSSQQ")) + String.valueOf(row.get("FSKSSQZ")) + String.valueOf(row.get("FTAXATIONSYS"))
                            + String.valueOf(row.get("FTAXTYPE")) + String.valueOf(row.get("FTAXAREAGROUP")) + String.valueOf(row.get("FDRAFTPURPOSE")) + String.valueOf(row.get("FREPORTKEY"));
                    // ftaxcode looks up the key, then the report key inside it. A missing key, a
                    // missing cell or a null id all yield 0.
                    mainValueList.add(ObjectUtils.isEmpty(reportKeyTaxCodeValue.get(key)) ? 0L : ObjectUtils.isEmpty(reportKeyTaxCodeValue.get(key).get(String.valueOf(row.get("FREPORTKEY")))) ? 0L : reportKeyTaxCodeValue.get(key).get(String.valueOf(row.get("FREPORTKEY"))));

                    mainParamList.add(mainValueList.toArray());

                    detailValueList.add(fid);
                    detailValueList.add(fentryid);
                    // Each group gets exactly one detail row, so its seq is 1.
                    detailValueList.add(1);
                    // Total days and days both hold one more than the day difference between
                    // period start and end, so a difference of 30 stores 31. If either date is
                    // empty, both are 0.
                    detailValueList.add(ObjectUtils.isNotEmpty(row.get("FSKSSQQ")) && ObjectUtils.isNotEmpty(row.get("FSKSSQZ")) ? DateUtils.getDayDiff((Date)row.get("FSKSSQQ"),(Date)row.get("FSKSSQZ")) + 1 : 0);
                    detailValueList.add(ObjectUtils.isNotEmpty(row.get("FSKSSQQ")) && ObjectUtils.isNotEmpty(row.get("FSKSSQZ")) ? DateUtils.getDayDiff((Date)row.get("FSKSSQQ"),(Date)row.get("FSKSSQZ")) + 1 : 0);
                    // The proportion is 1.0000 because the single detail row covers the whole
                    // period.
                    detailValueList.add(new BigDecimal("1.0000"));
                    // The tax base is the summed interval amounts. The summed-interval-amount
                    // column receives taxAmount, the same total stored on the main row.
                    detailValueList.add(ysAmount);
                    detailValueList.add(taxAmount);
                    detailValueList.add(row.get("FTAXCODETYPE"));
                    detailValueList.add(row.get("FTAXRATETYPE"));
                    detailValueList.add(row.get("FSKSSQQ"));
                    detailValueList.add(row.get("FSKSSQZ"));
                    // Result number and name are empty strings, the source is "bd_taxrate", the
                    // result id is empty, and the interval's own start and end dates are null.
                    detailValueList.add("");
                    detailValueList.add("");
                    detailValueList.add("bd_taxrate");
                    detailValueList.add("");
                    detailValueList.add(null);
                    detailValueList.add(null);

                    detailParamList.add(detailValueList.toArray());

                    // The locale row gets its own id, links to the detail row through fentryid,
                    // and stores zh_CN with an empty result name.
                    Long fpkid = DBUtils.getLongId("t_bdtaxr_taxcode_detail_l");
                    detailValueList1.add(fpkid);
                    detailValueList1.add(fentryid);
                    detailValueList1.add("zh_CN");
                    detailValueList1.add("");
                    detailParamList1.add(detailValueList1.toArray());

                    mainCount++;
                }

                // Runs for every row in the group, the first included, so a group of n rows yields
                // n sub-detail rows with seq 1 to n.
                Long fdetailId = DBUtils.getLongId("t_bdtaxr_taxcode_sdetail");
                subDetailValueList.add(fentryid);
                subDetailValueList.add(fdetailId);
                subDetailValueList.add(subDetailSeq++);
                // FRANGE, the interval amount and the rate amount are copied unchanged. Null
                // amounts stay null here, unlike in the group sums above.
                subDetailValueList.add(row.get("FRANGE"));
                // The stored rate is the percentage times 0.01 at scale 10, so 15 becomes 0.15. A
                // rate that is null or not a BigDecimal is stored as zero.
                subDetailValueList.add((row.get("FTAXRATE") instanceof BigDecimal) ? BigDecimalUtil.multiplyObject(row.get("FTAXRATE"),new BigDecimal("0.01"),10) : BigDecimal.ZERO);
                subDetailValueList.add(row.get("FINTERVALAMOUNT"));
                subDetailValueList.add(row.get("FINTERVALRATEAMOUNT"));

                subDetailParamList.add(subDetailValueList.toArray());
            }


        }
        // Batches run parent before child, after all groups are built. The source flags go last,
        // so an exception in any insert batch propagates before any row is flagged.
        DBUtils.executeBatch(mainInsertSql,mainParamList);
        DBUtils.executeBatch(detailSql,detailParamList);
        DBUtils.executeBatch(detailSql1,detailParamList1);
        DBUtils.executeBatch(subDetailSql,subDetailParamList);
        DBUtils.executeBatch(updateSql,updateParamList);


       return ResManager.loadKDString("海外税税码服务弹窗结果数据升级成功","TaxCodeResultUpgradeService_0","taxc-bdtaxr-mservice", new Object[0]);
    }

    /**
     * Returns pending source rows grouped by the composite key, or an empty map when there are
     * none. The query has no ORDER BY, so row order within a group is whatever the database
     * returns, and that order sets the sub-detail seq.
     */
    private Map<String, List<Map<String,Object>>> queryDeclareUpdateData(){
        // Selects only rows not yet upgraded, for two fixed template ids and a fixed list of
        // report keys. The same list appears as cell numbers in queryTaxCodeInfoData.
        String querySql = "select FID,FRANGE,FTAXRATE,FINTERVALAMOUNT,FINTERVALRATEAMOUNT,FDRAFTID,FSKSSQQ,FSKSSQZ,FORGID,FTAXATIONSYS,FREPORTKEY,FTEMPLATEID,FTAXTYPE,FTAXCODETYPE,FTAXAREAGROUP,FTAXRATETYPE,FDRAFTPURPOSE from t_bdtaxr_tax_details where "+
                "  fisupgrade = '0' and ftemplateid in (1657982743440669696,1686895520800370688)  and freportkey in ( 'generalincome_tax_rate#generalincome_therate', 'taxrate#solidarity_surcharge_taxrate', 'taxrate#trade_tax_taxrate', 'taxrate#local_income_tax_taxrate', 'taxrate#inhabitants_taxprop_taxrate',"+
                " 'taxrate#enterprise_tax_taxrate', 'taxrate#special_enter_tax_taxrate', 'Tax_rate#Federation_TaxRax', 'Tax_rate_Texas_FT#Texas_FT_TaxRax', 'Tax_rate_maine#Maine_TaxRax', 'Tax_rate_common#Alabama_TaxRax',"+
                " 'Tax_rate_common#Alaska_TaxRax', 'Tax_rate_common#Arizona_TaxRax', 'Tax_rate_common#Arkansas_TaxRax', 'Tax_rate_common#California_TaxRax', 'Tax_rate_common#Colorado_TaxRax',"+
                " 'Tax_rate_common#Connecticut_TaxRax', 'Tax_rate_common#Delaware_TaxRax', 'Tax_rate_common#Florida_TaxRax', 'Tax_rate_common#Georgia_TaxRax', 'Tax_rate_common#Hawaii_TaxRax',"+
                " 'Tax_rate_common#Idaho_TaxRax', 'Tax_rate_common#Illinois_TaxRax', 'Tax_rate_common#Indiana_TaxRax', 'Tax_rate_common#Iowa_TaxRax', 'Tax_rate_common#Kansas_TaxRax',"+
                " 'Tax_rate_common#Kentucky_TaxRax', 'Tax_rate_common#Louisiana_TaxRax', 'Tax_rate_common#Maryland_TaxRax', 'Tax_rate_common#Massachusetts_TaxRax', 'Tax_rate_common#Michigan_TaxRax',"+
                " 'Tax_rate_common#Minnesota_TaxRax', 'Tax_rate_common#Mississippi_TaxRax', 'Tax_rate_common#Missouri_TaxRax', 'Tax_rate_common#Montana_TaxRax', 'Tax_rate_common#Nebraska_TaxRax',"+
                " 'Tax_rate_common#New_Hampshire_TaxRax', 'Tax_rate_common#New_Jersey_TaxRax', 'Tax_rate_common#New_Mexico_TaxRax', 'Tax_rate_common#New_York_TaxRax', 'Tax_rate_common#North_Carolina_TaxRax',"+
                " 'Tax_rate_common#North_Dakota_TaxRax', 'Tax_rate_common#Oklahoma_TaxRax', 'Tax_rate_common#Oregon_TaxRax', 'Tax_rate_common#Pennsylvania_TaxRax', 'Tax_rate_common#Rhode_Island_TaxRax',"+
                " 'Tax_rate_common#South_Carolina_TaxRax', 'Tax_rate_common#Tennessee_TaxRax', 'Tax_rate_common#Utah_TaxRax', 'Tax_rate_common#Vermont_TaxRax', 'Tax_rate_common#Virginia_TaxRax',"+
                " 'Tax_rate_common#Washington_DC_TaxRax', 'Tax_rate_common#West_Virginia_TaxRax', 'Tax_rate_common#Wisconsin_TaxRax')";

        List<Map<String,Object>> list = DBUtils.query(querySql);
        if(ObjectUtils.isEmpty(list)){
            return new HashMap<>(0);
        }
        // Each distinct key becomes one group, and so one result row in update.
        Map<String,List<Map<String,Object>>> temMap = new HashMap<>(list.size());

        for(Map<String,Object> row : list){
            String key =String.valueOf(row.get("FORGID")) + String.valueOf(row.get("FTEMPLATEID")) + String.valueOf(row.get("FSKSSQQ")) + String.valueOf(row.get("FSKSSQZ")) + String.valueOf(row.get("FTAXATIONSYS"))
                    + String.valueOf(row.get("FTAXTYPE")) + String.valueOf(row.get("FTAXAREAGROUP")) + String.valueOf(row.get("FDRAFTPURPOSE")) + String.valueOf(row.get("FREPORTKEY"));
            if(temMap.containsKey(key)){
                temMap.get(key).add(row);
            }else{
                List<Map<String,Object>> rowsList = new ArrayList<>(16);
                rowsList.add(row);
                temMap.put(key,rowsList);
            }
        }
        return temMap;
    }


    /**
     * Maps each declaration key to a map from cell number to tax code id, in two passes. The first
     * pass collects code numbers from cell values and loads the matching tax codes in one call.
     * The second pass resolves each cell's full value against the loaded codes.
     */
    private Map<String,Map<String,Long>> queryTaxCodeInfoData(){
        // Main rows join detail rows on a.fid = b.fentryid, with the same template and cell
        // filters as the source query.
        String querySql = "select A.FORGID,A.FTEMPLATEID,A.FSKSSQQ,A.FSKSSQZ,A.FTAXSYSTEM,A.FTAXTYPE,A.FTAXAREAGROUP,A.FDRAFTPURPOSE,B.FCELLNUMBER,B.FVALUE "+
                " from t_tpo_declare_main_tsd a  join t_tpo_declare_detail_tsd b on a.fid  = b.fentryid "+
                "  where a.ftemplateid  in (1657982743440669696,1686895520800370688) "+
                " and b.fcellnumber  in ( "+
                " 'generalincome_tax_rate#generalincome_therate', "+
                " 'taxrate#solidarity_surcharge_taxrate', "+
                " 'taxrate#trade_tax_taxrate', "+
                " 'taxrate#local_income_tax_taxrate', "+
                " 'taxrate#inhabitants_taxprop_taxrate', "+
                " 'taxrate#enterprise_tax_taxrate', "+
                " 'taxrate#special_enter_tax_taxrate', "+
                " 'Tax_rate#Federation_TaxRax', "+
                " 'Tax_rate_Texas_FT#Texas_FT_TaxRax', "+
                " 'Tax_rate_maine#Maine_TaxRax', "+
                " 'Tax_rate_common#Alabama_TaxRax', "+
                " 'Tax_rate_common#Alaska_TaxRax', "+
                " 'Tax_rate_common#Arizona_TaxRax', "+
                " 'Tax_rate_common#Arkansas_TaxRax', "+
                " 'Tax_rate_common#California_TaxRax', "+
                " 'Tax_rate_common#Colorado_TaxRax', "+
                " 'Tax_rate_common#Connecticut_TaxRax', "+
                " 'Tax_rate_common#Delaware_TaxRax', "+
                " 'Tax_rate_common#Florida_TaxRax', "+
                " 'Tax_rate_common#Georgia_TaxRax', "+
                " 'Tax_rate_common#Hawaii_TaxRax', "+
                " 'Tax_rate_common#Idaho_TaxRax', "+
                " 'Tax_rate_common#Illinois_TaxRax', "+
                " 'Tax_rate_common#Indiana_TaxRax', "+
                " 'Tax_rate_common#Iowa_TaxRax', "+
                " 'Tax_rate_common#Kansas_TaxRax', "+
                " 'Tax_rate_common#Kentucky_TaxRax', "+
                " 'Tax_rate_common#Louisiana_TaxRax', "+
                " 'Tax_rate_common#Maryland_TaxRax', "+
                " 'Tax_rate_common#Massachusetts_TaxRax', "+
                " 'Tax_rate_common#Michigan_TaxRax', "+
                " 'Tax_rate_common#Minnesota_TaxRax', "+
                " 'Tax_rate_common#Mississippi_TaxRax', "+
                " 'Tax_rate_common#Missouri_TaxRax', "+
                " 'Tax_rate_common#Montana_TaxRax', "+
                " 'Tax_rate_common#Nebraska_TaxRax', "+
                " 'Tax_rate_common#New_Hampshire_TaxRax', "+
                " 'Tax_rate_common#New_Jersey_TaxRax', "+
                " 'Tax_rate_common#New_Mexico_TaxRax', "+
                " 'Tax_rate_common#New_York_TaxRax', "+
                " 'Tax_rate_common#North_Carolina_TaxRax', "+
                " 'Tax_rate_common#North_Dakota_TaxRax', "+
                " 'Tax_rate_common#Oklahoma_TaxRax', "+
                " 'Tax_rate_common#Oregon_TaxRax', "+
                " 'Tax_rate_common#Pennsylvania_TaxRax', "+
                " 'Tax_rate_common#Rhode_Island_TaxRax', "+
                " 'Tax_rate_common#South_Carolina_TaxRax', "+
                " 'Tax_rate_common#Tennessee_TaxRax', "+
                " 'Tax_rate_common#Utah_TaxRax', "+
                " 'Tax_rate_common#Vermont_TaxRax', "+
                " 'Tax_rate_common#Virginia_TaxRax', "+
                " 'Tax_rate_common#Washington_DC_TaxRax', "+
                " 'Tax_rate_common#West_Virginia_TaxRax', "+
                " 'Tax_rate_common#Wisconsin_TaxRax')  ";
        List<Map<String,Object>> list = DBUtils.query(querySql);
        if(ObjectUtils.isEmpty(list)){
            return new HashMap<>(0);
        }
        Map<String,Map<String,Long>> map = new HashMap<>(list.size());
        List<String> taxCodeNumber = new ArrayList<>(16);
        for(Map<String,Object> row : list){
            String value = String.valueOf(row.get("FVALUE"));
            // A cell equal to "0.00%" (ignoring case) adds no number to the lookup. The second
            // pass still visits it, and there it resolves to null.
            if(StringUtil.equalsIgnoreCase(value,"0.00%")){
                continue;
            }
            // A value like name|number contributes its second bar-separated part. A value without
            // a bar contributes an empty string, and so does a null FVALUE, which becomes the text
            // "null".
            String[] values = value.split("\\|");
            taxCodeNumber.add((ObjectUtils.isNotEmpty(values) && values.length > 1) ? values[1] : "");
        }
        // The collected numbers are passed as they are, duplicates and empty strings included.
        TaxResult<List<DynamicObject>> taxResult = TaxcCodeDataServiceHelper.loadTaxcCodeByNumbers(taxCodeNumber);
        Map<String,Long> taxCodeIdMap = new HashMap<>();
        // A null result or empty data leaves taxCodeIdMap empty, so every cell resolves to null
        // and update stores 0.
        if(null != taxResult && ObjectUtils.isNotEmpty(taxResult.getData())){
            List<DynamicObject> taxCodeList = taxResult.getData();
            taxCodeList.stream().forEach(taxCode ->{
                // Keyed by name|number of each loaded code, so a cell value resolves only on an
                // exact match of both parts. For example, value "A|B" matches only the code named
                // "A" with number "B".
                taxCodeIdMap.put(taxCode.getString("name") + "|" + taxCode.getString("number"), taxCode.getLong("id"));
            });
        }

        // This pass covers every row, including the skipped "0.00%" ones. FTAXSYSTEM and
        // FCELLNUMBER sit in the key positions where update uses FTAXATIONSYS and FREPORTKEY.
        for(Map<String,Object> row : list){
            String key =String.valueOf(row.get("FORGID")) + String.valueOf(row.get("FTEMPLATEID")) + String.valueOf(row.get("FSKSSQQ")) + String.valueOf(row.get("FSKSSQZ")) + String.valueOf(row.get("FTAXSYSTEM"))
                    + String.valueOf(row.get("FTAXTYPE")) + String.valueOf(row.get("FTAXAREAGROUP")) + String.valueOf(row.get("FDRAFTPURPOSE")) + String.valueOf(row.get("FCELLNUMBER"));
            if(map.containsKey(key)){
                // Rows sharing a key and cell number overwrite one another, so the last row read
                // wins.
                map.get(key).put(String.valueOf(row.get("FCELLNUMBER")),taxCodeIdMap.get(String.valueOf(row.get("FVALUE"))));
            }else{
                Map<String,Long> cellValueMap = new HashMap<>(8);
                cellValueMap.put(String.valueOf(row.get("FCELLNUMBER")),taxCodeIdMap.get(String.valueOf(row.get("FVALUE"))));
                map.put(key,cellValueMap);
            }
        }



        // The map is empty when the join returns no rows.
        return map;
    }










}
