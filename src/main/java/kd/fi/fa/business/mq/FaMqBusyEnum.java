/*
 * Enumeration holding one constant, BILL, with no fields or methods.
 */
package kd.fi.fa.business.mq;

public enum FaMqBusyEnum {
	BILL
}
