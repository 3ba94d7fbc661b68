/*
 * Resolves service implementations by a short lookup name: a static table maps each name to a
 * fully qualified implementation class, and lookups hand that class name to TypesContainer to
 * obtain the instance. getService(Class) derives the name from the class's simple name and
 * delegates to getService(String), which throws a localized RuntimeException for an unknown name.
 * setServiceMap lets callers add or replace entries after the static block has filled the table.
 */
package kd.taxc.bdtaxr.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

	/**
	 * Keys are lookup names and values are class names; the static block fills the table when the
	 * class is first initialized, so every listed entry exists before any lookup.
	 */
	private static Map<String, String> serviceMap = new HashMap<>();
	
	static {
		serviceMap.put("TemplateService", "kd.taxc.bdtaxr.business.template.impl.TemplateServiceImpl");
		serviceMap.put("FormulaService", "kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl");
		serviceMap.put("DynamicRowMSService", "kd.taxc.bdtaxr.business.template.impl.DynamicRowMSServiceImpl");
		serviceMap.put("SharingSchemeAutoSharService", "kd.taxc.bdtaxr.business.serviceImpl.sharingscheme.SharingSchemeAutoSharServiceImpl");
		serviceMap.put("TaxableListService", "kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxableListServiceImpl");
		serviceMap.put("AccrualListQueryService", "kd.taxc.bdtaxr.mservice.accrual.AccrualListQueryServiceImpl");//应享未享
		serviceMap.put("DeclareService", "kd.taxc.bdtaxr.mservice.declare.DeclareServiceImpl");
		
		// Keys need not match the implementation's simple name: RuleCalculateService resolves to
		// RuleCalService, and DeferPayApplyService below resolves to DeclarePayServiceImpl.
		serviceMap.put("RuleCalculateService", "kd.taxc.bdtaxr.mservice.rulecalculate.RuleCalService");
		
		serviceMap.put("BillTaxService", "kd.taxc.bdtaxr.mservice.taxrule.BillTaxServiceImpl"); //应缴税费 
		serviceMap.put("BillTaxLineService", "kd.taxc.bdtaxr.mservice.taxrule.BillTaxLineServiceImpl"); 
		serviceMap.put("BillTaxLogService", "kd.taxc.bdtaxr.mservice.taxlog.BillTaxLogServiceImpl");
		serviceMap.put("DeferPayApplyService", "kd.taxc.bdtaxr.mservice.applypay.DeclarePayServiceImpl");//缓缴申请
		serviceMap.put("RuleFilterService", "kd.taxc.bdtaxr.mservice.ruleEngine.RuleFilterServiceImpl");//筛选规则引擎
		serviceMap.put("GlBalanceService", "kd.taxc.bdtaxr.mservice.ruleEngine.GlBalanceServiceImpl");
		
		serviceMap.put("DefaultAdvanceConfService", "kd.taxc.bdtaxr.mservice.ruleEngine.DefaultAdvanceConfServiceImpl");//获取默认预缴配置
		serviceMap.put("TdmBalanceFilterService", "kd.taxc.bdtaxr.mservice.ruleEngine.TdmBalanceFilterServiceImpl");
		serviceMap.put("RuleEnginService", "kd.taxc.bdtaxr.mservice.ruleEngine.RuleEnginServiceImpl");
		
		serviceMap.put("AssertAcceDepreEnginService", "kd.taxc.bdtaxr.mservice.ruleEngine.AssertAcceDepreEnginServiceImpl");//固定资产加速折旧引擎
		serviceMap.put("RuleFetchMService", "kd.taxc.bdtaxr.mservice.rulefetch.RuleFetchMServiceImpl");//取数结果
		
		/*--------------------升级service start-------------------*/
		serviceMap.put("BillTaxConfigsUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.BillTaxConfigsUpgradeService");
		serviceMap.put("DeferPayApplyUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.DeferPayApplyUpgradeService");
		serviceMap.put("DeferPayApplyTaxTypeUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.DeferPayApplyTaxTypeUpgradeService");
		
		serviceMap.put("DeclareStepsStatusService", "kd.taxc.bdtaxr.common.service.DeclareStepsStatusService");//步骤状态服务类
		
		// This group points at classes under the formplugin package but shares the same table and
		// lookup path as the mservice entries.
		serviceMap.put("PayRecordUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordUpgradeService");
		serviceMap.put("PayRecordPaynoUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordPaynoUpgradeService");
		serviceMap.put("PayRecordDeferUpgradePlugin", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordDeferUpgradePlugin");
		serviceMap.put("PayRecordSbbnoUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordSbbnoUpgradeService");
		
		serviceMap.put("PayRecordPayDateUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordPayDateUpgradeService");
		
		serviceMap.put("TaxBureauDeclareService", "kd.taxc.bdtaxr.mservice.declare.TaxBureauDeclareServiceImpl");
		
		serviceMap.put("PayRecordDetailUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.PayRecordDetailUpgradeService");
		serviceMap.put("DeclareMainUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.DeclareMainUpgradeService");
		serviceMap.put("ArchiveService", "kd.taxc.bdtaxr.business.archive.impl.ArchiveServiceImpl");// 归档服务
		
		
		serviceMap.put("MultiDeclarePayApplyService", "kd.taxc.bdtaxr.mservice.applypay.MultiDeclarePayServiceImpl");//多口径缴纳税金
		serviceMap.put("NsrxxRemarkUpgradeService", "kd.taxc.bdtaxr.formplugin.upgradeservice.NsrxxRemarkUpgradeService");//纳税人信息备注升级
		
		//自定义来源项目：MService层
		serviceMap.put("CustomSourceMService", "kd.taxc.bdtaxr.mservice.customsource.CustomSourceMServiceImpl");
		// 几税合一服务
		serviceMap.put("TaxcCombineMService", "kd.taxc.bdtaxr.mservice.combine.TaxcCombineMServiceImpl");
		
		
		serviceMap.put("DeclareReportJsxmFormulaInsertService", "kd.taxc.bdtaxr.formplugin.upgradeservice.DeclareReportJsxmFormulaInsertService");
		
		serviceMap.put("FinanceTaxableListUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.FinanceTaxableListUpgradeService");
		//应报清单和税务底稿关联升级
		serviceMap.put("TaxableListDraftNoUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.TaxableListDraftNoUpgradeService");
		// Upgrade services are resolved by the same name-to-class route as business services, so
		// an upgrade step is reachable only through a key registered here or via setServiceMap.
		serviceMap.put("TaxCodeResultUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.TaxCodeResultUpgradeService");

		serviceMap.put("RuleFetchMainUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.RuleFetchMainUpgradeService");
		serviceMap.put("DeclareMainTableUpgradeService", "kd.taxc.bdtaxr.mservice.upgradeservice.DeclareMainTableUpgradeService");
		/*--------------------升级service end-------------------*/

	}
	



	/**
	 * Uses only the simple name, so TemplateService.class looks up key TemplateService and yields
	 * an instance of TemplateServiceImpl; types with the same simple name in different packages
	 * share one entry.
	 */
	public static <T> T getService(Class<T> clazz) {
		// The cast is unchecked, so a mapped class that does not implement T surfaces as a
		// ClassCastException where the caller assigns the result.
		return (T)getService(clazz.getSimpleName());
	}
    
	public static Object getService(String serviceName) {
		String className = serviceMap.get(serviceName);
		// An unregistered name is rejected here, with the name substituted into the message's %s.
		if (className == null) {
			throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "taxc-bdtaxr-mservice", new Object[0]), serviceName));
		}
		// Only the class name string is passed, so loading and instantiating the class is left to
		// TypesContainer rather than this factory.
		return TypesContainer.getOrRegisterSingletonInstance(className);

	}


	/**
	 * Put semantics: an existing name is overwritten, so later lookups return an instance of the
	 * new implementation class.
	 */
	public static void setServiceMap(String serviceName, String serviceImpl) {
		ServiceFactory.serviceMap.put(serviceName, serviceImpl);
	}


}
