/*
 * Builds a reference's id path: id("org") gives "org.id".
 */
package kd.fi.fa.common.util;

public class Fa {

	public static String id(String field) {
		return field + ".id";
	}
}
