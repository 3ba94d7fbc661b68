/*
 * Entity and field names of the fetch result record, shared by implementing classes such as
 * RuleFetchServiceImpl.
 */
package kd.taxc.bdtaxr.common.constant;

/**
 * 取数结果常量
 */
public interface RuleFetchConstant {

    String BDTAXR_RULE_FETCH_MAIN = "bdtaxr_rule_fetch_main";

    String ENTRYENTITY = "entryentity";

    String ID = "id";

    String ORG = "org";

    String SKSSQQ = "skssqq";

    String SKSSQZ = "skssqz";

    String TEMPLATEID = "templateid";

    String PURPOSE = "purpose";
}
