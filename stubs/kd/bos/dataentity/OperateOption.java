// Platform stand-in: operation options, which the stand-in's save does not read.
package kd.bos.dataentity;

public class OperateOption {
	public static OperateOption create() {
		return new OperateOption();
	}

	public void setVariableValue(String name, String value) {
	}
}
