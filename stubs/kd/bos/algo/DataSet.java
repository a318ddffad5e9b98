// Platform stand-in: a data set, its rows read into memory.
package kd.bos.algo;

import java.util.ArrayList;

public class DataSet extends ArrayList<Row> implements AutoCloseable {
	public DataSet union(DataSet other) {
		DataSet union = new DataSet();
		union.addAll(this);
		union.addAll(other);
		return union;
	}

	@Override
	public void close() {
	}
}
