/*
 * Renders a throwable's stack trace, causes included, as one String for storing as error text.
 */
package kd.fi.fa.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableHelper {

	public static String toString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
