-- A custom datasource (the profit statement: its org, period, year and month fields and two amount fields
-- with their accesslogic) and three general-ledger assist-accounting groups.
DELETE FROM t_tctb_custom_datasource_e WHERE fid = 501;
DELETE FROM t_tctb_custom_datasource WHERE fid = 501;
INSERT INTO t_tctb_custom_datasource (fid, fname) VALUES (501, 'tdm_finance_main');
INSERT INTO t_tctb_custom_datasource_e (fid, fentryid, fseq, ffieldname, ffieldsubname, faccesslogic, forgstate, fdatastate, fyearstate, fmonthstate) VALUES
  (501, 5011, 1, 'org', 'tdm_finance_main', NULL, TRUE, FALSE, FALSE, FALSE),
  (501, 5012, 2, 'skssqq', 'tdm_finance_main', NULL, FALSE, TRUE, FALSE, FALSE),
  (501, 5013, 3, 'year', 'tdm_finance_lrb', NULL, FALSE, FALSE, TRUE, FALSE),
  (501, 5014, 4, 'month', 'tdm_finance_lrb', NULL, FALSE, FALSE, FALSE, TRUE),
  (501, 5015, 5, 'bqje', 'tdm_finance_lrb', 'Q,N', FALSE, FALSE, FALSE, FALSE),
  (501, 5016, 6, 'qmye', 'tdm_finance_lrb', 'C,M', FALSE, FALSE, FALSE, FALSE);
DELETE FROM t_gl_assgrp WHERE fid IN (71, 72, 73);
INSERT INTO t_gl_assgrp (fid, fnumber, fname) VALUES (71, 'C001', 'customer 1 / dept A'), (72, 'C002', 'customer 2'), (73, 'C001', 'customer 1 / dept B');
