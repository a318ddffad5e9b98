// Platform stand-in: save service; an object without an id gets a new one.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {
	private static long nextId = 100000L;

	public static void save(DynamicObject[] objects) {
		save(objects, OperateOption.create());
	}

	public static void save(DynamicObject[] objects, OperateOption option) {
		for (DynamicObject obj : objects) {
			if (obj.getPkValue() == null) {
				obj.set("id", nextId++);
			}
			List<DynamicObject> stored = QueryServiceHelper.stored(obj.getDynamicObjectType().getName());
			stored.removeIf(new QFilter("id", "=", obj.getPkValue())::test);
			// The caller's object itself is kept, so later edits reach the store without a save,
			// unlike the platform, which persists values when saving.
			stored.add(obj);
		}
	}
}
