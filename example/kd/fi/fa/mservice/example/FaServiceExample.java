/*
 * Plays the host platform: writes each job's input into the stand-in's store and database, calls the
 * job as the platform does and prints what came back and what was stored.
 */
package kd.fi.fa.mservice.example;

import java.time.*;
import java.util.*;
import java.util.stream.*;

import kd.bos.algo.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.*;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fa.business.po.*;
import kd.fi.fa.mservice.fa.*;
import kd.fi.fa.mservice.isc.handler.FaCardRealTargetDataHandler;
import kd.fi.fa.mservice.upgrade.*;
import kd.fi.fa.service.*;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.server.ConnectorContext;

public class FaServiceExample {

	/**
	 * Route of the asset database that writeDisDepreRun and disDepreLog read and write with plain
	 * SQL.
	 */
	private static final DBRoute ROUTE = DBRoute.of("fa");
	/**
	 * Shared counter for made-up ids: writeCards takes real card ids from it, writeDisDepreRun a
	 * log id and writeContract a masterid, so ids drawn in one run never repeat.
	 */
	private static long nextId = 1L;

	/**
	 * Each scenario calls writeBook, which saves a new bos_org, so byOrg(book) prints only the
	 * rows that scenario wrote.
	 */
	public static void main(String[] args) {
		System.out.println("A real card saved, then UPDATEd:");
		// Concatenation runs left to right, so card 99 is first saved with departments 560 (60%)
		// and 540 (40%), then UPDATEd to the single department 600 (100%).
		System.out.println("  " + saveRealCard(99L, null, 60, 40) + ", " + saveRealCard(99L, "UPDATE", 100));
		print("fa_card_real", "id,deptentry", new QFilter("id", "=", 99L));

		System.out.println("Upgrade by name of two fin cards, the second with a capitdate:");
		DynamicObject book = writeBook();
		writeCards(book, 10);
		// The extra pair is appended after the defaults in writeCards, so this card alone already
		// holds a capitdate before the upgrade runs.
		writeCards(book, 10, "capitdate", date("2025-06-30"));
		new DefaultDataUpgradeService().upgrade("FinCardManageSplitUpService");
		print("fa_card_fin", "id,realcard.realaccountdate,capitdate", byOrg(book));

		System.out.println("Capitdate upgrade:");
		book = writeBook();
		writeCards(book, 10);
		new FinCardManageSplitUpService().upgrade();
		print("fa_card_fin", "id,realcard.realaccountdate,capitdate", byOrg(book));

		System.out.println("Book refresh:");
		book = writeBook();
		// Both cards' real cards split 60/40 across departments 560 and 540, and each card gets a
		// status A BILL change record in the book's current period.
		writeChgRecords(book, writeCards(book, 10, "monthdepre", 100.01), writeCards(book, 10, "monthdepre", 50));
		new FaDepreBookConsumer().onMessage(bookMessage(book), "book-1", false, new PrintingAcker());
		print("fa_mq_asynlog", "status,remark,starttime,endtime", byOrg(book));
		print("fa_depre_split", "realcard,dept,amount,status", byOrg(book));

		System.out.println("A depreciation run of two batches, the last card with no month left:");
		book = writeBook();
		// With 60 planned months the first two cards have 50 left, giving (12000 - 600 - 1000) /
		// 50 = 208.00 a month; the third has 60 - 60 = 0 left and so gets 0.
		DynamicObject[] cards = { writeCards(book, 10), writeCards(book, 10), writeCards(book, 60) };
		PrintingAcker acker = new PrintingAcker();
		// Batch 1 covers the first two cards and batch 2 the third; each message is consumed in
		// order and the log is printed after each one.
		for (DisDepreMessage message : writeDisDepreRun(book, tag(cards[0], cards[1]), tag(cards[2]))) {
			new FaDepreConsumer().onMessage(message, "batch-" + message.getDisBatchNo(), false, acker);
			System.out.println("  " + disDepreLog(message.getDisLogId()));
		}
		print("fa_card_fin", "id,monthdepre", byOrg(book));
		print("fa_depre_split", "realcard,dept,amount,status", byOrg(book));
		// Shows which of the two lock rows that writeDisDepreRun saved on the book are still there
		// after the run.
		System.out.println("  locks: " + locks(book));

		System.out.println("Lease report of 2026-11:");
		Object service = FaServiceFactory.getService("FaAmortisedCostReportService");
		for (Map<String, Object> row : ((FaAmortisedCostReportService) service).queryFaAmortisedCostReport(writeLeaseData())) {
			// A TreeMap sorts the row's keys, so every row prints its columns in the same order.
			System.out.println("  " + new TreeMap<>(row));
		}
	}

	/**
	 * Records each acker call in calls, in order, and prints it, so the consumers' ack, deny or
	 * discard decisions show in the output.
	 */
	public static class PrintingAcker implements MessageAcker {
		public final List<String> calls = new ArrayList<>();

		@Override
		public void ack(String messageId) {
			tell("ack " + messageId);
		}

