/*
 * One batch of a depreciation run: the log id and batch number match the t_fa_disdepre_logentry
 * and t_fa_disdepre_task rows the example writes, along with the asset book id and the batch's
 * cache.
 */
package kd.fi.fa.business.po;

public class DisDepreMessage {

	private final long disLogId;
	private final int disBatchNo;
	private final long assetBookId;
	private final DisDepreCache cache;

	public DisDepreMessage(long disLogId, int disBatchNo, long assetBookId, DisDepreCache cache) {
		this.disLogId = disLogId;
		this.disBatchNo = disBatchNo;
		this.assetBookId = assetBookId;
		this.cache = cache;
	}

	public long getDisLogId() {
		return disLogId;
	}

	public int getDisBatchNo() {
		return disBatchNo;
	}

	public long getAssetBookId() {
		return assetBookId;
	}

	public DisDepreCache getCache() {
		return cache;
	}
}
