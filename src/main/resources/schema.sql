-- Tables of this module (H2). The host stand-in creates the missing ones on its first connection.

-- issue 5: advance configuration and filters (custom datasources and their report types)
CREATE TABLE IF NOT EXISTS t_tctb_custom_datasource (fid BIGINT PRIMARY KEY, fname VARCHAR(100), fsubname VARCHAR(100), fentityname VARCHAR(100), fischild BOOLEAN, fbblx BIGINT);
CREATE TABLE IF NOT EXISTS t_tctb_custom_datasource_e (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, ffieldname VARCHAR(100), ffieldsubname VARCHAR(100), faccesslogic VARCHAR(100), faccessmap BIGINT, forgstate BOOLEAN, fdatastate BOOLEAN, fyearstate BOOLEAN, fmonthstate BOOLEAN);
CREATE TABLE IF NOT EXISTS t_tpo_report_type (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
