-- Tables of this module (H2). The host stand-in creates the missing ones on its first connection.

-- issue 3: declarations. A template type's cells are its 'fetch' formula rows (formula key = cell key,
-- data type 'number' or 'text'; a cell without a formula takes the business value of its key), its checks
-- are its 'check' formula rows (a formula that must be true). Formulas are JEXL over cell keys and business values.
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_main (fid BIGINT PRIMARY KEY, forgid BIGINT, fskssqq DATE, fskssqz DATE,
    ftemplatetype VARCHAR(50), ftemplateid BIGINT, ftaxsystem BIGINT, ftaxtype BIGINT, ftaxareagroup BIGINT,
    fdraftpurpose VARCHAR(50), fremarks VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_detail (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT,
    fcellnumber VARCHAR(200), fvalue VARCHAR(500));
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_formula (fid BIGINT PRIMARY KEY, ftemplatetype VARCHAR(50),
    fformulatype VARCHAR(10), fformulakey VARCHAR(200), fformula VARCHAR(1000), fdatatype VARCHAR(20), fdescription VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bdtaxr_declare_risk (fid BIGINT PRIMARY KEY, fsbbid BIGINT, ftype INT,
    fformulakey VARCHAR(200), fdescription VARCHAR(255), fvalues VARCHAR(1000));
CREATE TABLE IF NOT EXISTS t_tpo_declare_main_tsd (fid BIGINT PRIMARY KEY, forgid BIGINT, ftemplateid BIGINT, fskssqq DATE,
    fskssqz DATE, ftaxsystem BIGINT, ftaxtype BIGINT, ftaxareagroup BIGINT, fdraftpurpose VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_tpo_declare_detail_tsd (fid BIGINT PRIMARY KEY, fentryid BIGINT, fcellnumber VARCHAR(200),
    fvalue VARCHAR(500));
CREATE TABLE IF NOT EXISTS t_tpo_template (fid BIGINT PRIMARY KEY, ftype VARCHAR(50));
