/*
 * Tests the amortised cost report, reached through the service factory, against lease data from
 * writeLeaseData, whose query map each test uses or alters. One test checks a contract's period
 * figures, sums and overdue rent, and the terminated contract. The others check that a missing
 * periodId or a contract cap from fa_billparam raises KDBizException.
 */
package kd.fi.fa.mservice.lease;

import static kd.fi.fa.mservice.example.FaServiceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.fa.service.*;

class FaAmortisedCostReportServiceImplTest {

	private static final FaAmortisedCostReportService SERVICE = (FaAmortisedCostReportService) FaServiceFactory
			.getService("FaAmortisedCostReportService");

	/**
	 * Keys the rows by contract number in a TreeMap, so keys come out sorted; a repeated number
	 * would keep only its last row.
	 */
	private static Map<Object, Map<String, Object>> byNumber(Map<String, Object> query) {
		Map<Object, Map<String, Object>> rows = new TreeMap<>();
		SERVICE.queryFaAmortisedCostReport(query).forEach(row -> rows.put(row.get("leaseContractNumber"), row));
		return rows;
	}

	@Test
	void reportGivesThePeriodsFiguresTheSumsAndTheOverdueRent() {
		Map<String, Object> query = writeLeaseData();
		Map<Object, Map<String, Object>> rows = byNumber(query);

		// LC-3 is absent here and appears only once terminations are included.
		assertEquals("[LC-1, LC-2]", rows.keySet().toString());
		Map<String, Object> row = rows.get("LC-1");
		assertEquals("1000 35 4000 3000 170 120 600 1000", row.get("rent") + " " + row.get("interest") + " " + row.get("rptaccumrent") + " "
				+ row.get("rptaddupyearrent") + " " + row.get("rptaccuminterest") + " " + row.get("rptaddupyearinterest") + " " + row.get("1-30")
				+ " " + row.get("31-"));
		DynamicObject contract = BusinessDataServiceHelper.loadSingle(row.get("leaseContractId"), "fa_lease_contract");
		// The row's assetcat must equal the contract's asset category id.
		assertEquals(contract.get("assetcat.id"), row.get("assetcat"));

		query.put("includeTermination", true);
		row = byNumber(query).get("LC-3");
		assertEquals("true 0 300", row.get("isTermination") + " " + row.get("endleaseliab") + " " + row.get("monthdepre"));
	}

	@Test
	void aMissingPeriodIdIsRefused() {
		Map<String, Object> query = writeLeaseData();
		query.remove("periodId");
		assertThrows(KDBizException.class, () -> SERVICE.queryFaAmortisedCostReport(query));
	}

	@Test
	void moreContractsThanTheBillParamAllowsAreRefused() {
		// Caps the report at one contract, fewer than the lease data holds, so the query has to
		// fail.
		DynamicObject cap = save("fa_billparam", "formid", "fa_amortised_cost_report", "key", "fa_amortised_cost_maxcontract", "value", "1");
		try {
			assertThrows(KDBizException.class, () -> SERVICE.queryFaAmortisedCostReport(writeLeaseData()));
		} finally {
			// Deleted in finally because the store behind the service helpers is static and shared
			// by all tests, so a leftover cap would fail the other reports.
			DeleteServiceHelper.delete(cap.getDynamicObjectType(), new Object[] { cap.getPkValue() });
		}
	}
}
