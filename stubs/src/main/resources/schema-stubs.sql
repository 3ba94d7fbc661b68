-- Stand-in of the host platform: tables of the other applications that the module reads (H2).

-- the general ledger's assist-accounting groups (assgrp)
CREATE TABLE IF NOT EXISTS t_gl_assgrp (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));

-- general-ledger balances, accounting periods, accounts, exchange rates and application parameters
CREATE TABLE IF NOT EXISTS t_gl_balance (fid BIGINT PRIMARY KEY, forg BIGINT, fperiod BIGINT, faccount BIGINT, fbeginlocal DECIMAL(23,10), fendlocal DECIMAL(23,10), fassgrp BIGINT);
CREATE TABLE IF NOT EXISTS t_bd_period (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fbegindate DATE, fenddate DATE);
CREATE TABLE IF NOT EXISTS t_bd_accountview (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bd_exrate (fid BIGINT PRIMARY KEY, forgcur VARCHAR(20), fcur VARCHAR(20), fexcval DECIMAL(23,10), feffectdate DATE);
CREATE TABLE IF NOT EXISTS t_bas_appparam (fappnumber VARCHAR(50), fkey VARCHAR(100), forgid BIGINT, fvalue VARCHAR(255));
