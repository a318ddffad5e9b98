/*
 * Gives fin cards their capitalisation date: the account date of the card's real card.
 */
package kd.fi.fa.business.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FinCardCapitDateUpgradeService {

	/**
	 * With overwrite false only cards with no capitdate change, so a card holding 2025-06-30 keeps
	 * it; with true every card gets its real card's account date, e.g. 2026-01-15. All cards are
	 * saved in one call at the end.
	 */
	public void upgrade(boolean overwrite) {
		QFilter[] filters = overwrite ? new QFilter[0] : new QFilter[] { new QFilter("capitdate", "=", null) };
		List<DynamicObject> finCards = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query("fa_card_fin", "id", filters)) {
			DynamicObject finCard = BusinessDataServiceHelper.loadSingle(row.get("id"), "fa_card_fin");
			finCard.set("capitdate", finCard.get("realcard.realaccountdate"));
			finCards.add(finCard);
		}
		SaveServiceHelper.save(finCards.toArray(new DynamicObject[0]));
	}
}
