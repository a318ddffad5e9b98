// Platform stand-in: integration kinds of save.
package kd.isc.iscb.util.connector;

public enum SaveDataType {
	SAVE
}
