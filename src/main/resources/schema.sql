-- Tables of this module (H2). The host stand-in creates the missing ones on its first connection.

-- issue 5: advance configuration and filters (custom datasources and their report types)
CREATE TABLE IF NOT EXISTS t_tctb_custom_datasource (fid BIGINT PRIMARY KEY, fname VARCHAR(100), fsubname VARCHAR(100), fentityname VARCHAR(100), fischild BOOLEAN, fbblx BIGINT);
CREATE TABLE IF NOT EXISTS t_tctb_custom_datasource_e (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, ffieldname VARCHAR(100), ffieldsubname VARCHAR(100), faccesslogic VARCHAR(100), faccessmap BIGINT, forgstate BOOLEAN, fdatastate BOOLEAN, fyearstate BOOLEAN, fmonthstate BOOLEAN);
CREATE TABLE IF NOT EXISTS t_tpo_report_type (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));

-- issue 6: rule engine (profit rule bills, prepaid profit details, org take relations and mappings, the data entities the engine reads)
CREATE TABLE IF NOT EXISTS t_tccit_profits_rule (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_tccit_profits_rule_e (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, ftable BIGINT, famountfield BIGINT, fconditionjson VARCHAR(2000), fadvancedconfjson VARCHAR(50), fdatadirection VARCHAR(10), fdatatype VARCHAR(20), fvatrate DECIMAL(10,4), fjsbl DECIMAL(10,4), fbizname VARCHAR(100), fabsolute BOOLEAN, ffiltercondition VARCHAR(2000) DEFAULT '', fexratejson VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_tccit_yj_profits_accdet (fid BIGINT PRIMARY KEY, ftaxaccountserialno VARCHAR(100), forg BIGINT, ftaxorg BIGINT, fskssqq DATE, fskssqz DATE, fbizname VARCHAR(100), ftable BIGINT, famountfield BIGINT, fdatadirection VARCHAR(10), fabsolute BOOLEAN, ffiltercondition VARCHAR(255), fruleid BIGINT, fmappingtype VARCHAR(50), fmappingid BIGINT, fentrytype VARCHAR(50), fitemnumber VARCHAR(50), fconditionjson VARCHAR(2000), fadvancedconfjson VARCHAR(50), fdatatype VARCHAR(20), ffetchamount DECIMAL(23,10), famount DECIMAL(23,10), fexrate DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tctb_org_take_relation (fid BIGINT PRIMARY KEY, ftaxorg BIGINT, fentityname VARCHAR(100), forg BIGINT, fstartdate DATE, fenddate DATE);
CREATE TABLE IF NOT EXISTS t_tctb_org_mapping (fid BIGINT PRIMARY KEY, ftaxcategory BIGINT, ftaxorg BIGINT, fbusiness VARCHAR(50), fmappingid BIGINT);
CREATE TABLE IF NOT EXISTS t_tdm_balance_new (fid BIGINT PRIMARY KEY, forg BIGINT, fperiod INT, faccount BIGINT, fbeginlocal DECIMAL(23,10), fendlocal DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tdm_finance_main (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE);
CREATE TABLE IF NOT EXISTS t_tdm_finance_lrb (fid BIGINT PRIMARY KEY, fsbbid BIGINT, fxm VARCHAR(100), fbqje DECIMAL(23,10), fbnlj DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tdm_finance_lrbfilter (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE);
CREATE TABLE IF NOT EXISTS t_tdm_finance_lrbfilter_e (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, fxm VARCHAR(100), fbqje DECIMAL(23,10), fbnlj DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tcvat_nsrxx (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE);
CREATE TABLE IF NOT EXISTS t_tcvvt_finance_lrbxqyyj (fid BIGINT PRIMARY KEY, fsbbid BIGINT, fxm VARCHAR(100), fbqje DECIMAL(23,10), fbnlj DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tccit_tax_acce_diff (fid BIGINT PRIMARY KEY, forg BIGINT, fassetsnumber VARCHAR(100), faccountingperiod DATE, fdiffamount DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tpo_row_member (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_tpo_col_member (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fparent BIGINT);
