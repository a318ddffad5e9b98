/*
 * Checks that an update through the integration handler replaces both the stored real card and its
 * department entries, leaving one card with one entry row.
 */
package kd.fi.fa.mservice.isc.handler;

import static kd.fi.fa.mservice.example.FaServiceExample.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;

class FaCardRealTargetDataHandlerTest {

	@Test
	void updateReplacesTheStoredCardAndItsEntryRows() {
		assertEquals("SAVE 9001", saveRealCard(9001L, null, 60, 40).toString());
		saveRealCard(9001L, "UPDATE", 100);

		assertEquals("[{deptentry=[{dept=600, ratio=100}], id=9001}]",
				rows("fa_card_real", "id,deptentry", new QFilter("id", "=", 9001L)));
	}
}
