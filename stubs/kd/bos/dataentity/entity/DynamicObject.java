// Platform stand-in: data object; "a.b" follows reference a, "a_id" is its id.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public Object get(String name) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			DynamicObject ref = getDynamicObject(name.substring(0, dot));
			return ref == null ? null : ref.get(name.substring(dot + 1));
		}
		Object ref = name.endsWith("_id") ? values.get(name.substring(0, name.length() - 3)) : null;
		return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
	}

	/**
	 * Any name is accepted here and added to the type, whereas the platform only sets properties
	 * its entity type declares.
	 */
	public void set(String name, Object value) {
		values.put(name, value);
		type.getProperties().add(name);
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(get(name));
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection(new DynamicObjectType(k)));
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object getPkValue() {
		return values.get("id");
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
