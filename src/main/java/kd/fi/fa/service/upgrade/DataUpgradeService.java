/*
 * A data upgrade; DefaultDataUpgradeService takes a service name instead of overriding upgrade().
 */
package kd.fi.fa.service.upgrade;

public interface DataUpgradeService {

	default void upgrade() {
	}
}
