/*
 * Stores declaration data received for the tax bureau and drives compare and convert steps through
 * message queues, with all records held in bdtaxr_taxbureau_sbb. saveData saves the submitted cell
 * map, whose keys are shaped as table#row#field, into that entity. For the zzsybnsr template with
 * declaredatatype "0", it first rebuilds the period's tcvat_declare_sjyt records from selected
 * cells. compare marks each loaded record "comparing" when its stored data holds all four taxpayer
 * keys, and "nodata" otherwise, then queues the comparing ones. convert queues only records
 * already compared as "diff". Each public method returns a serialized RequestResult, either
 * success or the caught exception.
 */
package kd.taxc.bdtaxr.mservice.declare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.RequestResult;
import kd.taxc.bdtaxr.common.declare.helper.TaxBureauServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.mq.MQSender;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.mservice.api.declare.TaxBureauDeclareService;

public class TaxBureauDeclareServiceImpl implements TaxBureauDeclareService {

    private static final Log logger = LogFactory.getLog(TaxBureauDeclareServiceImpl.class);

    /**
     * ORG_KEY, TYPE_KEY, SKSSQQ_KEY and SKSSQZ_KEY are the cells compare requires in a record's
     * stored data before sending it for comparison.
     */
    private static final String ORG_KEY = "tcvat_nsrxx#1#org";

    private static final String TYPE_KEY = "tcvat_nsrxx#1#type";

    private static final String SKSSQQ_KEY = "tcvat_nsrxx#1#skssqq";

    private static final String SKSSQZ_KEY = "tcvat_nsrxx#1#skssqz";

    /**
     * Receives the id of each record that compare marked "comparing".
     */
    private static final String COMPARE_QUEUE = "taxc.bdtaxr.taxbureau_declare.compare";

    /**
     * Receives the id of each record that convert marked "converting".
     */
    private static final String CONVERT_QUEUE = "taxc.bdtaxr.taxbureau_declare.convert";

