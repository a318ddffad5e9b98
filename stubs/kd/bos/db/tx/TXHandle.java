// Platform stand-in: a transaction handle; nothing is rolled back.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
	public void markRollback() {
	}

	@Override
	public void close() {
	}
}
