/*
 * Computes the month's depreciation of an asset book's fin cards.
 */
package kd.fi.fa.business.depreciation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DepreBook {

	/**
	 * Only its org_id and depreuse_id are read; they keep depreFinCards from touching cards
	 * outside this book.
	 */
	private final DynamicObject book;
	/**
	 * Real card ids that get zero depreciation when depreFinCards is called with useNoEnterWk
	 * true; it must be set before such a call, because the field starts as null.
	 */
	private Set<Long> noEnterWkRealSet;

	public DepreBook(DynamicObject book) {
		this.book = book;
	}

	public void setNoEnterWkRealSet(Set<Long> noEnterWkRealSet) {
		this.noEnterWkRealSet = noEnterWkRealSet;
	}

	/**
	 * Monthly depreciation is (original - residual - depreciation to date) / (planned -
	 * depreciated months), rounded to 2 places, down or half-up. For example, (12000 - 600 - 1000)
	 * / 50 gives 208.00. Cards with no month left get 0. Cards are saved in one call only when
	 * save is true.
	 */
	public void depreFinCards(Set<Long> finCardIds, boolean useNoEnterWk, boolean save, boolean roundDown) {
		List<DynamicObject> finCards = new ArrayList<>(finCardIds.size());
		// Ids outside the book's org and depreuse match no row and are left unchanged.
		for (DynamicObject row : QueryServiceHelper.query("fa_card_fin", "id", new QFilter[] { new QFilter("id", "in", finCardIds),
				new QFilter("org", "=", book.getLong("org_id")), new QFilter("depreuse", "=", book.getLong("depreuse_id")) })) {
			DynamicObject finCard = BusinessDataServiceHelper.loadSingle(row.get("id"), "fa_card_fin");
			BigDecimal monthsLeft = finCard.getBigDecimal("preusingamount").subtract(finCard.getBigDecimal("depredamount"));
			BigDecimal monthDepre = BigDecimal.ZERO;
			if (monthsLeft.signum() > 0 && !(useNoEnterWk && noEnterWkRealSet.contains(finCard.getLong("realcard_id")))) {
				monthDepre = finCard.getBigDecimal("originalval").subtract(finCard.getBigDecimal("preresidualval"))
						.subtract(finCard.getBigDecimal("accumdepre")).divide(monthsLeft, 2, roundDown ? RoundingMode.DOWN : RoundingMode.HALF_UP);
			}
			finCard.set("monthdepre", monthDepre);
			finCards.add(finCard);
		}
		if (save) {
			SaveServiceHelper.save(finCards.toArray(new DynamicObject[0]));
		}
	}
}
