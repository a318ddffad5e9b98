/*
 * Reads an asset book's waiting change records (fa_chg_record) and refreshes their depreciation split.
 */
package kd.fi.fa.business.mq.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fa.business.depretask.DepreSplitTask;
import kd.fi.fa.business.enums.SplitMode;
import kd.fi.fa.business.mq.FaMqBusyEnum;

public class FaMqAsynUtils {

	/**
	 * BILL change records of the book, period and depreuse that are still waiting (status A).
	 */
	public static DynamicObject[] getBusyRecords(Long orgId, Long depreuseId, Long periodId) {
		return getCardRecords(orgId, depreuseId, periodId, FaMqBusyEnum.BILL.name());
	}

	/**
	 * Returns only id and realcard; executeRefreshData loads each record in full itself.
	 */
	public static DynamicObject[] getCardRecords(Long orgId, Long depreuseId, Long periodId, String type) {
		QFilter[] filters = new QFilter[] { new QFilter("org", "=", orgId), new QFilter("depreuse", "=", depreuseId),
				new QFilter("period", "=", periodId), new QFilter("type", "=", type), new QFilter("status", "=", "A") };
		return QueryServiceHelper.query("fa_chg_record", "id,realcard", filters).toArray(new DynamicObject[0]);
	}

	/**
	 * Throws before changing anything when the period is not the book's current one. Duplicate
	 * real cards collapse into one split. The records are marked C with the split log id but saved
	 * only after execute and close finish, so a failing split leaves them at A.
	 */
	public static void executeRefreshData(Long orgId, Long depreuseId, Long periodId, String type, DynamicObject[] chgRecords,
			Long splitLogId, DynamicObject assetBook) {
		if (assetBook.getLong("curperiod.id") != periodId) {
			throw new KDBizException("The period is not the current period of the asset book.");
		}
		Set<Long> realCardIds = new HashSet<>(chgRecords.length);
		DynamicObject[] records = new DynamicObject[chgRecords.length];
		for (int i = 0; i < chgRecords.length; i++) {
			realCardIds.add(chgRecords[i].getLong("realcard"));
			records[i] = BusinessDataServiceHelper.loadSingle(chgRecords[i].get("id"), "fa_chg_record");
			records[i].set("status", "C");
			records[i].set("splitlog", splitLogId);
		}
		// lastTakesRest and save are both true, so the split rows add up to each card's month
		// depreciation and are stored before close reads them.
		DepreSplitTask splitTask = new DepreSplitTask(orgId, depreuseId, periodId, true, true, SplitMode.DETAILADDREVERSE);
		splitTask.execute(realCardIds);
		splitTask.close();
		SaveServiceHelper.save(records);
	}
}
