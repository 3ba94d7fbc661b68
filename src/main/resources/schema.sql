-- Tables of this module (H2). The host stand-in creates the missing ones on its first connection.

-- issue 4: tax bureau declaration data
CREATE TABLE IF NOT EXISTS t_bdtaxr_taxbureau_sbb (
    fid BIGINT PRIMARY KEY,
    forg BIGINT,
    fskssqq DATE,
    fskssqz DATE,
    ftemplatetype VARCHAR(50),
    fdeclaredata_tag CLOB,
    fcomparestatus VARCHAR(20),
    fconvertstatus VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS t_tcvat_declare_sjyt (
    fid BIGINT PRIMARY KEY,
    forg BIGINT,
    fskssqq DATE,
    fskssqz DATE,
    fsbbid VARCHAR(64),
    fsbbhmc VARCHAR(100),
    fkjskzzszyfpxse DECIMAL(23,2),
    fkjskzzszyfpxxynse DECIMAL(23,2),
    fkjqtfpxse DECIMAL(23,2),
    fkjqtfpxxynse DECIMAL(23,2),
    ffs INT,
    fje DECIMAL(23,2),
    fse DECIMAL(23,2)
);
