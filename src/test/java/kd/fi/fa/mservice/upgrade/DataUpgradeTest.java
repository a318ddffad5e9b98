/*
 * Checks the financial card upgrade, run by name through DefaultDataUpgradeService and directly.
 * It fills capitdate only on cards without one, taking the real card's account date. An unknown
 * service name raises KDBizException.
 */
package kd.fi.fa.mservice.upgrade;

import static kd.fi.fa.mservice.example.FaServiceExample.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

class DataUpgradeTest {

	@Test
	void finCardUpgradeByNameFillsOnlyMissingCapitDates() {
		DynamicObject book = writeBook();
		writeCards(book, 10);
		// This card already has a capitdate, which the upgrade must keep.
		writeCards(book, 10, "capitdate", date("2025-06-30"));

		new DefaultDataUpgradeService().upgrade("FinCardManageSplitUpService");

		assertEquals("[{capitdate=" + date("2025-06-30") + "}, {capitdate=" + date("2026-01-15") + "}]", rows("fa_card_fin", "capitdate", byOrg(book)));
	}

	@Test
	void finCardUpgradeGivesTheRealCardsAccountDate() {
		DynamicObject book = writeBook();
		writeCards(book, 10);
		new FinCardManageSplitUpService().upgrade();
		assertEquals("[{capitdate=" + date("2026-01-15") + "}]", rows("fa_card_fin", "capitdate", byOrg(book)));
	}

	@Test
	void anUnknownServiceNameIsRefused() {
		assertThrows(KDBizException.class, () -> new DefaultDataUpgradeService().upgrade("NoSuchUpgradeService"));
	}
}
