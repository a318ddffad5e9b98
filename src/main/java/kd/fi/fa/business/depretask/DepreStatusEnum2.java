/*
 * Statuses that a batch's log entry update (FaDisDepreLogEntryUpdatePo) carries.
 */
package kd.fi.fa.business.depretask;

public enum DepreStatusEnum2 {
	INIT,
	DOING,
	SUC,
	FAI
}
