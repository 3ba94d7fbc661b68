-- A template type "demo": three cells (fetch formulas) and two checks; one model-3 declaration to sync.
DELETE FROM t_bdtaxr_declare_formula WHERE ftemplatetype = 'demo';
INSERT INTO t_bdtaxr_declare_formula (fid, ftemplatetype, fformulatype, fformulakey, fformula, fdatatype, fdescription) VALUES
    (1, 'demo', 'fetch', 'xse', 'sr', 'number', null),
    (2, 'demo', 'fetch', 'se', 'xse * 0.13', 'number', null),
    (3, 'demo', 'fetch', 'nsrmc', null, 'text', null),
    (4, 'demo', 'check', 'c1', 'se == xse * 0.13', null, '税额等于销售额乘13%'),
    (5, 'demo', 'check', 'c2', 'xse < 1000', null, '销售额应小于1000');
DELETE FROM t_tpo_template WHERE fid = 77;
INSERT INTO t_tpo_template (fid, ftype) VALUES (77, 'tsd');
DELETE FROM t_tpo_declare_main_tsd WHERE fid = 900;
INSERT INTO t_tpo_declare_main_tsd (fid, forgid, ftemplateid, fskssqq, fskssqz) VALUES (900, 1, 77, '2024-01-01', '2024-03-31');
DELETE FROM t_tpo_declare_detail_tsd WHERE fentryid = 900;
INSERT INTO t_tpo_declare_detail_tsd (fid, fentryid, fcellnumber, fvalue) VALUES (901, 900, 'taxrate#rate', '0.15');