		@Override
		public void deny(String messageId) {
			tell("deny " + messageId);
		}

		@Override
		public void discard(String messageId) {
			tell("discard " + messageId);
		}

		private void tell(String call) {
			calls.add(call);
			System.out.println("  acker: " + call);
		}
	}

	/**
	 * Midnight of the given ISO date (yyyy-MM-dd) in the system default zone; toLocalDate in the
	 * report helper reads dates back in the same zone.
	 */
	public static Date date(String text) {
		return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Reads the arguments as alternating key and value; a later duplicate key replaces the earlier
	 * one, an odd count throws ArrayIndexOutOfBoundsException and a non-String key throws
	 * ClassCastException.
	 */
	public static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Sets the fields in HashMap order, so the order they are set in is not the order given, then
	 * saves the one object and returns it.
	 */
	public static DynamicObject save(String entity, Object... fieldValues) {
		DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
		map(fieldValues).forEach(obj::set);
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}

	public static QFilter byOrg(DynamicObject book) {
		return new QFilter("org", "=", book.getLong("org_id"));
	}

	public static String rows(String entity, String fields, QFilter filter) {
		return QueryServiceHelper.query(entity, fields, new QFilter[] { filter }).toString();
	}

	public static String locks(DynamicObject book) {
		return rows("fa_pc_lock_n", "usepurpose", new QFilter("lockeddatamasterid", "=", book.get("id")));
	}

	private static void print(String entity, String fields, QFilter filter) {
		System.out.println("  " + entity + ": " + rows(entity, fields, filter));
	}

	/**
	 * Each ratio becomes a department entry whose dept id is 500 plus the ratio, e.g. 60 gives
	 * dept 560 at 60%. A null operation is passed through under "#OPERATION" as a plain save.
	 * Every real card gets account date 2026-01-15.
	 */
	public static Response saveRealCard(long id, String operation, int... ratios) {
		ArrayList<Map<String, Object>> deptEntry = Arrays.stream(ratios).mapToObj(ratio -> map("dept", 500L + ratio, "ratio", ratio))
				.collect(Collectors.toCollection(ArrayList::new));
		return new FaCardRealTargetDataHandler().exec(new ConnectorContext(),
				map("id", id, "realaccountdate", date("2026-01-15"), "#OPERATION", operation, "deptentry", deptEntry), null, "example");
	}

	/**
	 * Each call saves a new org, depreciation use and current period ending 2026-11-30, so no two
	 * books share any of them.
	 */
	public static DynamicObject writeBook() {
		return save("fa_assetbook", "org", save("bos_org"), "depreuse", save("fa_depreuse"), "curperiod", save("bd_period", "enddate", date("2026-11-30")));
	}

	/**
	 * Every fin card gets the same values: original 12000, residual 600, depreciation to date 1000
	 * and 60 planned months, of which depredMonths are done. fieldValues follow these in the list,
	 * so a repeated name overrides its default.
	 */
	public static DynamicObject writeCards(DynamicObject book, int depredMonths, Object... fieldValues) {
		long realCardId = nextId++;
		saveRealCard(realCardId, null, 60, 40);
		return save("fa_card_fin", Stream.concat(Stream.of("realcard", BusinessDataServiceHelper.loadSingle(realCardId, "fa_card_real"),
				"org", book.get("org"), "depreuse", book.get("depreuse"), "originalval", 12000, "preresidualval", 600, "accumdepre", 1000,
				"preusingamount", 60, "depredamount", depredMonths), Stream.of(fieldValues)).toArray());
	}

	public static void writeChgRecords(DynamicObject book, DynamicObject... finCards) {
		for (DynamicObject finCard : finCards) {
			save("fa_chg_record", "org", book.get("org"), "depreuse", book.get("depreuse"), "period", book.get("curperiod"), "type", "BILL",
					"realcard", finCard.get("realcard"), "status", "A");
		}
	}

	/**
	 * The book's org, depreuse and current period ids with type BILL, the keys that the book
	 * refresh message is built from here.
	 */
	public static Map<String, Object> bookMessage(DynamicObject book) {
		return map("org", book.getLong("org_id"), "depreuse", book.getLong("depreuse_id"), "period", book.getLong("curperiod_id"), "type", "BILL");
	}

	/**
	 * Two comma lists joined by ";", real card ids first and then fin card ids: cards with real
	 * cards 5 and 6 and ids 20 and 21 give "5,6;20,21".
	 */
	public static String tag(DynamicObject... finCards) {
		return Stream.of("realcard_id", "id").map(id -> Arrays.stream(finCards).map(f -> f.getString(id)).collect(Collectors.joining(",")))
				.collect(Collectors.joining(";"));
	}

	/**
	 * Writes one run log row in DOING and, for each tag, a log entry in INIT and a task row,
	 * numbering batches from 1 in tag order. It then saves the default and depresplit lock rows on
	 * the book. The messages come back in batch order.
	 */
	public static List<DisDepreMessage> writeDisDepreRun(DynamicObject book, String... tags) {
		long logId = nextId++;
		DB.update(ROUTE, "insert into t_fa_disdepre_log (fid, fstatus) values (?, ?)", new Object[] { logId, "DOING" });
		List<DisDepreMessage> messages = new ArrayList<>();
		for (int batchNo = 1; batchNo <= tags.length; batchNo++) {
			DB.update(ROUTE, "insert into t_fa_disdepre_logentry (fid, fbatchno, fstatus) values (?, ?, ?)", new Object[] { logId, batchNo, "INIT" });
			DB.update(ROUTE, "insert into t_fa_disdepre_task values (?, ?, ?)", new Object[] { logId, batchNo, tags[batchNo - 1] });
			// Each batch gets its own cache: an empty real card set, enabledisdepre false and
			// needLock true.
			messages.add(new DisDepreMessage(logId, batchNo, book.getLong("id"), new DisDepreCache(new HashSet<>(), false, true)));
		}
		// These are the values of PcUsePurpose.DEFAULT and DEPRESPLIT, both held under
		// fa_new_depre.
		for (String purpose : new String[] { "default", "depresplit" }) {
			save("fa_pc_lock_n", "lockeddatamasterid", book.get("id"), "lockedentityname", "fa_assetbook", "usepurpose", purpose,
					"holdlockentityname", "fa_new_depre");
		}
		return messages;
	}

	/** The run's head status, then each batch's status, card count and error start. */
	public static String disDepreLog(long logId) {
		// The same single parameter serves both queries; the error log is cut to its first 44
		// characters.
		Object[] params = { logId };
		try (DataSet head = DB.queryDataSet("example", ROUTE, "select fstatus from t_fa_disdepre_log where fid = ?", params);
				DataSet entries = DB.queryDataSet("example", ROUTE,
						"select fbatchno, fstatus, fcardcount, left(ferrorlog, 44) ferror from t_fa_disdepre_logentry where fid = ? order by fbatchno", params)) {
			return head + " " + entries;
		}
	}

	/**
	 * Saves two orgs, four periods ending 2025-12-31 to 2026-11-30, three contracts and their cost
	 * detail rows, then returns a report query for the last period over both orgs. It sets no
	 * includeTermination or includeExpiration, which FaAmortisedCostParam then reads as false.
	 */
	public static Map<String, Object> writeLeaseData() {
		DynamicObject[] orgs = { save("bos_org"), save("bos_org") };
		DynamicObject[] periods = Stream.of("2025-12-31", "2026-09-30", "2026-10-31", "2026-11-30").map(d -> save("bd_period", "enddate", date(d)))
				.toArray(DynamicObject[]::new);
		// plan rent of 1000 less what is paid: LC-1 600 20 days overdue, 1000 61 days, 1000 not due; LC-2 750 46 days
		DynamicObject[] contracts = { writeContract(orgs[0], "LC-1", "2025-12-01", null, "2026-11-10", 400, "2026-09-30", 0, "2026-12-31", 0),
				writeContract(orgs[1], "LC-2", "2026-09-01", null, "2026-10-15", 250), writeContract(orgs[0], "LC-3", "2026-09-01", periods[2]) };
		// The first period (2025-12) gets a row for LC-1 only, and each later period gets rows for
		// all three contracts. For example, LC-2 (c = 1) in 2026-11 (p = 3) has rent 750, interest
		// 35 and ending liability 8735.
		for (int p = 0; p < periods.length; p++) {
			for (int c = p == 0 ? 0 : 2; c >= 0; c--) {
				save("fa_lease_costdetail", "leasecontract", contracts[c], "period", periods[p], "rent", 1000 - 250 * c, "interest", 50 - 5 * p,
						"endleaseliab", 9000 - 250 * c - 5 * p, "monthdepre", 300);
			}
		}
		return map("orgIds", Arrays.asList(orgs[0].getPkValue(), orgs[1].getPkValue()), "periodId", periods[3].getPkValue(), "overdueRange",
				Arrays.asList("1-30", "31-"), "otherContractFields", Arrays.asList("assetcat"));
	}

	/**
	 * planDatePaids holds pairs of plan date text and paid amount, and every plan's rent is 1000.
	 * The contract and its plan rows are saved once, together, at the end.
	 */
	private static DynamicObject writeContract(DynamicObject org, String number, String initConfirmDate, DynamicObject terminationPeriod,
			Object... planDatePaids) {
		DynamicObject contract = save("fa_lease_contract", "masterid", nextId++, "number", number, "org", org, "assetcat", save("fa_assetcategory"),
				"initconfirmdate", date(initConfirmDate), "leaseenddate", date("2028-12-31"), "terminationperiod", terminationPeriod);
		for (int i = 0; i < planDatePaids.length; i += 2) {
			DynamicObject plan = contract.getDynamicObjectCollection("payplanentry").addNew();
			plan.set("plandate", date((String) planDatePaids[i]));
			plan.set("rent", 1000);
			plan.set("paidamount", planDatePaids[i + 1]);
		}
		SaveServiceHelper.save(new DynamicObject[] { contract });
		return contract;
	}
}
