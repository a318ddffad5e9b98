// Platform stand-in: a filter; a reference compares by its id.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public boolean test(DynamicObject obj) {
		Object got = obj.get(property);
		Object left = got instanceof DynamicObject ? ((DynamicObject) got).getPkValue() : got;
		switch (cp) {
			case "=":
				return compare(left, value) == 0;
			case "!=":
				return compare(left, value) != 0;
			case "<=":
				return compare(left, value) <= 0;
			case "in":
				Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
				return values.stream().anyMatch(one -> compare(left, one) == 0);
			// Only these four operators work here and others throw, while the platform's QFilter
			// also accepts operators such as > and like.
			default:
				throw new IllegalArgumentException(cp);
		}
	}

	private static int compare(Object left, Object right) {
		if (left == null || right == null) {
			return left == right ? 0 : 1;
		}
		if (left instanceof Number && right instanceof Number) {
			return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
		}
		return ((Comparable) left).compareTo(right);
	}
}