    /**
     * 增值税一般纳税人事项
     */
    private final Set<String> ZZSSJYT47 = new HashSet<>(Arrays.asList("tcvat_ybnsr_fb1#1#kjskzzszyfpxse,tcvat_ybnsr_fb1#1#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#1#kjqtfpxse,tcvat_ybnsr_fb1#1#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#2#kjskzzszyfpxse,tcvat_ybnsr_fb1#2#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#2#kjqtfpxse,tcvat_ybnsr_fb1#2#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#23#kjskzzszyfpxse,tcvat_ybnsr_fb1#23#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#23#kjqtfpxse,tcvat_ybnsr_fb1#23#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#4#kjskzzszyfpxse,tcvat_ybnsr_fb1#4#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#4#kjqtfpxse,tcvat_ybnsr_fb1#4#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#5#kjskzzszyfpxse,tcvat_ybnsr_fb1#5#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#5#kjqtfpxse,tcvat_ybnsr_fb1#5#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#8#kjskzzszyfpxse,tcvat_ybnsr_fb1#8#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#8#kjqtfpxse,tcvat_ybnsr_fb1#8#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#9#kjskzzszyfpxse,tcvat_ybnsr_fb1#9#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#9#kjqtfpxse,tcvat_ybnsr_fb1#9#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#22#kjskzzszyfpxse,tcvat_ybnsr_fb1#22#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#22#kjqtfpxse,tcvat_ybnsr_fb1#22#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#10#kjskzzszyfpxse,tcvat_ybnsr_fb1#10#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#10#kjqtfpxse,tcvat_ybnsr_fb1#10#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#11#kjskzzszyfpxse,tcvat_ybnsr_fb1#11#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#11#kjqtfpxse,tcvat_ybnsr_fb1#11#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#12#kjskzzszyfpxse,tcvat_ybnsr_fb1#12#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#12#kjqtfpxse,tcvat_ybnsr_fb1#12#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#13#kjskzzszyfpxse,tcvat_ybnsr_fb1#13#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#13#kjqtfpxse,tcvat_ybnsr_fb1#13#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#20#kjskzzszyfpxse,tcvat_ybnsr_fb1#20#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#20#kjqtfpxse,tcvat_ybnsr_fb1#20#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#21#kjskzzszyfpxse,tcvat_ybnsr_fb1#21#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#21#kjqtfpxse,tcvat_ybnsr_fb1#21#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#16#kjqtfpxse",
            "tcvat_ybnsr_fb1#17#kjqtfpxse",
            "tcvat_ybnsr_fb1#18#kjskzzszyfpxse,tcvat_ybnsr_fb1#18#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#18#kjqtfpxse",
            "tcvat_ybnsr_fb1#19#kjqtfpxse",
            "tcvat_ybnsr_fb2#2#fs,tcvat_ybnsr_fb2#2#je,tcvat_ybnsr_fb2#2#se",
            "tcvat_ybnsr_fb2#3#fs,tcvat_ybnsr_fb2#3#je,tcvat_ybnsr_fb2#3#se",
            "tcvat_ybnsr_fb2#5#fs,tcvat_ybnsr_fb2#5#je,tcvat_ybnsr_fb2#5#se",
            "tcvat_ybnsr_fb2#6#fs,tcvat_ybnsr_fb2#6#je,tcvat_ybnsr_fb2#6#se",
            "tcvat_ybnsr_fb2#7#fs,tcvat_ybnsr_fb2#7#se",
            "tcvat_ybnsr_fb2#37#se",
            "tcvat_ybnsr_fb2#8#fs,tcvat_ybnsr_fb2#8#je,tcvat_ybnsr_fb2#8#se",
            "tcvat_ybnsr_fb2#9#fs,tcvat_ybnsr_fb2#9#je,tcvat_ybnsr_fb2#9#se",
            "tcvat_ybnsr_fb2#10#fs,tcvat_ybnsr_fb2#10#je,tcvat_ybnsr_fb2#10#se",
            "tcvat_ybnsr_fb2#11#se",
            "tcvat_ybnsr_fb2#14#se",
            "tcvat_ybnsr_fb2#15#se",
            "tcvat_ybnsr_fb2#16#se",
            "tcvat_ybnsr_fb2#17#se",
            "tcvat_ybnsr_fb2#18#se",
            "tcvat_ybnsr_fb2#19#se",
            "tcvat_ybnsr_fb2#20#se",
            "tcvat_ybnsr_fb2#21#se",
            "tcvat_ybnsr_fb2#22#se",
            "tcvat_ybnsr_fb2#23a#se",
            "tcvat_ybnsr_fb2#23#se",
            "tcvat_ybnsr_fb2#25#fs,tcvat_ybnsr_fb2#25#je,tcvat_ybnsr_fb2#25#se",
            "tcvat_ybnsr_fb2#26#fs,tcvat_ybnsr_fb2#26#je,tcvat_ybnsr_fb2#26#se",
            "tcvat_ybnsr_fb2#27#fs,tcvat_ybnsr_fb2#27#je,tcvat_ybnsr_fb2#27#se",
            "tcvat_ybnsr_fb2#28#fs,tcvat_ybnsr_fb2#28#je,tcvat_ybnsr_fb2#28#se",
            "tcvat_ybnsr_fb2#30#fs,tcvat_ybnsr_fb2#30#je,tcvat_ybnsr_fb2#30#se",
            "tcvat_ybnsr_fb2#31#fs,tcvat_ybnsr_fb2#31#je,tcvat_ybnsr_fb2#31#se",
            "tcvat_ybnsr_fb2#32#fs,tcvat_ybnsr_fb2#32#je,tcvat_ybnsr_fb2#32#se",
            "tcvat_ybnsr_fb2#33#fs,tcvat_ybnsr_fb2#33#je,tcvat_ybnsr_fb2#33#se"));

