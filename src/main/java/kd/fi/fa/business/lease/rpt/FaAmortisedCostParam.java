/*
 * Wraps the report's query map and its loaded period, reading each option by key with unchecked
 * casts. A list getter returns null when its key is absent; checkParam makes sure orgIds,
 * overdueRange and otherContractFields are present. A flag is true only when its value is
 * Boolean.TRUE, so a missing key or a "true" string reads as false.
 */
package kd.fi.fa.business.lease.rpt;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

@SuppressWarnings("unchecked")
public class FaAmortisedCostParam {

	private final Map<String, Object> queryParam;
	private final DynamicObject queryPeriod;

	public FaAmortisedCostParam(Map<String, Object> queryParam, DynamicObject queryPeriod) {
		this.queryParam = queryParam;
		this.queryPeriod = queryPeriod;
	}

	public List<Object> getOrgIds() {
		return (List<Object>) queryParam.get("orgIds");
	}

	public DynamicObject getQueryPeriod() {
		return queryPeriod;
	}

	public boolean isIncludeTermination() {
		return Boolean.TRUE.equals(queryParam.get("includeTermination"));
	}

	public boolean isIncludeExpiration() {
		return Boolean.TRUE.equals(queryParam.get("includeExpiration"));
	}

	/**
	 * Each entry is "low-high" or "low-" with no upper bound, e.g. "1-30" or "31-"; processRowData
	 * parses it and uses it as a column name.
	 */
	public List<String> getOverdueRange() {
		return (List<String>) queryParam.get("overdueRange");
	}

	public List<String> getOtherContractFields() {
		return (List<String>) queryParam.get("otherContractFields");
	}

	/** The contracts that leaseContractNumbers names, or null when it names none. */
	public QFilter getCommFilter() {
		Object contractNumbers = queryParam.get("leaseContractNumbers");
		return contractNumbers == null ? null : new QFilter("number", "in", contractNumbers);
	}
}
