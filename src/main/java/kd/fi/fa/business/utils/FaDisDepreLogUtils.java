/*
 * Reads and writes the log of a distributed depreciation run: its head (t_fa_disdepre_log) and one
 * entry per batch (t_fa_disdepre_logentry).
 */
package kd.fi.fa.business.utils;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.fa.business.depretask.DepreStatusEnum2;
import kd.fi.fa.business.po.FaDisDepreLogEntryUpdatePo;
import kd.fi.fa.common.util.ThrowableHelper;

/**
 * Every status column holds the name() of a DepreStatusEnum2 constant, so renaming a constant
 * stops it matching rows already stored.
 */
public class FaDisDepreLogUtils {

	private static final DBRoute ROUTE = DBRoute.of("fa");

	/**
	 * Claims a batch by moving its entry to DOING and recording the instance, and returns the rows
	 * changed. With onlyInit the allowed statuses are (INIT, INIT), so only a fresh batch is
	 * taken. Without it, a DOING batch is taken over too. A result of 0 means no entry of that log
	 * and batch number was in an allowed status.
	 */
	public static int updateDisDepreLogEntryInit2Doing(long logId, int batchNo, String instanceId, boolean onlyInit) {
		return DB.update(ROUTE, "update t_fa_disdepre_logentry set fstatus = ?, finstanceid = ? where fid = ? and fbatchno = ? and fstatus in (?, ?)",
				new Object[] { DepreStatusEnum2.DOING.name(), instanceId, logId, batchNo, DepreStatusEnum2.INIT.name(),
						(onlyInit ? DepreStatusEnum2.INIT : DepreStatusEnum2.DOING).name() });
	}

	/**
	 * The head is marked FAI only when failHead is true, and the null error log then clears the
	 * head's ferrorlog. The entries are not touched a second time because withEntries is false.
	 */
	public static void updateDisDepreLog4SubTask(FaDisDepreLogEntryUpdatePo po, boolean failHead) {
		DB.update(ROUTE, "update t_fa_disdepre_logentry set fstatus = ?, fcardcount = ?, ferrorlog = ? where fid = ? and fbatchno = ?",
				new Object[] { po.getStatus().name(), po.getCardCount(), po.getErrorLog(), po.getLogId(), po.getBatchNo() });
		updateDisDepreLog4BillHead(po.getLogId(), DepreStatusEnum2.FAI, null, false, failHead);
	}

	/**
	 * True while any batch of the log has not finished.
	 */
	public static boolean haveInitOrDoingTask(long logId) {
		return countEntries(logId, DepreStatusEnum2.INIT, DepreStatusEnum2.DOING) > 0;
	}

	public static boolean haveFailedTask(long logId) {
		return countEntries(logId, DepreStatusEnum2.FAI, DepreStatusEnum2.FAI) > 0;
	}

	/**
	 * Takes two statuses so one SQL shape serves both callers; haveFailedTask passes FAI twice to
	 * test a single status.
	 */
	private static long countEntries(long logId, DepreStatusEnum2 status, DepreStatusEnum2 otherStatus) {
		try (DataSet ds = DB.queryDataSet("FaDisDepreLogUtils_countEntries", ROUTE,
				"select count(*) cnt from t_fa_disdepre_logentry where fid = ? and fstatus in (?, ?)",
				new Object[] { logId, status.name(), otherStatus.name() })) {
			// count(*) returns exactly one row, so a log without entries gives 0 here instead of
			// an empty iterator.
			return ds.iterator().next().getLong("cnt");
		}
	}

	/**
	 * Works as a compare-and-set from "0" to "1": only the first caller gets 1, and every later
	 * call gets 0.
	 */
	public static int updateDisDepreLog4SubStatus(long logId) {
		return DB.update(ROUTE, "update t_fa_disdepre_log set fsubstatus = ? where fid = ? and fsubstatus = ?", new Object[] { "1", logId, "0" });
	}

	/**
	 * Sets one status on every entry of the log and/or on the head. Writing the head also
	 * overwrites its error log, so a null errorLog clears it.
	 */
	public static void updateDisDepreLog4BillHead(long logId, DepreStatusEnum2 status, String errorLog, boolean withEntries, boolean withHead) {
		if (withEntries) {
			DB.update(ROUTE, "update t_fa_disdepre_logentry set fstatus = ? where fid = ?", new Object[] { status.name(), logId });
		}
		if (withHead) {
			DB.update(ROUTE, "update t_fa_disdepre_log set fstatus = ?, ferrorlog = ? where fid = ?", new Object[] { status.name(), errorLog, logId });
		}
	}

	/**
	 * Marks the log failed and stores the full stack trace as its error text.
	 */
	public static void updateDisDepreLog4BillHeadOnError(long logId, Throwable e, boolean withEntries, boolean withHead) {
		updateDisDepreLog4BillHead(logId, DepreStatusEnum2.FAI, ThrowableHelper.toString(e), withEntries, withHead);
	}
}
