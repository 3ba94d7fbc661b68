-- Stand-in of the host platform: tables of the other applications that the module reads (H2).

-- issue 5: the general ledger's assist-accounting groups (assgrp)
CREATE TABLE IF NOT EXISTS t_gl_assgrp (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));
