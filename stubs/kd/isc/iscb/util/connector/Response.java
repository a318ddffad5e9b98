// Platform stand-in: integration answer to one record of target data.
package kd.isc.iscb.util.connector;

public class Response {
	private final String text;

	public Response(String id, SaveDataType type, Object message) {
		this.text = type + " " + id;
	}

	@Override
	public String toString() {
		return text;
	}
}
