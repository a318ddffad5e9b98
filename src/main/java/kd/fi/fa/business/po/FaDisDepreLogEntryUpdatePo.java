/*
 * The new state of one batch's log entry, keyed by log id and batch number: a status and a card
 * count fixed at construction, and an error log set afterwards.
 */
package kd.fi.fa.business.po;

import kd.fi.fa.business.depretask.DepreStatusEnum2;

public class FaDisDepreLogEntryUpdatePo {

	private final long logId;
	private final int batchNo;
	private final DepreStatusEnum2 status;
	private final int cardCount;
	/**
	 * The one mutable field; it stays null until setErrorLog is called.
	 */
	private String errorLog;

	public FaDisDepreLogEntryUpdatePo(long logId, int batchNo, DepreStatusEnum2 status, int cardCount) {
		this.logId = logId;
		this.batchNo = batchNo;
		this.status = status;
		this.cardCount = cardCount;
	}

	public long getLogId() {
		return logId;
	}

	public int getBatchNo() {
		return batchNo;
	}

	public DepreStatusEnum2 getStatus() {
		return status;
	}

	public int getCardCount() {
		return cardCount;
	}

	public String getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(String errorLog) {
		this.errorLog = errorLog;
	}
}
