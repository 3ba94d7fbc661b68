-- A profit rule bill with two rows: the prepaid profit details of tax org 1 (and of org 2, whose data it takes),
-- and the income line of its financial statements of the quarter.
DELETE FROM t_tctb_custom_datasource_e WHERE fid IN (100, 400);
DELETE FROM t_tctb_custom_datasource WHERE fid IN (100, 400);
INSERT INTO t_tctb_custom_datasource (fid, fname, fsubname) VALUES (100, 'tccit_yj_profits_accdet', 'tccit_yj_profits_accdet'), (400, 'tdm_finance_main', 'tdm_finance_lrb');
INSERT INTO t_tctb_custom_datasource_e (fid, fentryid, fseq, ffieldname, ffieldsubname, faccessmap, forgstate, fdatastate) VALUES
 (100, 1001, 1, 'taxorg', 'tccit_yj_profits_accdet', 0, TRUE, FALSE), (100, 1002, 2, 'skssqq', 'tccit_yj_profits_accdet', 0, FALSE, TRUE),
 (100, 1003, 3, 'amount', 'tccit_yj_profits_accdet', 0, FALSE, FALSE),
 (400, 4001, 1, 'org', 'tdm_finance_main', 0, TRUE, FALSE), (400, 4002, 2, 'skssqq', 'tdm_finance_main', 0, FALSE, TRUE),
 (400, 4003, 3, 'bqje', 'tdm_finance_lrb', 0, FALSE, FALSE);
DELETE FROM t_tccit_profits_rule_e WHERE fid = 1;
DELETE FROM t_tccit_profits_rule WHERE fid = 1;
INSERT INTO t_tccit_profits_rule (fid, fnumber) VALUES (1, '001');
INSERT INTO t_tccit_profits_rule_e (fid, fentryid, fseq, ftable, famountfield, fdatadirection, fdatatype, fvatrate, fabsolute, fbizname, fconditionjson, ffiltercondition) VALUES
 (1, 11, 1, 100, 1003, '1', NULL, NULL, FALSE, 'prepaid profits', NULL, 'taxorg in (1, 2)'),
 (1, 12, 2, 400, 4003, '1', 'jsflqs', 0.13, FALSE, 'income net of VAT', '[{"field":"xm","compareType":"=","value":"income"}]', 'xm = income');
DELETE FROM t_tctb_org_take_relation WHERE fid = 1;
INSERT INTO t_tctb_org_take_relation (fid, ftaxorg, fentityname, forg, fstartdate, fenddate) VALUES (1, 1, 'tccit_yj_profits_accdet', 2, '2024-01-01', '2024-12-31');
DELETE FROM t_tccit_yj_profits_accdet WHERE fid IN (1, 2, 3);
INSERT INTO t_tccit_yj_profits_accdet (fid, ftaxorg, fskssqq, famount) VALUES (1, 1, '2024-01-01', 100), (2, 2, '2024-02-01', 50), (3, 3, '2024-01-01', 30);
DELETE FROM t_tdm_finance_lrb WHERE fid IN (1, 2);
DELETE FROM t_tdm_finance_main WHERE fid = 41;
INSERT INTO t_tdm_finance_main (fid, forg, fskssqq, fskssqz) VALUES (41, 1, '2024-01-01', '2024-03-31');
INSERT INTO t_tdm_finance_lrb (fid, fsbbid, fxm, fbqje) VALUES (1, 41, 'income', 1130), (2, 41, 'cost', 200);
