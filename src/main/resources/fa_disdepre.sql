-- A distributed depreciation run's log head, its entry per batch and each batch's "real ids;fin ids".
CREATE TABLE IF NOT EXISTS t_fa_disdepre_log (fid BIGINT PRIMARY KEY, fstatus VARCHAR(10), fsubstatus CHAR(1) DEFAULT '0',
    ferrorlog VARCHAR);
CREATE TABLE IF NOT EXISTS t_fa_disdepre_logentry (fid BIGINT, fbatchno INT, fstatus VARCHAR(10), finstanceid VARCHAR(200),
    fcardcount INT, ferrorlog VARCHAR, PRIMARY KEY (fid, fbatchno));
CREATE TABLE IF NOT EXISTS t_fa_disdepre_task (fid BIGINT, fbatchno INT, fids_tag VARCHAR, PRIMARY KEY (fid, fbatchno));
