// Platform stand-in: a data set row.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;

public class Row extends DynamicObject {
	public Row() {
		super(new DynamicObjectType("row"));
	}
}
