// Platform stand-in: the running instance, of which there is one.
package kd.bos.instance;

public class Instance {
	public static String getInstanceId() {
		return "instance-1";
	}
}
