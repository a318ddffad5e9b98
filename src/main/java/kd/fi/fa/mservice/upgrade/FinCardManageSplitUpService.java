/*
 * Lets FinCardCapitDateUpgradeService run through the no-argument upgrade call, always passing it
 * false.
 */
package kd.fi.fa.mservice.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fa.business.service.FinCardCapitDateUpgradeService;
import kd.fi.fa.service.upgrade.DataUpgradeService;

public class FinCardManageSplitUpService implements DataUpgradeService {
	private static final Log logger = LogFactory.getLog(FinCardManageSplitUpService.class);
  /**
   * One instance is created per upgrade object and reused for every upgrade call.
   */
  private final FinCardCapitDateUpgradeService upgradeService = new FinCardCapitDateUpgradeService();

  @Override
  public void upgrade() {
    this.upgradeService.upgrade(false);
  }
}
