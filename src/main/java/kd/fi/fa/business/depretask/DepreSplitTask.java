/*
 * Splits fin cards' month depreciation over their real cards' departments: execute adds split rows
 * (status A), close makes them current (C) in place of the real cards' current ones.
 */
package kd.fi.fa.business.depretask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fa.business.enums.SplitMode;

public class DepreSplitTask {

	/**
	 * The three filters are built once and reused by execute and close.
	 */
	private final QFilter qfOrg;
	private final QFilter qfDepreuse;
	private final QFilter qfPeriod;
	/**
	 * Loaded once in the constructor and set on every split row that execute creates.
	 */
	private final DynamicObject period;
	/**
	 * When true, the last department gets what remains after rounding the others, so the split
	 * rows add up to the card's month depreciation exactly.
	 */
	private final boolean lastTakesRest;
	private final boolean save;
	/**
	 * False until set, so execute skips real cards marked disposed.
	 */
	private boolean enabledisdepre;

	public DepreSplitTask(long orgId, long depreuseId, long periodId, boolean lastTakesRest, boolean save, SplitMode mode) {
		this.qfOrg = new QFilter("org", "=", orgId);
		this.qfDepreuse = new QFilter("depreuse", "=", depreuseId);
		this.qfPeriod = new QFilter("period", "=", periodId);
		this.period = BusinessDataServiceHelper.loadSingle(periodId, "bd_period");
		this.lastTakesRest = lastTakesRest;
		this.save = save;
	}

	public void setEnabledisdepre(boolean enabledisdepre) {
		this.enabledisdepre = enabledisdepre;
	}

	/**
	 * Splits each card by department ratio in percent, rounding to 2 places half-up. With 50/50
	 * and 100.01 each share rounds to 50.01, which adds up to 100.02; with lastTakesRest the last
	 * share becomes 100.01 - 50.01 = 50.00. Rows are saved with status A only when save is true.
	 */
	public void execute(Set<Long> realCardIds) {
		List<DynamicObject> splitRows = new ArrayList<>();
		for (Long realCardId : realCardIds) {
			DynamicObject finCard = BusinessDataServiceHelper.loadSingleFromCache("fa_card_fin", "id",
					new QFilter[] { new QFilter("realcard", "=", realCardId), qfOrg, qfDepreuse });
			DynamicObject realCard = finCard.getDynamicObject("realcard");
			if (realCard.getBoolean("disposed") && !enabledisdepre) {
				continue;
			}
			BigDecimal monthDepre = finCard.getBigDecimal("monthdepre");
			BigDecimal rest = monthDepre;
			DynamicObjectCollection deptEntry = realCard.getDynamicObjectCollection("deptentry");
			for (int i = 0; i < deptEntry.size(); i++) {
				BigDecimal amount = lastTakesRest && i == deptEntry.size() - 1 ? rest
						: monthDepre.multiply(deptEntry.get(i).getBigDecimal("ratio")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
				rest = rest.subtract(amount);
				DynamicObject splitRow = BusinessDataServiceHelper.newDynamicObject("fa_depre_split");
				splitRow.set("org", finCard.get("org"));
				splitRow.set("depreuse", finCard.get("depreuse"));
				splitRow.set("period", period);
				splitRow.set("realcard", realCard);
				splitRow.set("fincard", finCard);
				splitRow.set("dept", deptEntry.get(i).get("dept"));
				splitRow.set("amount", amount);
				splitRow.set("status", "A");
				splitRows.add(splitRow);
			}
		}
		if (save) {
			SaveServiceHelper.save(splitRows.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * Reads the stored A rows, so execute must already have saved them.
	 */
	public void close() {
		Set<Object> realCardIds = new HashSet<>();
		List<DynamicObject> splitRows = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query("fa_depre_split", "id,realcard",
				new QFilter[] { qfOrg, qfDepreuse, qfPeriod, new QFilter("status", "=", "A") })) {
			realCardIds.add(row.get("realcard"));
			splitRows.add(BusinessDataServiceHelper.loadSingle(row.get("id"), "fa_depre_split"));
		}
		// The C rows are deleted before the A rows are flagged C; the other order would delete the
		// new rows too. A real card with no A row in the period keeps its C rows.
		DeleteServiceHelper.delete("fa_depre_split",
				new QFilter[] { qfOrg, qfDepreuse, qfPeriod, new QFilter("status", "=", "C"), new QFilter("realcard", "in", realCardIds) });
		splitRows.forEach(splitRow -> splitRow.set("status", "C"));
		SaveServiceHelper.save(splitRows.toArray(new DynamicObject[0]));
	}
}
