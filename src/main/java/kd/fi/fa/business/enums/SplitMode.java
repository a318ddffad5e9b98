/*
 * The one split mode; FaMqAsynUtils passes it to DepreSplitTask.
 */
package kd.fi.fa.business.enums;

public enum SplitMode {
	DETAILADDREVERSE
}
