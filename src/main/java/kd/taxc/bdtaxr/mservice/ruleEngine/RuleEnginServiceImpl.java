/*
 * Computes fetched amounts for a list of fetch-rule entries and returns one result object per
 * rule, or one per mapped business unit, of the entity type named in the RuleEngineDto.
 * getRuleEnginData first resolves the org relation map and GL accounts, taking them from the DTO's
 * context map when the caller put them there. It computes exchange rates once per distinct rate
 * setting. For each rule it then builds filter lists for mapping, org, period and condition, and
 * picks the select columns. queryAccountList chooses a query strategy from the source table name,
 * and calcAmount sums the returned rows, applies direction, data-type conversion and exchange
 * rate, and appends the filled object that createDynamicObject produced.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleEnginEntityTypeEnum;
import kd.taxc.bdtaxr.common.dto.RuleEngineDto;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.enums.DataDirection;
import kd.taxc.bdtaxr.common.enums.DataType;
import kd.taxc.bdtaxr.common.enums.ruletemplate.RuleConfigEnum;
import kd.taxc.bdtaxr.common.enums.YearProfitRuleTypeEnum;
import kd.taxc.bdtaxr.common.helper.ExrateConvertHelper;
import kd.taxc.bdtaxr.common.helper.TaxcCustomSourceDataServiceHelper;
import kd.taxc.bdtaxr.common.service.RuleFilterConditionService;
import kd.taxc.bdtaxr.common.taxdeclare.draft.fi.GetGLBalanceCommonUtil;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineCalcFilterService;
import kd.taxc.bdtaxr.common.tctb.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BdAccountVO;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleEnginService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.TdmBalanceFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class RuleEnginServiceImpl implements RuleEnginService {

	/**
	 * Used for per-call timing messages and for logging a condition that could not be built before
	 * it is rethrown.
	 */
	private static Log logger = LogFactory.getLog(RuleEnginServiceImpl.class);

	/**
	 * Compared case-insensitively with the rule's sub-table name, and used as the entity for
	 * building conditions when the source table is tdm_finance_main.
	 */
	private static final String TDM_FINANCE_LRB = "tdm_finance_lrb";
	/**
	 * The three services are looked up once per instance; the rule-time filter service, the GL
	 * balance service and the balance-new filter service are all consulted for every rule.
	 */
	private RuleFilterService ruleFilterService = ServiceFactory.getService(RuleFilterService.class);
	private GlBalanceService glBalanceService = ServiceFactory.getService(GlBalanceService.class);
	private TdmBalanceFilterService tdmBalanceFilterService = ServiceFactory.getService(TdmBalanceFilterService.class);

	/**
	 * Multiplier applied when a rule's data direction is not the POSITIVE code, so a null or
	 * unknown direction also flips the sign.
	 */
	private BigDecimal reverse = new BigDecimal(-1);

	// 映射业务单元类型
	private static final String MAPPING_TYPE = "mappingtype";
	// 映射业务单元ID
	private static final String MAPPING_ID = "mappingid";

	/**
	 * Source tables whose amount is summed by TaxcCustomSourceDataServiceHelper; queryAccountList
	 * wraps that sum in a single object with one entry row, and calcAmount reads it back by
	 * splitting the select field into entry name and field.
	 */
	private final List<String> finance_filters = Lists.newArrayList(
			"tdm_finance_hblrbfilter",
			"tdm_finance_hbzcfzbfilter",
			"tdm_finance_lrbfilter",
			"tdm_finance_syzqybdfilter",
			"tdm_finance_xjllbfilter",
			"tdm_finance_zcfzbfilter");


	/**
	 * Maps a source table name to the sub-table names it combines with; isNewCombineFinance is
	 * true only when the table's name is a key and its subname appears in that key's list.
	 */
	private static final Map<String, List<String>> TCVAT_NSRXX_COMBINE_MAP = new HashMap() {{
		put("tcvat_nsrxx", Lists.newArrayList("tcvvt_finance_zcfzbxzzybq",
				"tcvvt_finance_zcfzbxqykj","tcvvt_finance_lrbxqyyj",
				"tcvvt_finance_lrbnbxqy","tcvvt_finance_lrbyzzxsr","tcvvt_finance_zcfzbxzzybq"));
	}};

	/**
	 * Rules are processed in the order of getRuleSetAccounting, and each rule appends at least one
	 * object to the returned list. The only exception is an exception thrown while building a
	 * condition, which aborts the whole call.
	 */
	@Override
	public Object getRuleEnginData(RuleEngineDto ruleEngineDto) {
		long start = System.currentTimeMillis();
		Date startdate = ruleEngineDto.getStartdate();
		Date enddate = ruleEngineDto.getEnddate();
		String entityType = ruleEngineDto.getEntityType();
		Long taxorgid = ruleEngineDto.getTaxorgid(); // 当前纳税组织
		List<DynamicObject> list = new ArrayList<>();
		Map<String, List<Long>> orgRelationMap;
		// A relation map supplied by the caller is reused as is; otherwise it is queried for the
		// single current tax org over the start and end dates.
		if (ruleEngineDto.getCxtMap().get("orgRelationMap") != null) {
			orgRelationMap = (Map<String, List<Long>>) ruleEngineDto.getCxtMap().get("orgRelationMap");
		} else {
			orgRelationMap = TaxOrgTakeRelationServiceHelper.getOrgRelationMapByTaxOrgs(Collections.singletonList(taxorgid), startdate, enddate);
		}

		// 会计科目
		Map<String, BdAccountVO> fiBdAccounts;
		// Accounts supplied by the caller are reused, which avoids querying them again for every
		// call; otherwise they are loaded for the tax org.
		if (ruleEngineDto.getCxtMap().get("fiBdAccounts") != null) {
			fiBdAccounts = (Map<String, BdAccountVO>) ruleEngineDto.getCxtMap().get("fiBdAccounts");
		} else {
			fiBdAccounts = GetGLBalanceCommonUtil.create(taxorgid);
		}

		// Every result object is created from this metadata, so entityType must name an existing
		// entity.
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityType);

		// 获取汇率
		Map<String, BigDecimal> exrateMap = ruleEngineDto.getRuleSetAccounting().stream().
				filter(a -> a.containsProperty("exratejson")).
				map(a -> a.getString("exratejson")).
				collect(Collectors.toMap(k -> k, v -> BigDecimal.ZERO, (m, n) -> m));
		// The map keys are the distinct exratejson strings, and the merge function keeps the
		// first, so duplicates collapse. With three rules where two share one setting, calcExrate
		// runs twice. Rules without an exratejson property are left out and later get a rate of
		// zero.
		for (Map.Entry<String, BigDecimal> entry : exrateMap.entrySet()) {
			BigDecimal exrate = ExrateConvertHelper.calcExrate(entry.getKey(), startdate, enddate);
			entry.setValue(exrate);
		}
		// 获取包含的取数筛选
		Map<String, Map<String, List<QFilter>>> ruleFilterMap = ruleEngineDto.getRuleFilterMap();
		// 遍历取数规则分录
		for (DynamicObject rulesetting : ruleEngineDto.getRuleSetAccounting()) {
			// filterList carries every filter for the normal query paths and is handed to
			// RuleTimeFilterDto. filterListZjtx receives the same mapping, org and condition
			// filters but is not passed to the time filter service, and only the
			// tccit_tax_acce_diff path reads it.
			List<QFilter> filterList = new ArrayList<>();
			// Starts as the current tax org alone and is replaced by the related org list when the
			// source table has an org field.
			List<Long> orgList = Collections.singletonList(taxorgid);
			List<QFilter> filterListZjtx = new ArrayList<>();
			DynamicObject table = rulesetting.getDynamicObject("table");
			DynamicObject amountfield = rulesetting.getDynamicObject("amountfield");
			// 表名
			String entryName = table.getString("name");
			// 过滤条件
			String conditionjson = rulesetting.getString("conditionjson");
			// 高级配置项
			String advancedconf = rulesetting.getString("advancedconfjson");
			// 取数字段
			String amountField = amountfield.getString("fieldname");
			String fieldsubname = amountfield.getString("fieldsubname");
			//数据方向
			String datadirection = rulesetting.getString("datadirection");
			//数据类型
			String datatype = rulesetting.getString("datatype");
			// vatrate is used for JSFLQS and CYSLDSQS, and jsbl for GJQS. For any other data type
			// the rate stays null, so getAmountNew keeps the direction-adjusted total unchanged.
			BigDecimal taxRate = null;
			if (DataType.JSFLQS.getCode().equals(datatype) || DataType.CYSLDSQS.getCode().equals(datatype)) {
				taxRate = rulesetting.getBigDecimal("vatrate");
			} else if (DataType.GJQS.getCode().equals(datatype)) {
				taxRate = rulesetting.getBigDecimal("jsbl");
			}
			//获取项目编码
			String itemNumber = getNumber(rulesetting);

			// 预缴利润明细取利润表本期金额且配置为上期期末数时，1月份金额直接置零
			boolean isLrbBnljSqqmsYearStart = (entityType.equals("tccit_yj_profits_accdet") || entityType.equals("tccit_yj_profits_acc_sjjt")) && TDM_FINANCE_LRB.equalsIgnoreCase(fieldsubname) && "bqje".equals(amountField)
					&& StringUtil.equals(RuleConfigEnum.SQQMS.getRuleConfigCode(), advancedconf)
					&& DateUtils.getMonthOfDate(startdate) == 1;
			// For the two prepaid-profit entity types, a rule reading bqje of tdm_finance_lrb with
			// the SQQMS setting yields zero when the period starts in January. The object is
			// recorded with zero fetched and converted amounts and no query runs. The same rule
			// for a February start goes through the normal path.
			if (isLrbBnljSqqmsYearStart) {
				DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
				object.set("fetchamount", BigDecimal.ZERO);
				object.set("amount", BigDecimal.ZERO);
				list.add(object);
				filterList.clear();
				continue;
			}

			//此处处理数据转换
			Map<String, Object> dataSourceMapping = EngineCalcFilterService.getMappingResult(ruleEngineDto.getTaxCategoryId(),
					table.getLong("id"), orgList, startdate, enddate);
			// The mapping result supplies the mapping field key used for grouping later, the
			// mapping list per tax org, an optional business type, and an optional filter that is
			// added to both filter lists.
			String mappingFieldKey = (String) dataSourceMapping.get("fieldkey");
			QFilter mappingQfilter = EngineCalcFilterService.getMappingQfilter(dataSourceMapping);
			if (mappingQfilter != null) {
				filterList.add(mappingQfilter);
				filterListZjtx.add(mappingQfilter);
			}
			// Per-table configuration of the source's special fields; the orgstate entry names the
			// org field, optionally prefixed with an entity key.
			Map<String, String> fieldMap = RuleConfigUtils.get(table.getLong("id"));
			// 获取取数组织
			String orgStateField = fieldMap.get("orgstate");

			// A value such as "entryentity.org" is split into entity key "entryentity" and field
			// "org", while a bare field name uses the table name as entity key. The relation map
			// then widens the org list before the "in" filter is built on the unsplit field path.
			if (null != orgStateField) {
				String entityKey = entryName;
				String orgFieldName = orgStateField;
				if (orgStateField.contains(".")) {
					String[] split = orgStateField.split("\\.");
					entityKey = split[0];
					orgFieldName = split[1];
				}
				orgList = EngineCalcFilterService.getOrgListByRelation(orgRelationMap, orgList, entryName, entityKey, orgFieldName);

				filterList.add(new QFilter(orgStateField, "in", orgList));
				filterListZjtx.add(new QFilter(orgStateField, "in", orgList));
			}

			// The DTO wraps filterList, and setRuleConfigTimeFilter works on it according to the
			// advanced setting. The start and end dates read back from this DTO are what
			// queryAccountList receives as its second pair of dates.
			RuleTimeFilterDto ruleTimeFilterDto = new RuleTimeFilterDto(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName);
			//根据时间过滤配置
			ruleFilterService.setRuleConfigTimeFilter(ruleTimeFilterDto);

			// When true, the condition is not added to the shared lists here. Instead
			// queryAccountList applies it to the sub-table, and the select fields use the bare
			// amount field because that query runs on the sub-table directly.
			boolean needConditionjson = Arrays.asList("tccit_fdctdyw_accdetail", "tccit_fdc_acc_sjjt").contains(entityType)
					&& "tcvat_nsrxx".equals(entryName) && "tcret_ccxws_zb_hb".equals(fieldsubname);
			if(isNewCombineFinance(table)){
				needConditionjson = true;
			}
			if (StringUtils.isNotBlank(conditionjson) && !needConditionjson) {
				// Auxiliary-group conditions on voucher and balance tables are rewritten before
				// the filter is built.
				if ((entryName.equals("gl_voucher") || entryName.equals("gl_balance")) && conditionjson.contains("assgrp")) {
					conditionjson = RuleFilterConditionService.queryAssgrp(conditionjson);
				}
				try {
					// For tdm_finance_main the condition is built against tdm_finance_lrb. The
					// result is then passed through parseQFilter with the account map, and a null
					// result adds nothing.
					QFilter qFilters = FilterBuilderUtils.buildFilter(conditionjson, "tdm_finance_main".equalsIgnoreCase(entryName) ? TDM_FINANCE_LRB : entryName);
					qFilters = GetGLBalanceCommonUtil.parseQFilter(taxorgid, entryName, qFilters, fiBdAccounts);

					if (qFilters != null) {
						filterList.add(qFilters);
						filterListZjtx.add(qFilters);
					}
				} catch (Exception e) {
					// If the condition cannot be built, the rule fails rather than fetching without it.
					logger.error(e);
					throw e;
				}
			}
			// If the table differs from its sub-table, say table "a", sub-table "b" and field "x",
			// the fields become "b.x" and "b.id as id,b.x". With equal names, or when the
			// condition goes to the sub-table, the id list is "id,x".
			String selectField = amountField;
			String selectFieldwithid;
			//根据表和被汇总数据录入表的关系确定取数规则
			if (!StringUtil.equals(entryName, fieldsubname)) {
				if (needConditionjson) {
					selectField = amountField;
					selectFieldwithid = "id," + amountField;
				} else {
					selectField = fieldsubname + "." + amountField;
					selectFieldwithid = fieldsubname + ".id as id," + fieldsubname + "." + amountField;
				}
			} else {
				selectFieldwithid = "id," + amountField;
			}

			// Adds the mapping key column, aliased to the key itself so the grouping below can
			// read it by that name. It is qualified with the sub-entity name from the data
			// source's entry with a non-zero access map whenever that name differs from the table
			// name.
			if (ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)) {
				QFilter idQ = new QFilter("id", "=", table.getPkValue());
				QFilter accessmapQ = new QFilter("entryentity.accessmap", "!=", 0L);
				DynamicObject dynamicObject = QueryServiceHelper.queryOne("tctb_custom_datasource"
						, "entryentity.fieldsubname,entryentity.fieldname,entryentity.accessmap", new QFilter[]{idQ, accessmapQ});
				if (!StringUtil.equals(entryName, dynamicObject.getString("entryentity.fieldsubname"))) {
					selectFieldwithid += "," + dynamicObject.getString("entryentity.fieldsubname") + "." + mappingFieldKey
							+ " as " + mappingFieldKey;
				} else {
					selectFieldwithid += "," + mappingFieldKey;
				}
			}

			// Decides whether the rows come through the GL balance service. If not, the flag is
			// recomputed after the query from tdmBalanceNew, and then it only changes how
			// calcAmount reads and signs the rows.
			boolean isBeginOrEnd = glBalanceService.financeBeginEnd(fieldsubname, advancedconf);
			ruleTimeFilterDto.setSelectFieldwithid(selectFieldwithid);
			ruleTimeFilterDto.setAmountField(amountField);
			// Null when no extra filters were registered for this table, which lets
			// queryAccountList fall through to its later branches.
			Map<String, List<QFilter>> filterMap = ruleFilterMap.get(entryName);

			DynamicObjectCollection accountingList = queryAccountList(isBeginOrEnd, filterMap, fieldMap, filterList, startdate, enddate, ruleTimeFilterDto.getStartdate(), ruleTimeFilterDto.getEnddate(),
					fieldsubname, entryName, selectFieldwithid, amountField, orgList, conditionjson, table, itemNumber,advancedconf,filterListZjtx);
			if (!isBeginOrEnd) {
				isBeginOrEnd = glBalanceService.tdmBalanceNew(fieldsubname, advancedconf);
			}
			// Rows from tdm_finance_main and tpo_declare_main_tsd come from a sub-entity or a
			// built object, so they are read by the bare amount field rather than the qualified
			// select field.
			String field = "tdm_finance_main".equals(entryName) || "tpo_declare_main_tsd".equals(entryName) ? amountField : selectField;
			Boolean absolute = rulesetting.getBoolean("absolute");
			// Zero means no conversion, because calcAmount multiplies only by a positive rate.
			BigDecimal exrate = BigDecimal.ZERO;
			if (rulesetting.containsProperty("exratejson")) {
				exrate = exrateMap.getOrDefault(rulesetting.getString("exratejson"), BigDecimal.ZERO);
			}
			// Rows are grouped by mapping id, and one object is produced per mapping id listed for
			// the current tax org, each summing only its own group. For ids [11, 12] with rows
			// only under 11, two objects are produced and the second gets no rows. The business
			// type, when present, overwrites the default mapping type and id.
			if (ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)) {
				Map<Long, List<DynamicObject>> accountingMap = accountingList.stream().collect(Collectors.groupingBy(d -> d.getLong(mappingFieldKey)));
				//触发了取数组织存在多个存在映射的情况
				Map<Long, List<Long>> mappingIdMap = (Map<Long, List<Long>>) dataSourceMapping.get("mappingList");
				List<Long> mappingIds = mappingIdMap.get(ruleEngineDto.getTaxorgid());
				if (EmptyCheckUtils.isNotEmpty(mappingIds)) {
					for (Long mappingId : mappingIds) {
						List<DynamicObject> value = accountingMap.get(mappingId);
						DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
						if (EmptyCheckUtils.isNotEmpty(dataSourceMapping.get("business"))) {
							object.set(MAPPING_TYPE, dataSourceMapping.get("business"));
							object.set(MAPPING_ID, mappingId);
						}
						calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, value, field, absolute, exrate,entryName);

					}
				} else {
					// 取数组织不满足映射关系的情况
					DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
					calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, accountingList, field, absolute, exrate,entryName);
				}
			} else {
				// Without grouping, a single object sums all fetched rows.
				DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
				calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, accountingList, field, absolute, exrate,entryName);
			}


		}
		// Logs the total elapsed time for all rules of this call.
		logger.info("结束执行getRuleEnginData,entityType={}，耗时：{}", ruleEngineDto.getEntityType(), System.currentTimeMillis() - start);
		return list;
	}

	/**
	 * The sum starts at zero, so an empty row list yields zero amounts while an object is still
	 * appended to the shared result list. Each call appends exactly one object.
	 */
	private void calcAmount(List<DynamicObject> list, String datadirection, String datatype, BigDecimal taxRate, DynamicObject object, boolean isBeginOrEnd, String selectField, List<DynamicObject> accountingList, String field, Boolean absolute, BigDecimal exrate,String entryName) {
		BigDecimal detailTotalAmount = BigDecimal.ZERO;
		if (EmptyCheckUtils.isNotEmpty(accountingList)) {
			// These rows are the one-row wrapper objects built in queryAccountList. For a select
			// field "sub.x" the first row of collection "sub" is read as field "x", and absolute
			// is applied per row.
			if(finance_filters.contains(entryName)){
				String[] split = selectField.split("\\.");
				detailTotalAmount = accountingList.stream()
						.map(s -> s.getDynamicObjectCollection(split[0]).get(0)
								.getBigDecimal(split[1]))
						.map(s->absolute?s.abs():s)
						.reduce(BigDecimal.ZERO,BigDecimal::add);
			} else {
				for (DynamicObject dynamicObject : accountingList) {
					// On the balance path the qualified select field is read as a BigDecimal, and
					// any absolute value is taken on the final total further down, not per row.
					if (isBeginOrEnd) {
						detailTotalAmount = detailTotalAmount.add(dynamicObject.getBigDecimal(selectField));
					} else {
						// Other paths read by the plain or qualified field, skip null values and
						// parse the text form. "12.5" adds 12.5 and an unparsable string adds zero
						// through toBigDecimal.
						Object value = dynamicObject.get(field);
						if (value == null) {
							continue;
						}
						if (value instanceof String) {
							if (value.equals("null") || EmptyCheckUtils.isEmpty(value)) {
								detailTotalAmount = detailTotalAmount.add(BigDecimal.ZERO);
							}
						}
						detailTotalAmount = detailTotalAmount.add(absolute ? toBigDecimal(value.toString()).abs() : toBigDecimal(value.toString()));
					}
				}
			}

		}

		// 取数时如果没有负数标识，则取正数（试算表）
		detailTotalAmount = isBeginOrEnd ? (absolute ? detailTotalAmount.setScale(10, RoundingMode.HALF_UP).abs() : detailTotalAmount.setScale(10, RoundingMode.HALF_UP)) : detailTotalAmount.setScale(10, RoundingMode.HALF_UP);
		// The stored total has scale 10. With rows 5 and -3 and absolute set, the balance path
		// stores |2| = 2, while the other paths take each row's absolute value and store 8.
		object.set("fetchamount", detailTotalAmount);
		// 计算数据转换
		BigDecimal amount = getAmountNew(detailTotalAmount, datadirection, datatype, taxRate);
		// The rate is recorded only when the result entity has an exrate property, and it is
		// applied only when positive. For example 100 at 7.1 becomes 710.0000000000.
		if (object.containsProperty("exrate")) {
			object.set("exrate", exrate);
			if (BigDecimal.ZERO.compareTo(exrate) < 0) {
				amount = amount.multiply(exrate).setScale(10, RoundingMode.HALF_UP);
			}
		}
		object.set("amount", amount);
		list.add(object);
	}

	/**
	 * Fills the fields shared by every result, then sets entry type and item fields for the listed
	 * rule-engine entity types. Five of those types use the parent rule's id as the item number
	 * instead of getNumber's result. Any other type stores the data type only.
	 */
	private DynamicObject createDynamicObject(MainEntityType dataEntityType, RuleEngineDto ruleEngineDto, DynamicObject rulesetting, DynamicObject table, DynamicObject amountfield, String itemNumber) {
		DynamicObject object = new DynamicObject(dataEntityType);
		object.set("taxaccountserialno", ruleEngineDto.getTaxaccountserialno());
		object.set("org", ruleEngineDto.getOrgId());
		object.set("taxorg", ruleEngineDto.getTaxorgid());
		object.set("skssqq", ruleEngineDto.getStartdate());
		object.set("skssqz", ruleEngineDto.getEnddate());
		object.set("bizname", rulesetting.get("bizname"));
		object.set("table", table.getLong("id"));
		object.set("amountfield", amountfield.getLong("id"));
		object.set("datadirection", rulesetting.get("datadirection"));
		object.set("absolute", rulesetting.getString("absolute"));
		object.set("filtercondition", getFiltercondition(object, rulesetting));
		object.set("ruleid", rulesetting.getParent());
		// These defaults hold when the mapping business type is empty; getRuleEnginData overwrites
		// them per mapping id otherwise.
		if (ruleEngineDto.getEnableGroupByMappingField()) {
			object.set(MAPPING_TYPE, "bos_org");
			object.set(MAPPING_ID, ruleEngineDto.getTaxorgid());
		}

		String ruleEnginEntityType = ruleEngineDto.getRuleEnginEntityType();
		if (RuleEnginEntityTypeEnum.YEAR_ACC_ENGINE.getEntityType().equals(ruleEnginEntityType)) {
			// The entry type comes from the enum registered for the result entity type, falling
			// back to the rule's projecttype when none is registered.
			YearProfitRuleTypeEnum profitRuleTypeEnum = YearProfitRuleTypeEnum.get(ruleEngineDto.getEntityType());
			object.set("entrytype", profitRuleTypeEnum != null ? profitRuleTypeEnum.getEntryType() : rulesetting.getString("projecttype"));
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_PROFITS_ACCDET.getEntityType().equals(ruleEnginEntityType)){
			// The org-level app parameter selects the entry type: "bqfse" gives "profits", and any
			// other value, including null, gives "profits-bqlje".
			String yjprofitslogic = (String) SystemParamUtil.getAppParameter("tccit", "yjprofitslogic", ruleEngineDto.getOrgId());
			object.set("entrytype", "bqfse".equals(yjprofitslogic) ? "profits" : "profits-bqlje");
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if(RuleEnginEntityTypeEnum.TCCIT_YJ_ASSETS_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "yjassets");
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));

		}else if(RuleEnginEntityTypeEnum.TCCIT_YJ_OTHER_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "yjother");
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));

		}else if(RuleEnginEntityTypeEnum.TCCIT_TECHTRANS_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "incredpresent");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		}else if(RuleEnginEntityTypeEnum.TCCIT_INCRED_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "incredincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		}else if(RuleEnginEntityTypeEnum.TCCIT_TREDUCED_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "treducedincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		}else if(RuleEnginEntityTypeEnum.TCCIT_ADD_DEDUCTION_DETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "adddeduction");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		}else if(RuleEnginEntityTypeEnum.TCCIT_NONTAX_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "nontaxincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else {
			object.set("datatype", rulesetting.getString("datatype"));
		}
		return object;
	}

	/**
	 * Spaces are removed, and text shorter than the field's maximum length is kept. Longer text is
	 * cut to ten less than the maximum plus "...", so a 150-character condition with a maximum of
	 * 100 becomes 93 characters. A maximum of zero yields an empty string.
	 */
	private String getFiltercondition(DynamicObject object, DynamicObject rulesetting) {
		DynamicProperty property = object.getDynamicObjectType().getProperty("filtercondition");
		int maxLenth = ((TextAreaProp) property).getMaxLenth();
		if (maxLenth == 0) {
			return "";
		}
		String filtercondition = rulesetting.getString("filtercondition").replaceAll(" ", "");
		boolean lessMaxLenth = filtercondition.length() < maxLenth;
		return lessMaxLenth ? filtercondition : filtercondition.substring(0, (maxLenth - 10)) + "...";
	}

	/**
	 * Checks the parent rule's type for standingbooks, then item, then itemchoicename, and returns
	 * the first match's number. Any exception, such as a missing reference, returns what was set
	 * so far, normally the empty string.
	 */
	private String getNumber(DynamicObject rulesetting) {
		String itemNumber = "";
		try {
			DynamicObject parent = (DynamicObject) rulesetting.getParent();
			DataEntityPropertyCollection properties = parent.getDynamicObjectType().getProperties();
			if (properties.containsKey("standingbooks")) {
				itemNumber = parent.getDynamicObject("standingbooks").getString("number");
			} else if (properties.containsKey("item")) {
				itemNumber = parent.getDynamicObject("item").getString("number");
			} else if (properties.containsKey("itemchoicename")) {
				itemNumber = parent.getDynamicObject("itemchoicename").getString("number");
			}
			return itemNumber;
		} catch (Exception e) {
			return itemNumber;
		}
	}

	/**
	 * Passing a null levied rate means the yjjsflqs branch of getLvtYzAmount is never taken
	 * through this entry point.
	 */
	@Override
	public BigDecimal getAmount(BigDecimal detailTotalamount, String datadirection,
								String datatype, BigDecimal taxrate) {
		return getLvtYzAmount(detailTotalamount, datadirection, datatype, taxrate, null);
	}

	/**
	 * Used by calcAmount. A total of 113 with a non-positive direction becomes -113, and with
	 * JSFLQS at rate 0.13 it becomes -100.0000000000. CYSLDSQS and SEHSHSJ are skipped at a zero
	 * rate, and GJQS multiplies without rounding.
	 */
	public BigDecimal getAmountNew(BigDecimal detailTotalamount, String datadirection,
								   String datatype, BigDecimal taxrate) {
		BigDecimal amount = null;
		if (DataDirection.POSITIVE.getCode().equals(datadirection)) {
			amount = detailTotalamount;
		} else {
			amount = detailTotalamount.multiply(reverse);
		}

		if (taxrate != null) {
			if (DataType.JSFLQS.getCode().equals(datatype)) {
				//价税分离切数 = 数值值/（1+增值税率）
				amount = amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP);
			} else if (DataType.CYSLDSQS.getCode().equals(datatype)) {
				//超额扣减切数= 数值值（/增值税率）
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					// Division keeps ten decimals with half-up rounding, so 100 at rate 0.03 gives
					// 3333.3333333333.
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP);
				}
			} else if (DataType.SEHSHSJ.getCode().equals(datatype)) {
				//税额含税价 	数值值（/增值税率）（*1+增值税率）
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP).multiply(BigDecimal.ONE.add(taxrate));
				}
			} else if (DataType.GJQS.getCode().equals(datatype)) {
				//规则切数 = 数值值* 规则转换比例
				amount = amount.multiply(taxrate);
			}
		}
		return amount;
	}

	/**
	 * Same direction and conversion rules as getAmountNew, but without the GJQS case. It adds
	 * yjjsflqs, which needs both rates: 110 at rate 0.1 with levied rate 0.05 gives 110 - 100 ×
	 * 0.05 = 105.
	 */
	@Override
	public BigDecimal getLvtYzAmount(BigDecimal detailTotalamount, String datadirection,
									 String datatype, BigDecimal taxrate, BigDecimal yzTaxRate) {
		BigDecimal amount = null;
		if (DataDirection.POSITIVE.getCode().equals(datadirection)) {
			amount = detailTotalamount;
		} else {
			amount = detailTotalamount.multiply(reverse);
		}

		if (taxrate != null) {
			if (DataType.JSFLQS.getCode().equals(datatype)) {
				//价税分离切数 = 数值值/（1+增值税率）
				amount = amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP);
			} else if (DataType.CYSLDSQS.getCode().equals(datatype)) {
				//超额扣减切数= 数值值（/增值税率）
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP);
				}
			} else if (DataType.SEHSHSJ.getCode().equals(datatype)) {
				//税额含税价 	数值值（/增值税率）（*1+增值税率）
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP).multiply(BigDecimal.ONE.add(taxrate));
				}
			} else if (yzTaxRate != null && "yjjsflqs".equals(datatype)) { //依据含应征税率反算税额
				amount = amount.subtract(amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP).multiply(yzTaxRate));
			}
		}
		return amount;
	}

	/**
	 * Reads the data source's entry rows and takes the first flagged as the org field and the
	 * first flagged as the period field. It then returns the ids of records in the table for the
	 * given orgs whose period lies between the first day of the start date and the last day of the
	 * end date, or an empty list.
	 */
	private List<String> getSbbIds(List<Long> orgIds, Date startDate, Date endDate, DynamicObject table, String entryName) {
		List<String> sbbIds = new ArrayList<>();

		QFilter tableid = new QFilter("id", "=", table.getLong("id"));
		QFilter[] filters = {tableid};
		DynamicObjectCollection collection = QueryServiceHelper.query("tctb_custom_datasource", "name,subname,ischild,entryentity.id,entryentity.fieldname,entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate"
				, filters);
		// 取数组织
		DynamicObject orgstate = collection.stream().filter(s -> "true".equals(s.getString("entryentity.orgstate"))).findFirst().orElseGet(() -> new DynamicObject());
		// 所属期
		DynamicObject datastate = collection.stream().filter(s -> "true".equals(s.getString("entryentity.datastate"))).findFirst().orElseGet(() -> new DynamicObject());

		// If no entry is flagged, the placeholder object supplies no field name for these filters.
		QFilter orgFilter = new QFilter(orgstate.getString("entryentity.fieldname"), "in", orgIds);
		QFilter skssqqFilter = new QFilter(datastate.getString("entryentity.fieldname"), ">=", DateUtils.getDayFirst(startDate));
		QFilter skssqzFilter = new QFilter(datastate.getString("entryentity.fieldname"), "<=", DateUtils.getDayLast(endDate));
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(entryName, "id", new QFilter[]{orgFilter, skssqqFilter, skssqzFilter});
		if (CollectionUtils.isNotEmpty(dynamicObjects)) {
			sbbIds = dynamicObjects.stream().map(s -> s.getString("id")).collect(Collectors.toList());
		}
		return sbbIds;
	}

	/**
	 * Appends the filters registered for the item number to the caller's list in place, and does
	 * nothing for a blank item number or one without filters.
	 */
	private void addRightsIncomeFilter(List<QFilter> filterList, String itemNumber, Map<String, List<QFilter>> filterMap) {
		if (StringUtils.isNotBlank(itemNumber) && filterMap.get(itemNumber) != null) {
			filterList.addAll(filterMap.get(itemNumber));
		}
	}

	/**
	 * Drives both the forced sub-table condition in getRuleEnginData and the declaration-id query
	 * path here.
	 */
	private boolean isNewCombineFinance(DynamicObject table) {
		String name = table.getString("name");
		String subname = table.getString("subname");
		return TCVAT_NSRXX_COMBINE_MAP.get(name) != null && TCVAT_NSRXX_COMBINE_MAP.get(name).contains(subname);
	}

	/**
	 * Branches are tested in order and the first match decides the query. The balance flag comes
	 * first, then special table names, then a registered filter map, then gl_balance, the tpo and
	 * finance-filter tables, and finally a plain query. The two custom-sum branches return early
	 * and skip the timing log.
	 */
	private DynamicObjectCollection queryAccountList(Boolean isBeginOrEnd, Map<String, List<QFilter>> filterMap, Map<String, String> fieldMap, List<QFilter> filterList, Date startdate, Date enddate,
													 Date newStartdate, Date newEnddate, String fieldsubname, String entryName, String selectFieldwithid, String amountField, List<Long> orgIds, String conditionjson
			, DynamicObject table, String itemNumber, String advancedconf,List<QFilter> filterListZjtx) {
		long start = System.currentTimeMillis();
		DynamicObjectCollection accountingList = new DynamicObjectCollection();
		if (isBeginOrEnd) {
			RuleTimeFilterDto ruleTimeFilterDto = new RuleTimeFilterDto(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName, selectFieldwithid, amountField);
			accountingList = glBalanceService.queryAccountingList(ruleTimeFilterDto);
		}else if("tccit_tax_acce_diff".equals(entryName)){
			//按资产编号取会计期间最晚的数据
			filterListZjtx.add(new QFilter("accountingperiod", ">=", DateUtils.getDayFirst(newStartdate)));
			filterListZjtx.add(new QFilter("accountingperiod", "<=", DateUtils.getDayLast(newEnddate)));
			DynamicObjectCollection queryTemp = QueryServiceHelper.query(entryName, amountField+",id,assetsnumber,accountingperiod", filterListZjtx.toArray(new QFilter[0]));
			Map<String, List<DynamicObject>> collect = queryTemp.stream().collect(Collectors.groupingBy(a -> a.getString("assetsnumber")));
			for(Map.Entry<String, List<DynamicObject>> stringListEntry : collect.entrySet()){
				DynamicObject dynamicObject = stringListEntry.getValue().stream().reduce((a, b) -> {
					if (a.getDate("accountingperiod").before(b.getDate("accountingperiod"))) {
						return b;
					} else {
						return a;
					}
				}).get();
				accountingList.add(dynamicObject);
			}
		} else if ("tdm_finance_main".equals(entryName) || isNewCombineFinance(table)) {
			// 获取取数组织对应的申报表ID集合
			List<String> sbbids = getSbbIds(orgIds, newStartdate, newEnddate, table, entryName);
			QFilter filter = new QFilter("sbbid", "in", sbbids);
			if (StringUtils.isNotBlank(conditionjson) && StringUtils.isNotBlank(fieldsubname)) {
				QFilter q = FilterBuilderUtils.buildFilter(conditionjson, fieldsubname);
				if (q != null) {
					filter = filter.and(q);
				}
			}
			accountingList = QueryServiceHelper.query(fieldsubname, selectFieldwithid, new QFilter[]{filter});

		} else if ("tdm_balance_new".equals(entryName)) {
			// The balance-new filter service builds the complete filter list from the adjusted
			// dates and the collected filters.
			List<QFilter> qFilters = tdmBalanceFilterService.buildBalanceNewFilter(newStartdate, newEnddate, filterList, selectFieldwithid, null);
			accountingList = QueryServiceHelper.query(entryName, selectFieldwithid, qFilters.toArray(new QFilter[0]));
		} else if ("tcvat_nsrxx".equals(entryName) && "tcret_ccxws_zb_hb".equals(fieldsubname)) {
			// Main record ids are found with the collected filters and the sub-table rows are then
			// fetched by those ids. No matching ids leaves the result empty.
			DynamicObjectCollection mainIds = QueryServiceHelper.query(entryName, "id", filterList.toArray(new QFilter[0]));
			List<String> ids = mainIds.stream().map(e -> e.getString("id")).collect(Collectors.toList());
			if (ids.size() > 0) {
				QFilter filter = new QFilter("sbbid", "in", ids);
				if (StringUtils.isNotBlank(conditionjson)) {
					QFilter qFilters = FilterBuilderUtils.buildFilter(conditionjson, "tcret_ccxws_zb_hb");
					filter.and(qFilters);
				}
				accountingList = QueryServiceHelper.query(fieldsubname, selectFieldwithid, new QFilter[]{filter});
			}
		} else if (filterMap != null) {
			// The item's extra filters are appended to the shared filter list before the query.
			addRightsIncomeFilter(filterList, itemNumber, filterMap);
			accountingList = QueryServiceHelper.query(entryName, selectFieldwithid, filterList.toArray(new QFilter[0]));
		} else if ("gl_balance".equals(entryName) && !isBeginOrEnd) {
			//将期间开始日期条件替换为期间条件
			for (QFilter qFilter : filterList) {
				if ("period.begindate".equals(qFilter.getProperty()) && ">=".equals(qFilter.getCP())) {
					qFilter.__setProperty("period");
					qFilter.__setCP("in");
					qFilter.__setValue(glBalanceService.getBdPeriod(new QFilter("begindate", ">=", qFilter.getValue())));
				}
				if ("period.begindate".equals(qFilter.getProperty()) && "<=".equals(qFilter.getCP())) {
					qFilter.__setProperty("period");
					qFilter.__setCP("in");
					qFilter.__setValue(glBalanceService.getBdPeriod(new QFilter("enddate", "<=", qFilter.getValue())));
				}
			}
			accountingList = QueryServiceHelper.query(entryName, selectFieldwithid, filterList.toArray(new QFilter[0]));

		} else if ("tpo_declare_main_tsd".equals(entryName)) {
			// The cell key is derived from the condition's row and column parts. One sum is
			// queried per org over the unadjusted dates, null sums are dropped, and the total is
			// returned in a single tpo_declare_detail_tsd object under "value".
			String selectKeyEntity = entryName;
			Long tableId = table.getLong("id");
			QFilter filter = StringUtil.isNotBlank(conditionjson) ? FilterBuilderUtils.buildFilter(conditionjson, entryName) : null;
			String selectKey = getCellNumber(tableId, filter);
			String whereFilter = conditionjson;
			String accesslogic = null;
			Long categoryId = null;

			BigDecimal reduce = orgIds.stream().map(o -> TaxcCustomSourceDataServiceHelper.queryBizDataRetSum(o, startdate, enddate, tableId, selectKey, selectKeyEntity, whereFilter, accesslogic, categoryId))
					.filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
			accountingList = new DynamicObjectCollection();
			DynamicObject object = BusinessDataServiceHelper.newDynamicObject("tpo_declare_detail_tsd");
			object.set("value", reduce);
			accountingList.add(object);
			return accountingList;
		}else if (finance_filters.contains(entryName)) {
			// One sum is queried over all orgs, with the advanced setting as access logic. It is
			// placed in a single new row of the sub-table collection under the amount field,
			// matching how calcAmount splits the select field.
			String selectKeyEntity = entryName;
			Long tableId = table.getLong("id");
			String whereFilter = conditionjson;
			String accesslogic = advancedconf;
			String selectKey = amountField;
			BigDecimal amount = TaxcCustomSourceDataServiceHelper.queryBizDataRetSum(orgIds, startdate, enddate,
					tableId, selectKey, selectKeyEntity, whereFilter, accesslogic);
			accountingList = new DynamicObjectCollection();
			DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entryName);
			DynamicObjectCollection rows = object.getDynamicObjectCollection(fieldsubname);
			DynamicObject row = rows.addNew();
			row.set(selectKey, amount);
			accountingList.add(object);
			return accountingList;
		} else {
			// Any other table is queried directly with all collected filters.
			accountingList = QueryServiceHelper.query(entryName, selectFieldwithid, filterList.toArray(new QFilter[0]));
		}

		logger.info("结束执行queryAccountList,entryName={}，耗时：{}", entryName, System.currentTimeMillis() - start);
		return accountingList;
	}

	/**
	 * A null filter selects the "value" key. Otherwise, properties shaped like "entryentity.row.X"
	 * and "entryentity.column.X" become filters on X, using "in" for collection values and "="
	 * otherwise. When both exist, the row and column member numbers are looked up and joined as
	 * "row#column". A member not found appears as "null" in that text, and anything else returns
	 * an empty string.
	 */
	private String getCellNumber(Long tableId, QFilter customFilter) {
		if (customFilter == null) {
			return "value";
		}
		QFilter rowFiter = null;
		QFilter colFilter = null;
		QFilter[] recombine = customFilter.recombine();
		for (QFilter filter : recombine) {
			String property = filter.getProperty();
			if (property.startsWith("entryentity.")) {
				String[] split = property.split("\\.");
				if (split.length == 3) {
					String prop = split[1];
					if ("row".equals(prop)) {
						rowFiter = filter.getValue() instanceof Collection ? new QFilter(split[2], "in", filter.getValue()) : new QFilter(split[2], "=", filter.getValue());
					} else if ("column".equals(prop)) {
						colFilter = filter.getValue() instanceof Collection ? new QFilter(split[2], "in", filter.getValue()) : new QFilter(split[2], "=", filter.getValue());
					}
				}
			}
		}
		if (rowFiter != null && colFilter != null) {
			String rowNumber = null;
			String colNumber = null;
			String parentNumber = getParentNumber(tableId);
			if (StringUtil.isNotBlank(parentNumber)) {
				// The column member search is narrowed to the parent number when the data source's
				// report type maps to one.
				colFilter.and(new QFilter("parent.number", "=", parentNumber));
			}
			DynamicObject rowObj = QueryServiceHelper.queryOne("tpo_row_member", "number", new QFilter[]{rowFiter});
			DynamicObject colObj = QueryServiceHelper.queryOne("tpo_col_member", "number", new QFilter[]{colFilter});
			if (rowObj != null) {
				rowNumber = rowObj.getString("number");
			}
			if (colObj != null) {
				colNumber = colObj.getString("number");
			}
			return String.format("%s#%s", rowNumber, colNumber);
		}
		return "";
	}

	/**
	 * Only sources whose entity name is tpo_declare_main_tsd get a parent number, and only for the
	 * two listed report type numbers. Every other case returns an empty string.
	 */
	public String getParentNumber(Long tableId) {
		DynamicObject object = QueryServiceHelper.queryOne("tctb_custom_datasource", "entityname,bblx.number", new QFilter[]{new QFilter("id", "=", tableId)});
		String parentNumber = "";
		if ("tpo_declare_main_tsd".equals(object.getString("entityname"))) {
			String bblx = object.getString("bblx.number");
			if ("rdesd_yhmx".equals(bblx)) {
				parentNumber = "yhmxb";
			}
			if ("rdesd_gxqyyhmx".equals(bblx)) {
				parentNumber = "gxqyyhmxb";
			}
		}
		return parentNumber;

	}

	/**
	 * Unparsable text counts as zero so that a single bad value does not abort the sum.
	 */
	private BigDecimal toBigDecimal(String str) {
		try {
			return new BigDecimal(str);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}

	}

}
