/*
 * Runs the amortised cost report query, returning one map of columns per report row.
 */
package kd.fi.fa.service;

import java.util.List;
import java.util.Map;

public interface FaAmortisedCostReportService {

	List<Map<String, Object>> queryFaAmortisedCostReport(Map<String, Object> queryParam);
}
