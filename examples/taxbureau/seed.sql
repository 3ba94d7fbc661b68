DELETE FROM t_bdtaxr_taxbureau_sbb WHERE fid IN (1001, 1002, 1003);
INSERT INTO t_bdtaxr_taxbureau_sbb (fid, forg, fskssqq, fskssqz, ftemplatetype, fdeclaredata_tag, fcomparestatus) VALUES
 (1001, 100, DATE '2024-02-01', DATE '2024-02-29', 'zzsybnsr', '{"tcvat_nsrxx#1#org":"100","tcvat_nsrxx#1#type":"zzsybnsr","tcvat_nsrxx#1#skssqq":"2024-02-01","tcvat_nsrxx#1#skssqz":"2024-02-29"}', NULL),
 (1002, 100, DATE '2024-03-01', DATE '2024-03-31', 'zzsybnsr', '{"tcvat_nsrxx#1#org":"100"}', NULL),
 (1003, 100, DATE '2024-04-01', DATE '2024-04-30', 'zzsybnsr', '{}', 'diff');
