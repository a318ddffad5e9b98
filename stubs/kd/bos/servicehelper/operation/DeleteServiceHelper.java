// Platform stand-in: delete service on its in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {
	public static void delete(DynamicObjectType type, Object[] pks) {
		delete(type.getName(), new QFilter[]{new QFilter("id", "in", pks)});
	}

	public static void delete(String entity, QFilter[] filters) {
		// Removes matches from the in-memory lists only; no database is touched.
		QueryServiceHelper.stored(entity).removeAll(QueryServiceHelper.find(entity, filters));
	}
}
