// Platform stand-in: a database route; all lead to the one database.
package kd.bos.db;

public class DBRoute {
	public static DBRoute of(String name) {
		return new DBRoute();
	}
}
