/*
 * Writes the queued refresh log (fa_mq_asynlog).
 */
package kd.fi.fa.business.mq.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fa.business.mq.FaMqAsynLogPo;

public class FaDepreSplitLogUtils {

	/**
	 * The po's values are set after the defaults, so a status in the po replaces "R". Returns the
	 * key the save gave the new row.
	 */
	public static Long insertMqAsynLog(FaMqAsynLogPo po) {
		DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fa_mq_asynlog");
		log.set("status", "R");
		log.set("starttime", new Date());
		po.getValues().forEach(log::set);
		SaveServiceHelper.save(new DynamicObject[] { log });
		return (Long) log.getPkValue();
	}

	/** Writes the po's fields that are not null on its row. */
	public static void updateMqAsynLog(FaMqAsynLogPo po, boolean end) {
		// Needs a po made with the id constructor, since the row is loaded by its "id" value.
		DynamicObject log = BusinessDataServiceHelper.loadSingle(po.getValues().get("id"), "fa_mq_asynlog");
		po.getValues().forEach((name, value) -> {
			if (value != null) {
				log.set(name, value);
			}
		});
		// Set after the po's values, so the current time replaces any endtime the po carries.
		if (end) {
			log.set("endtime", new Date());
		}
		SaveServiceHelper.save(new DynamicObject[] { log });
	}
}
