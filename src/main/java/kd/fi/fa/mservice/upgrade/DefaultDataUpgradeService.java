/*
 * Looks up an upgrade service by name and runs its upgrade.
 */
package kd.fi.fa.mservice.upgrade;

import kd.fi.fa.service.FaServiceFactory;
import kd.fi.fa.service.upgrade.DataUpgradeService;

public class DefaultDataUpgradeService implements DataUpgradeService {

	public void upgrade(String serviceName) {

		// The cast throws ClassCastException if the service found under this name is not a
		// DataUpgradeService.
		DataUpgradeService upgradeService = (DataUpgradeService) FaServiceFactory.getService(serviceName);
		upgradeService.upgrade();

	}

}
