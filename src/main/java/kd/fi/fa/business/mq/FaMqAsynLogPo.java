/*
 * Collects fa_mq_asynlog fields by name for FaDepreSplitLogUtils. The four-id constructor fills a
 * new row's book keys; the id constructor targets an existing row for updateMqAsynLog. The setters
 * add or replace single fields, and a null value is passed over on update.
 */
package kd.fi.fa.business.mq;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FaMqAsynLogPo {

	private final Map<String, Object> values = new HashMap<>();

	public FaMqAsynLogPo(Long org, Long depreuse, Long period, String type) {
		values.put("org", org);
		values.put("depreuse", depreuse);
		values.put("period", period);
		values.put("type", type);
	}

	public FaMqAsynLogPo(Long id, String status, String remark, String detailResult) {
		values.put("id", id);
		values.put("status", status);
		values.put("remark", remark);
		values.put("detailresult", detailResult);
	}

	public void setFromType(String fromType) {
		values.put("fromtype", fromType);
	}

	public void setStatus(String status) {
		values.put("status", status);
	}

	public void setEndtime(Date endtime) {
		values.put("endtime", endtime);
	}

	public void setRemark(String remark) {
		values.put("remark", remark);
	}

	/** The fields of the log row (fa_mq_asynlog) that this po gives, by name. */
	public Map<String, Object> getValues() {
		return values;
	}
}
