/*
 * Tests the depreciation book consumer against the in-memory store. Each test writes a book and,
 * where needed, cards, change records, a stored split or a foreign lock. It then delivers one
 * message and checks the acker call and the fa_mq_asynlog row left for the book's org.
 */
package kd.fi.fa.mservice.fa;

import static kd.fi.fa.mservice.example.FaServiceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class FaDepreBookConsumerTest {

	/**
	 * Asserts exactly one acker call of the named kind for message id "m". It then reads the first
	 * log row of the book's org, so each test must leave only one such row.
	 */
	private static DynamicObject deliver(DynamicObject book, Map<String, Object> message, String call) {
		PrintingAcker acker = new PrintingAcker();
		new FaDepreBookConsumer().onMessage(message, "m", false, acker);
		assertEquals("[" + call + " m]", acker.calls.toString());
		return QueryServiceHelper.query("fa_mq_asynlog", "id,status,remark,detailresult,endtime", new QFilter[] { byOrg(book) }).get(0);
	}

	@Test
	void refreshReplacesTheSplitOfTheRecordsCards() {
		DynamicObject book = writeBook();
		DynamicObject finCard = writeCards(book, 10, "monthdepre", 100.01);
		writeChgRecords(book, finCard);
		// A split already stored for the same org, depreciation use, period and real card, which
		// the refresh has to replace.
		save("fa_depre_split", "org", book.get("org"), "depreuse", book.get("depreuse"), "period", book.get("curperiod"), "realcard",
				finCard.get("realcard"), "status", "C");

		DynamicObject log = deliver(book, bookMessage(book), "ack");

		assertEquals("S", log.get("status"));
		assertNotNull(log.get("endtime"));
		// 60.01 + 40.00 = 100.01, the card's monthdepre. Only these two rows remain, so the split
		// saved before delivery was replaced.
		assertEquals("[{amount=60.01, status=C}, {amount=40.00, status=C}]",
				rows("fa_depre_split", "amount,status", byOrg(book)));
		// The change record now points at the log row through splitlog.
		assertEquals("[{splitlog=" + log.get("id") + ", status=C}]",
				rows("fa_chg_record", "status,splitlog", byOrg(book)));
	}

	@Test
	void noWaitingRecordsLeaveASuccessRowWithTheRemark() {
		DynamicObject book = writeBook();
		DynamicObject log = deliver(book, bookMessage(book), "ack");
		// The remark is the consumer's message for a book with nothing waiting to refresh, and the
		// run still counts as success.
		assertEquals("S 不存在需要后台刷新的数据。", log.get("status") + " " + log.get("remark"));
	}

	@Test
	void aPeriodThatIsNotTheBooksCurrentOneIsDiscarded() {
		DynamicObject book = writeBook();
		writeChgRecords(book, writeCards(book, 10, "monthdepre", 50));
		Map<String, Object> message = bookMessage(book);
		// The message was built before this change, so it carries a period that is no longer the
		// book's current one.
		book.set("curperiod", save("bd_period"));
		SaveServiceHelper.save(new DynamicObject[] { book });

		// A stale period is answered with discard, not deny.
		DynamicObject log = deliver(book, message, "discard");

		// The detail begins with the consumer's error prefix and the KDBizException class name.
		assertTrue(log.getString("detailresult").startsWith("FaSplitonMessageError:kd.bos.exception.KDBizException"));
		assertEquals("F", log.get("status"));
	}

	@Test
	void aSplitLockHeldByAnotherEntityTimesOutAndIsDenied() {
		DynamicObject book = writeBook();
		writeChgRecords(book, writeCards(book, 10, "monthdepre", 50));
		// A lock on this book for the depresplit purpose, held by another entity, so the consumer
		// cannot take it.
		save("fa_pc_lock_n", "lockeddatamasterid", book.get("id"), "lockedentityname", "fa_assetbook", "usepurpose", "depresplit",
				"holdlockentityname", "fa_other");

		DynamicObject log = deliver(book, bookMessage(book), "deny");

		// The remark reports a 30-second wait timeout, and the failed lock gives deny instead of
		// discard.
		assertEquals("F 等待30秒超时。", log.get("status") + " " + log.get("remark"));
	}
}
