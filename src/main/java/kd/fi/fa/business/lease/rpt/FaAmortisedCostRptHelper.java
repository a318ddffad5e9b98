/*
 * The steps of the lease amortised cost report: checking the query, choosing the contracts, reading
 * their cost detail rows (fa_lease_costdetail) and adding the sums and the overdue rent.
 */
package kd.fi.fa.business.lease.rpt;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class FaAmortisedCostRptHelper {

	/**
	 * Liability fields are read only for contracts that are not terminated, and copied into every
	 * report row.
	 */
	private static final String LIAB_FIELDS = "startleaseliab,leaseamountchg,rent,interest,endleaseliab,finterestdays";
	private static final String USE_RIGHT_FIELDS = "startnetamount,monthdepre,endnetamount,addupyeardepre,accumdepre";

	/**
	 * Throws on the first of the four keys that is missing, checked in the order listed, then
	 * loads the period named by periodId.
	 */
	public static FaAmortisedCostParam checkParam(Map<String, Object> queryParam) {
		for (String name : new String[] { "orgIds", "periodId", "overdueRange", "otherContractFields" }) {
			if (queryParam.get(name) == null) {
				throw new KDBizException("The query lacks " + name + ".");
			}
		}
		return new FaAmortisedCostParam(queryParam, BusinessDataServiceHelper.loadSingle(queryParam.get("periodId"), "bd_period"));
	}

	/**
	 * Contracts in the given orgs first confirmed on or before the month end, narrowed further by
	 * commFilter when it is not null.
	 */
	public static DataSet queryLeaseContract(List<Object> orgIds, QFilter commFilter, Date monthEndDate) {
		List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("org", "in", orgIds), new QFilter("initconfirmdate", "<=", monthEndDate)));
		if (commFilter != null) {
			filters.add(commFilter);
		}
		return QueryServiceHelper.queryDataSet("FaAmortisedCostRptHelper_queryLeaseContract", "fa_lease_contract",
				"id,terminationperiod,terminationperiod.enddate,leaseenddate", filters.toArray(new QFilter[0]), null);
	}

	/**
	 * Skips a contract terminated by the month end in an earlier period unless includeTermination
	 * is set, and one whose lease ended before the month end unless includeExpiration is set (&&
	 * binds before ||). A contract terminated in the queried period stays in allContractIds but
	 * leaves contractId4LeaseLiab; querying its own termination period, e.g. 2026-10 for LC-3,
	 * keeps it.
	 */
	public static void filterLeaseContract(Set<Long> allContractIds, Set<Long> contractId4LeaseLiab, Set<Long> contractId4UseRight,
			DataSet leaseContracts, long periodId, boolean includeTermination, Date monthEndDate, boolean includeExpiration) {
		for (Row row : leaseContracts) {
			Long contractId = row.getLong("id");
			boolean terminated = isTerminated(row.getDate("terminationperiod.enddate"), monthEndDate);
			// before is strict, so a lease ending on the month end itself is not yet expired.
			boolean expired = row.getDate("leaseenddate").before(monthEndDate);
			if (terminated && row.getLong("terminationperiod") != periodId && !includeTermination || expired && !includeExpiration) {
				continue;
			}
			allContractIds.add(contractId);
			if (!terminated) {
				contractId4LeaseLiab.add(contractId);
			}
			if (!expired) {
				contractId4UseRight.add(contractId);
			}
		}
	}

	/**
	 * A termination that ends exactly on the month end counts as terminated; a null date means not
	 * terminated.
	 */
	private static boolean isTerminated(Date terminationEndDate, Date monthEndDate) {
		return terminationEndDate != null && !terminationEndDate.after(monthEndDate);
	}

	/**
	 * Runs two queries for the period and unions them. Terminated contracts get the extra,
	 * contract and right-of-use fields; contracts with liability get the liability fields as well.
	 */
	public static DataSet queryCostListData(List<String> extraFields, Set<Long> allContractIds, Set<Long> contractId4LeaseLiab,
			DynamicObject queryPeriod, List<Object> orgIds) {
		List<String> fields = new ArrayList<>(extraFields);
		fields.add("leasecontract," + USE_RIGHT_FIELDS);
		QFilter qfPeriod = new QFilter("period", "=", queryPeriod.getLong("id"));
		QFilter qfOrg = new QFilter("leasecontract.org", "in", orgIds);
		Set<Long> otherContractIds = new HashSet<>(allContractIds);
		otherContractIds.removeAll(contractId4LeaseLiab);
		DataSet others = QueryServiceHelper.queryDataSet("FaAmortisedCostRptHelper_queryCostListData", "fa_lease_costdetail",
				String.join(",", fields), new QFilter[] { new QFilter("leasecontract", "in", otherContractIds), qfPeriod, qfOrg }, null);
		// Added only after the first query is built, so the terminated contracts' query leaves the
		// liability fields out.
		fields.add(LIAB_FIELDS);
		return QueryServiceHelper.queryDataSet("FaAmortisedCostRptHelper_queryCostListData", "fa_lease_costdetail", String.join(",", fields),
				new QFilter[] { new QFilter("leasecontract", "in", contractId4LeaseLiab), qfPeriod, qfOrg }, null).union(others);
	}

	/**
	 * Closes the dataSet whatever happens. It makes one report row per cost detail row and zeroes
	 * each overdue range column so processRowData can add to it. It also collects each contract's
	 * masterid into leaseContractMasterIds, which processRowData then filters on.
	 */
	public static DynamicObjectCollection dataSetToDynamicObjectCollection(DataSet dataSet, FaAmortisedCostParam param,
			Set<Long> leaseContractMasterIds) {
		DynamicObjectCollection collection = new DynamicObjectCollection(new DynamicObjectType("fa_amortised_cost_report"));
		try (DataSet rows = dataSet) {
			for (Row row : rows) {
				DynamicObject leaseContract = BusinessDataServiceHelper.loadSingle(row.getLong("leasecontract"), "fa_lease_contract");
				DynamicObject rowData = collection.addNew();
				rowData.set("q_org", leaseContract.get("org"));
				rowData.set("leasecontract", leaseContract);
				rowData.set("istermination",
						isTerminated(leaseContract.getDate("terminationperiod.enddate"), param.getQueryPeriod().getDate("enddate")));
				for (String field : (LIAB_FIELDS + "," + USE_RIGHT_FIELDS).split(",")) {
					rowData.set(field, row.get(field));
				}
				for (String range : param.getOverdueRange()) {
					rowData.set(range, BigDecimal.ZERO);
				}
				leaseContractMasterIds.add(leaseContract.getLong("masterid"));
			}
		}
		return collection;
	}

	/**
	 * First adds the rent and interest of every cost detail row up to the period's end to each
	 * report row with the same contract masterid. The year sums take only rows in the same
	 * calendar year. For LC-1 in 2026-11 that gives rent 4000 over four rows, of which 3000 fall
	 * in 2026, and interest 50 + 45 + 40 + 35 = 170, of which 120 fall in 2026.
	 */
	public static DynamicObjectCollection processRowData(DynamicObjectCollection collection, List<Long> orgList,
			Set<Long> leaseContractMasterIds, DynamicObject queryPeriod, List<String> overdueRange) {
		LocalDate monthEndDate = toLocalDate(queryPeriod.getDate("enddate"));
		try (DataSet details = QueryServiceHelper.queryDataSet("FaAmortisedCostRptHelper_processRowData", "fa_lease_costdetail",
				"leasecontract.masterid,period.enddate,rent,interest", new QFilter[] { new QFilter("leasecontract.masterid", "in", leaseContractMasterIds),
						new QFilter("leasecontract.org", "in", orgList), new QFilter("period.enddate", "<=", queryPeriod.getDate("enddate")) }, null)) {
			for (Row detail : details) {
				boolean thisYear = toLocalDate(detail.getDate("period.enddate")).getYear() == monthEndDate.getYear();
				for (DynamicObject rowData : collection) {
					if (rowData.getLong("leasecontract.masterid") == detail.getLong("leasecontract.masterid")) {
						add(rowData, "rptaccumrent", detail.getBigDecimal("rent"));
						add(rowData, "rptaccuminterest", detail.getBigDecimal("interest"));
						add(rowData, "rptaddupyearrent", thisYear ? detail.getBigDecimal("rent") : BigDecimal.ZERO);
						add(rowData, "rptaddupyearinterest", thisYear ? detail.getBigDecimal("interest") : BigDecimal.ZERO);
					}
				}
			}
		}
		// Then puts each plan's unpaid rent into every range that contains its days from plan date
		// to month end; a plan due after the month end has negative days.
		for (DynamicObject rowData : collection) {
			for (DynamicObject plan : rowData.getDynamicObject("leasecontract").getDynamicObjectCollection("payplanentry")) {
				long overdueDays = ChronoUnit.DAYS.between(toLocalDate(plan.getDate("plandate")), monthEndDate);
				for (String range : overdueRange) {
					// split drops the trailing empty string, so "31-" gives one bound and is open
					// above, while "1-30" gives two, both inclusive.
					String[] bounds = range.split("-");
					if (overdueDays >= Long.parseLong(bounds[0]) && (bounds.length == 1 || overdueDays <= Long.parseLong(bounds[1]))) {
						add(rowData, range, plan.getBigDecimal("rent").subtract(plan.getBigDecimal("paidamount")));
					}
				}
			}
		}
		return collection;
	}

	/**
	 * The field must already hold a number; the overdue columns are zeroed in
	 * dataSetToDynamicObjectCollection for this.
	 */
	private static void add(DynamicObject rowData, String field, BigDecimal amount) {
		rowData.set(field, rowData.getBigDecimal(field).add(amount));
	}

	private static LocalDate toLocalDate(Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
