/*
 * Tests the distributed depreciation consumer on a run written to the H2 log tables, delivering
 * one message per batch. Each test checks the acker calls, the head and entry rows returned by
 * disDepreLog, the card and split amounts, and the locks left on the book.
 */
package kd.fi.fa.mservice.fa;

import static kd.fi.fa.mservice.example.FaServiceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.*;
import kd.fi.fa.business.po.DisDepreMessage;

class FaDepreConsumerTest {

	/**
	 * Message ids are "b" plus the batch number, so each acker call names the batch it answered.
	 * All calls are returned joined in one string.
	 */
	private static String deliver(List<DisDepreMessage> messages) {
		PrintingAcker acker = new PrintingAcker();
		messages.forEach(message -> new FaDepreConsumer().onMessage(message, "b" + message.getDisBatchNo(), false, acker));
		return acker.calls.toString();
	}

	@Test
	void theLastOfThreeBatchesClosesTheRun() {
		DynamicObject book = writeBook();
		// Three batches, the middle one with an empty id string.
		List<DisDepreMessage> messages = writeDisDepreRun(book, tag(writeCards(book, 10)), "", tag(writeCards(book, 60)));
		long logId = messages.get(0).getDisLogId();

		// The first two batches end SUC without any acker call while the head stays DOING, and the
		// empty batch counts 0 cards.
		assertEquals("[]", deliver(messages.subList(0, 2)));
		assertEquals("[{FSTATUS=DOING}] [{FBATCHNO=1, FCARDCOUNT=1, FERROR=null, FSTATUS=SUC}, {FBATCHNO=2, FCARDCOUNT=0, FERROR=null, FSTATUS=SUC}, {FBATCHNO=3, FCARDCOUNT=null, FERROR=null, FSTATUS=INIT}]", disDepreLog(logId));
		// Once the last unfinished batch ends, it acks and the head turns SUC.
		assertEquals("[ack b3]", deliver(messages.subList(2, 3)));
		assertEquals("[{FSTATUS=SUC}] [{FBATCHNO=1, FCARDCOUNT=1, FERROR=null, FSTATUS=SUC}, {FBATCHNO=2, FCARDCOUNT=0, FERROR=null, FSTATUS=SUC}, {FBATCHNO=3, FCARDCOUNT=1, FERROR=null, FSTATUS=SUC}]", disDepreLog(logId));
		assertEquals("[{monthdepre=208.00}, {monthdepre=0}]", rows("fa_card_fin", "monthdepre", byOrg(book)));
		// A 60/40 split of each card: 208.00 × 0.6 = 124.80 and 208.00 × 0.4 = 83.20, while the
		// zero card gives two 0.00 rows.
		assertEquals("[{amount=124.80, status=C}, {amount=83.20, status=C}, {amount=0.00, status=C}, {amount=0.00, status=C}]",
				rows("fa_depre_split", "amount,status", byOrg(book)));
		assertEquals("[]", locks(book));
	}

	@Test
	void aNonNumericIdFailsTheRunAndTheFinalizerReleasesTheLocks() {
		DynamicObject book = writeBook();
		// The id x in "x;1" cannot be parsed as a number, so batch 1 fails.
		List<DisDepreMessage> messages = writeDisDepreRun(book, "x;1", tag(writeCards(book, 10)));

		// Nothing is acked. Batch 1 keeps the NumberFormatException with 0 cards, batch 2 still
		// succeeds, the head ends FAI and no lock remains.
		assertEquals("[]", deliver(messages));
		assertEquals("[{FSTATUS=FAI}] [{FBATCHNO=1, FCARDCOUNT=0, FERROR=FaDepreError:java.lang.NumberFormatException, FSTATUS=FAI}, "
				+ "{FBATCHNO=2, FCARDCOUNT=1, FERROR=null, FSTATUS=SUC}]", disDepreLog(messages.get(0).getDisLogId()));
		assertEquals("[]", locks(book));
	}

	@Test
	void aBatchClaimedElsewhereIsLeftAlone() {
		DynamicObject book = writeBook();
		List<DisDepreMessage> messages = writeDisDepreRun(book, tag(writeCards(book, 10)));
		long logId = messages.get(0).getDisLogId();
		// Marks every entry DOING, as if another instance had already claimed it.
		DB.update(DBRoute.of("fa"), "update t_fa_disdepre_logentry set fstatus = ? where fid = ?", new Object[] { "DOING", logId });

		assertEquals("[]", deliver(messages));
		// The entry keeps DOING with no card count, and the card's monthdepre is never written.
		assertEquals("[{FSTATUS=DOING}] [{FBATCHNO=1, FCARDCOUNT=null, FERROR=null, FSTATUS=DOING}]", disDepreLog(logId));
		assertEquals("[{monthdepre=null}]", rows("fa_card_fin", "monthdepre", byOrg(book)));
	}
}
