// Platform stand-in: business data service; loads the stored objects.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(new DynamicObjectType(entity));
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		return loadSingleFromCache(entity, "id", new QFilter[]{new QFilter("id", "=", pk)});
	}

	/**
	 * This stub ignores the field list and any cache, and returns the stored object itself.
	 */
	public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
		List<DynamicObject> found = QueryServiceHelper.find(entity, filters);
		return found.isEmpty() ? null : found.get(0);
	}
}
