// Platform stand-in: entry collection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private final DynamicObjectType type;

	public DynamicObjectCollection(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(type);
		add(row);
		return row;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}
}
