// Platform stand-in: transactions, of which the store has none.
package kd.bos.db.tx;

public class TX {
	public static TXHandle requiresNew() {
		return new TXHandle();
	}
}