    /**
     * The sjyt records are written before the bureau record, inside the same try, so a failure
     * while rebuilding them skips the main save and returns the exception result.
     */
    @Override
    public String saveData(String declareModelJson, Map<String, String> data) {
        RequestResult result;
        try {
            DeclareRequestModel requestModel = SerializationUtils.fromJsonString(declareModelJson, DeclareRequestModel.class);
            Map<String, String> map = requestModel.getBusinessMap();
            // Both conditions must hold; any other template or data type saves only the bureau
            // record.
            if ("zzsybnsr".equals(requestModel.getTemplateType()) && "0".equals(map.get("declaredatatype"))) {
                saveZzsDeclareDate(requestModel, data);
            }
            //保存（新增、更新）
            TaxBureauServiceHelper.saveData(null, "bdtaxr_taxbureau_sbb", requestModel, JsonUtil.toJson(data));
            result = RequestResult.success(null);
        } catch (Exception e) {
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    @Override
    public String compare(List<Long> sbbIds) {
        RequestResult result;
        try {
            // All ids are loaded in one call against the bureau declaration entity.
            DynamicObject[] sbbDatas = BusinessDataServiceHelper.load(sbbIds.toArray(), EntityMetadataCache.getDataEntityType("bdtaxr_taxbureau_sbb"));
            Arrays.stream(sbbDatas).forEach(sbb -> {
                // declaredata_tag holds the cell map that saveData stored as JSON; it is parsed
                // back into a plain map to check for the required keys.
                Map<String, String> data = JsonUtil.fromJson(sbb.getString("declaredata_tag"), Map.class);
                if (data.containsKey(ORG_KEY) && data.containsKey(TYPE_KEY) && data.containsKey(SKSSQQ_KEY) && data.containsKey(SKSSQZ_KEY)) {
                    sbb.set("comparestatus", "comparing");
                } else {
                    sbb.set("comparestatus", "nodata");
                }
            });
            // Statuses are saved before any message is sent, so a consumer that loads the record
            // by id already sees "comparing".
            SaveServiceHelper.save(sbbDatas);
            //发起对比mq
            Arrays.stream(sbbDatas).filter(a -> "comparing".equals(a.getString("comparestatus")))
                    .forEach(sbb -> MQSender.send(COMPARE_QUEUE, sbb.getString("id")));
            result = RequestResult.success(null);
        } catch (Exception e) {
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    @Override
    public String convert(List<Long> sbbIds) {
        RequestResult result;
        try {
            DynamicObject[] sbbDatas = BusinessDataServiceHelper.load(sbbIds.toArray(), EntityMetadataCache.getDataEntityType("bdtaxr_taxbureau_sbb"));
            // Records in any status other than "diff" are left untouched and get no message; if
            // none qualify, an empty array is saved and nothing is queued.
            List<DynamicObject> objects = Arrays.stream(sbbDatas).filter(d -> "diff".equals(d.getString("comparestatus"))).collect(Collectors.toList());
            objects.forEach(sbb -> sbb.set("convertstatus", "converting"));
            // As in compare, the "converting" status is persisted before the ids are queued.
            SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
            //发起转换mq
            objects.forEach(sbb -> MQSender.send(CONVERT_QUEUE, sbb.getString("id")));
            result = RequestResult.success(null);
        } catch (Exception e) {
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Replaces the period's tcvat_declare_sjyt data in two stages: deleteHis removes the old
     * records, then one new record is built per group in ZZSSJYT47 (47 groups) plus two
     * single-cell records. That gives 49 records, all stored in one save. HashSet iteration order
     * is unspecified, so the records are not created in the order the groups are listed.
     */
    private void saveZzsDeclareDate(DeclareRequestModel model, Map<String, String> data) {
        deleHis(model);
        logger.info("saveZzsDeclareDate model:{}; data:{}", SerializationUtils.toJsonString(model), data);
        // The initial capacity of 64 holds the 49 records without resizing.
        List<DynamicObject> save = new ArrayList<>(64);
        for (String key : ZZSSJYT47) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tcvat_declare_sjyt");
            dynamicObject.set("org", model.getOrgId());
            dynamicObject.set("skssqq", DateUtils.stringToDate2(model.getSkssqq()));
            dynamicObject.set("skssqz", DateUtils.stringToDate2(model.getSkssqz()));
            // Every record links back to the form through the id cell of the taxpayer-information
            // row.
            dynamicObject.set("sbbid", data.get("tcvat_nsrxx#1#id"));
            // The row name is the first key of the group minus its last #field part, e.g.
            // "tcvat_ybnsr_fb1#1#kjskzzszyfpxse,..." gives "tcvat_ybnsr_fb1#1".
            dynamicObject.set("sbbhmc", key.split(",")[0].substring(0, key.split(",")[0].lastIndexOf('#')));
            // Each of the seven fields is looked up only within this group, so fields the group
            // lacks are set to null; for "tcvat_ybnsr_fb2#37#se", only se gets a value.
            dynamicObject.set("kjskzzszyfpxse", getValueByKey(key, "kjskzzszyfpxse", data));
            dynamicObject.set("kjskzzszyfpxxynse", getValueByKey(key, "kjskzzszyfpxxynse", data));
            dynamicObject.set("kjqtfpxse", getValueByKey(key, "kjqtfpxse", data));
            dynamicObject.set("kjqtfpxxynse", getValueByKey(key, "kjqtfpxxynse", data));
            dynamicObject.set("fs", getValueByKey(key, "fs", data));
            dynamicObject.set("je", getValueByKey(key, "je", data));
            dynamicObject.set("se", getValueByKey(key, "se", data));
            save.add(dynamicObject);
        }
        // These two cells carry only a tax amount, so they are stored through getDynamicObject,
        // which fills se alone.
        save.add(getDynamicObject(model, "tcvat_sb_fjsf#1#mdse", data));
        save.add(getDynamicObject(model, "tcvat_ybnsr_zb#1#mdtytse", data));
        SaveServiceHelper.save(save.toArray(new DynamicObject[0]));
    }

    /**
     * Matches on org and period end date only, so a record with the same end date but a different
     * start date is also deleted; the deleted count is logged.
     */
    private void deleHis(DeclareRequestModel model) {
        QFilter filter = new QFilter("org", "=", model.getOrgId())
                .and("skssqz", "=", DateUtils.stringToDate2(model.getSkssqz()));
        int num = DeleteServiceHelper.delete("tcvat_declare_sjyt", new QFilter[]{filter});
        logger.info("TaxBureauDeclareServiceImpl delete num:{},model:{}", num, SerializationUtils.toJsonString(model));
    }

    /**
     * Splits the comma-separated group and returns the data value of the first key ending in
     * "#"+field. Including the # keeps "se" from matching "kjqtfpxse": for
     * "tcvat_ybnsr_fb2#2#fs,tcvat_ybnsr_fb2#2#je,tcvat_ybnsr_fb2#2#se" with field "se", it reads
     * data["tcvat_ybnsr_fb2#2#se"]. It returns null when no key matches or the data has no entry.
     */
    private Object getValueByKey(String key, String field, Map<String, String> data) {
        List<String> list = Arrays.asList(key.split(","));
        Optional<String> first = list.stream().filter(o -> o.endsWith("#" + field)).findFirst();
        if (first.isPresent()) {
            String s = first.get();
            return data.get(s);
        }
        return null;
    }

    /**
     * Builds one sjyt record from a single key. The key has no comma, so the split leaves it
     * whole, and "tcvat_sb_fjsf#1#mdse" yields the row name "tcvat_sb_fjsf#1" with se taken from
     * that exact cell.
     */
    private DynamicObject getDynamicObject(DeclareRequestModel model, String key, Map<String, String> data) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tcvat_declare_sjyt");
        dynamicObject.set("org", model.getOrgId());
        dynamicObject.set("skssqq", DateUtils.stringToDate2(model.getSkssqq()));
        dynamicObject.set("skssqz", DateUtils.stringToDate2(model.getSkssqz()));
        dynamicObject.set("sbbid", data.get("tcvat_nsrxx#1#id"));
        dynamicObject.set("sbbhmc", key.split(",")[0].substring(0, key.split(",")[0].lastIndexOf('#')));
        dynamicObject.set("se", data.get(key));
        return dynamicObject;
    }
}
