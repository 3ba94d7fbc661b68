-- Data for the four "before" upgrade services; runs again cleanly on the same database.
DELETE FROM t_bdtaxr_taxable_listing WHERE fid IN (1, 2, 3);
DELETE FROM t_tctb_draft_main WHERE fid = 5;
DELETE FROM t_bdtaxr_tax_details WHERE fid IN (1, 2);
DELETE FROM t_tpo_declare_main_tsd WHERE fid IN (20, 30);
DELETE FROM t_tpo_declare_detail_tsd WHERE fid = 21;
DELETE FROM t_bastax_taxcode WHERE fid = 99;
DELETE FROM t_tpo_template WHERE fid IN (1, 2);
DELETE FROM t_bdtaxr_rulefetch_main WHERE fid IN (1, 2);
INSERT INTO t_bdtaxr_taxable_listing VALUES (1, 10, '2024-01-01', '2024-12-31', 'cwbb', 'zzs', 'SBB-1', NULL);
INSERT INTO t_bdtaxr_taxable_listing VALUES (2, 10, '2024-01-01', '2024-06-30', 'cwbb', 'qysdsjb', 'SBB-2', NULL);
INSERT INTO t_bdtaxr_taxable_listing VALUES (3, 10, '2024-01-01', NULL, 'cwbb', 'qysdsnb', 'SBB-3', 'DG-3');
INSERT INTO t_tctb_draft_main VALUES (5, 10, '2024-01-01', '2024-12-31', 'zzs', 'DG-5', NULL);
INSERT INTO t_bdtaxr_tax_details (fid, frange, ftaxrate, fintervalamount, fintervalrateamount, fskssqq, fskssqz, forgid, ftaxationsys,
    freportkey, ftemplateid, ftaxtype, ftaxareagroup, fdraftpurpose, fisupgrade) VALUES
    (1, '0-100', 15, 100, 15, '2024-01-01', '2024-12-31', 10, 3, 'taxrate#trade_tax_taxrate', 1657982743440669696, 'cit', 4, 'sb', '0'),
    (2, '100-', 20, 50, 10, '2024-01-01', '2024-12-31', 10, 3, 'taxrate#trade_tax_taxrate', 1657982743440669696, 'cit', 4, 'sb', '0');
INSERT INTO t_tpo_declare_main_tsd VALUES (20, 10, 1657982743440669696, '2024-01-01', '2024-12-31', 3, 'cit', 4, 'sb');
INSERT INTO t_tpo_declare_detail_tsd VALUES (21, 20, 'taxrate#trade_tax_taxrate', 'Trade tax|TC01');
INSERT INTO t_bastax_taxcode VALUES (99, 'TC01', 'Trade tax');
INSERT INTO t_tpo_template VALUES (1, 'T1', 'zzsybnsr'), (2, 'T2', 'Overseas_VAT');
INSERT INTO t_bdtaxr_rulefetch_main (fid, forg, fskssqq, fskssqz, ftemplateid, fpurpose) VALUES
    (1, 10, '2024-01-01', '2024-03-31', 1, 'sb'), (2, 10, '2024-01-01', '2024-03-31', 2, 'sb');
INSERT INTO t_tpo_declare_main_tsd VALUES (30, 10, 2, '2024-01-01', '2024-03-31', 7, 'vat', 8, 'sb');
