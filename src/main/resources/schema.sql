-- Tables of this module (H2). The host stand-in creates the missing ones on its first connection.

-- taxable listings, tax drafts, tax code results, rule fetch results, templates, model-3 declarations
CREATE TABLE IF NOT EXISTS t_bdtaxr_taxable_listing (fid BIGINT PRIMARY KEY, forgid BIGINT, fskssqq DATE, fskssqz DATE,
    fsbbcategory VARCHAR(50), fdgcategory VARCHAR(50), fsbbno VARCHAR(100), fdraftno VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_tctb_draft_main (fid BIGINT PRIMARY KEY, forgid BIGINT, fstartdate DATE, fenddate DATE,
    fdrafttype VARCHAR(50), fbillno VARCHAR(100), fsbbno VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bdtaxr_tax_details (fid BIGINT PRIMARY KEY, frange VARCHAR(100), ftaxrate DECIMAL(23,10),
    fintervalamount DECIMAL(23,10), fintervalrateamount DECIMAL(23,10), fdraftid BIGINT, fskssqq DATE, fskssqz DATE, forgid BIGINT,
    ftaxationsys BIGINT, freportkey VARCHAR(100), ftemplateid BIGINT, ftaxtype VARCHAR(50), ftaxcodetype VARCHAR(50),
    ftaxareagroup BIGINT, ftaxratetype VARCHAR(50), fdraftpurpose VARCHAR(50), fisupgrade CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_bdtaxr_taxcode_result (fid BIGINT PRIMARY KEY, fdraftid BIGINT, forgid BIGINT, ftemplateid BIGINT,
    ftaxamount DECIMAL(23,10), ftaxationsys BIGINT, ftaxtype VARCHAR(50), fskssqq DATE, fskssqz DATE, freportkey VARCHAR(100),
    ftaxareagroup BIGINT, fdraftpurpose VARCHAR(50), fsplitstartdate DATE, fcreater BIGINT, fcreatedate TIMESTAMP, ftaxcode BIGINT);
CREATE TABLE IF NOT EXISTS t_bdtaxr_taxcode_detail (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, ftotaldays INT, fdays INT,
    fproportion DECIMAL(23,10), ftaxbaseamount DECIMAL(23,10), fsumintervalamount DECIMAL(23,10), ftaxcodetype VARCHAR(50),
    ftaxratetype VARCHAR(50), fintervalstartdate DATE, fintervalenddate DATE, fresultnumber VARCHAR(100), fresultname VARCHAR(255),
    fresultsource VARCHAR(50), fresultid VARCHAR(50), fstartdate DATE, fenddate DATE);
CREATE TABLE IF NOT EXISTS t_bdtaxr_taxcode_detail_l (fpkid BIGINT PRIMARY KEY, fentryid BIGINT, flocaleid VARCHAR(20), fresultname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bdtaxr_taxcode_sdetail (fentryid BIGINT, fdetailid BIGINT PRIMARY KEY, fseq INT, finterval VARCHAR(100),
    fintervaltaxrate DECIMAL(23,10), fintervalamount DECIMAL(23,10), fintervaltaxamount DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_bastax_taxcode (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bdtaxr_rulefetch_main (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE, ftemplateid BIGINT,
    fpurpose VARCHAR(50), ftaxsystem BIGINT, ftaxareagroup BIGINT);
CREATE TABLE IF NOT EXISTS t_bdtaxr_rulefetch_entry (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, fcellkey VARCHAR(100),
    fbizname VARCHAR(255), famount DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tpo_template (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), ftype VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_tpo_declare_main_tsd (fid BIGINT PRIMARY KEY, forgid BIGINT, ftemplateid BIGINT, fskssqq DATE, fskssqz DATE,
    ftaxsystem BIGINT, ftaxtype VARCHAR(50), ftaxareagroup BIGINT, fdraftpurpose VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_tpo_declare_detail_tsd (fid BIGINT PRIMARY KEY, fentryid BIGINT, fcellnumber VARCHAR(100), fvalue VARCHAR(255));

-- declarations. A template type's cells are its 'fetch' formula rows (formula key = cell key,
-- data type 'number' or 'text'; a cell without a formula takes the business value of its key), its checks
-- are its 'check' formula rows (a formula that must be true). Formulas are JEXL over cell keys and business values.
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_main (fid BIGINT PRIMARY KEY, forgid BIGINT, fskssqq DATE, fskssqz DATE,
    ftemplatetype VARCHAR(50), ftemplateid BIGINT, ftaxsystem BIGINT, ftaxtype VARCHAR(50), ftaxareagroup BIGINT,
    fdraftpurpose VARCHAR(50), fremarks VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_detail (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT,
    fcellnumber VARCHAR(200), fvalue VARCHAR(500));
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_formula (fid BIGINT PRIMARY KEY, ftemplatetype VARCHAR(50),
    fformulatype VARCHAR(10), fformulakey VARCHAR(200), fformula VARCHAR(1000), fdatatype VARCHAR(20), fdescription VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_risk (fid BIGINT PRIMARY KEY, fsbbid BIGINT, ftype INT,
    fformulakey VARCHAR(200), fdescription VARCHAR(255), fvalues VARCHAR(1000));
-- tax bureau declaration data
CREATE TABLE IF NOT EXISTS t_bdtaxr_taxbureau_sbb (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE, ftemplatetype VARCHAR(50),
    fdeclaredata_tag CLOB, fcomparestatus VARCHAR(20), fconvertstatus VARCHAR(20));
CREATE TABLE IF NOT EXISTS t_tcvat_declare_sjyt (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE, fsbbid VARCHAR(64),
    fsbbhmc VARCHAR(100), fkjskzzszyfpxse DECIMAL(23,2), fkjskzzszyfpxxynse DECIMAL(23,2), fkjqtfpxse DECIMAL(23,2),
    fkjqtfpxxynse DECIMAL(23,2), ffs INT, fje DECIMAL(23,2), fse DECIMAL(23,2));


-- advance configuration and filters (custom datasources and their report types)
CREATE TABLE IF NOT EXISTS t_tctb_custom_datasource (fid BIGINT PRIMARY KEY, fname VARCHAR(100), fsubname VARCHAR(100), fentityname VARCHAR(100), fischild BOOLEAN, fbblx BIGINT);
CREATE TABLE IF NOT EXISTS t_tctb_custom_datasource_e (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, ffieldname VARCHAR(100), ffieldsubname VARCHAR(100), faccesslogic VARCHAR(100), faccessmap BIGINT, forgstate BOOLEAN, fdatastate BOOLEAN, fyearstate BOOLEAN, fmonthstate BOOLEAN);
CREATE TABLE IF NOT EXISTS t_tpo_report_type (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));

-- rule engine (profit rule bills, prepaid profit details, org take relations and mappings, the data entities the engine reads)
CREATE TABLE IF NOT EXISTS t_tccit_profits_rule (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_tccit_profits_rule_e (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, ftable BIGINT, famountfield BIGINT, fconditionjson VARCHAR(2000), fadvancedconfjson VARCHAR(50), fdatadirection VARCHAR(10), fdatatype VARCHAR(20), fvatrate DECIMAL(10,4), fjsbl DECIMAL(10,4), fbizname VARCHAR(100), fabsolute BOOLEAN, ffiltercondition VARCHAR(2000) DEFAULT '', fexratejson VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_tccit_yj_profits_accdet (fid BIGINT PRIMARY KEY, ftaxaccountserialno VARCHAR(100), forg BIGINT, ftaxorg BIGINT, fskssqq DATE, fskssqz DATE, fbizname VARCHAR(100), ftable BIGINT, famountfield BIGINT, fdatadirection VARCHAR(10), fabsolute BOOLEAN, ffiltercondition VARCHAR(255), fruleid BIGINT, fmappingtype VARCHAR(50), fmappingid BIGINT, fentrytype VARCHAR(50), fitemnumber VARCHAR(50), fconditionjson VARCHAR(2000), fadvancedconfjson VARCHAR(50), fdatatype VARCHAR(20), ffetchamount DECIMAL(23,10), famount DECIMAL(23,10), fexrate DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tccit_fdctdyw_accdetail (fid BIGINT PRIMARY KEY, ftaxaccountserialno VARCHAR(100), forg BIGINT, ftaxorg BIGINT, fskssqq DATE, fskssqz DATE, fbizname VARCHAR(100), ftable BIGINT, famountfield BIGINT, fdatadirection VARCHAR(10), fabsolute BOOLEAN, ffiltercondition VARCHAR(255), fruleid BIGINT, fmappingtype VARCHAR(50), fmappingid BIGINT, fentrytype VARCHAR(50), fitemnumber VARCHAR(50), fconditionjson VARCHAR(2000), fadvancedconfjson VARCHAR(50), fdatatype VARCHAR(20), ffetchamount DECIMAL(23,10), famount DECIMAL(23,10), fexrate DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tctb_org_take_relation (fid BIGINT PRIMARY KEY, ftaxorg BIGINT, fentityname VARCHAR(100), forg BIGINT, fstartdate DATE, fenddate DATE);
CREATE TABLE IF NOT EXISTS t_tctb_org_mapping (fid BIGINT PRIMARY KEY, ftaxcategory BIGINT, ftaxorg BIGINT, fbusiness VARCHAR(50), fmappingid BIGINT);
CREATE TABLE IF NOT EXISTS t_tdm_balance_new (fid BIGINT PRIMARY KEY, forg BIGINT, fperiod INT, faccount BIGINT, fbeginlocal DECIMAL(23,10), fendlocal DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tdm_finance_main (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE);
CREATE TABLE IF NOT EXISTS t_tdm_finance_lrb (fid BIGINT PRIMARY KEY, fsbbid BIGINT, fxm VARCHAR(100), fbqje DECIMAL(23,10), fbnlj DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tdm_finance_lrbfilter (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE);
CREATE TABLE IF NOT EXISTS t_tdm_finance_lrbfilter_e (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, fxm VARCHAR(100), fbqje DECIMAL(23,10), fbnlj DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tcvat_nsrxx (fid BIGINT PRIMARY KEY, forg BIGINT, fskssqq DATE, fskssqz DATE);
CREATE TABLE IF NOT EXISTS t_tcret_ccxws_zb_hb (fid BIGINT PRIMARY KEY, fsbbid BIGINT, fzsxm VARCHAR(100), fynse DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tcvvt_finance_lrbxqyyj (fid BIGINT PRIMARY KEY, fsbbid BIGINT, fxm VARCHAR(100), fbqje DECIMAL(23,10), fbnlj DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tccit_tax_acce_diff (fid BIGINT PRIMARY KEY, forg BIGINT, fassetsnumber VARCHAR(100), faccountingperiod DATE, fdiffamount DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS t_tpo_row_member (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_tpo_col_member (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fparent BIGINT);
