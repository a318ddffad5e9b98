// Platform stand-in: the in-memory store, and queries of copies where a reference is its id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	/**
	 * Lists held in memory, keyed by entity name, stand in for the database, so nothing outlives
	 * the JVM.
	 */
	private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

	public static List<DynamicObject> stored(String entity) {
		return STORE.computeIfAbsent(entity, k -> new ArrayList<>());
	}

	public static List<DynamicObject> find(String entity, QFilter[] filters) {
		return stored(entity).stream().filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.test(obj))).collect(Collectors.toList());
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity));
		result.addAll(queryDataSet(null, entity, fields, filters, null));
		return result;
	}

	public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
		DataSet rows = new DataSet();
		for (DynamicObject obj : find(entity, filters)) {
			Row row = new Row();
			for (String field : fields.split(",")) {
				Object value = obj.get(field.trim());
				row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			}
			rows.add(row);
		}
		return rows;
	}
}
