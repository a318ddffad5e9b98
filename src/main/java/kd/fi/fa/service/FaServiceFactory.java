/*
 * Creates a service from its simple name, with a new instance on each call. Callers cast the
 * Object result to the interface they expect.
 */
package kd.fi.fa.service;

import kd.bos.exception.KDBizException;
import kd.fi.fa.mservice.lease.FaAmortisedCostReportServiceImpl;
import kd.fi.fa.mservice.upgrade.DefaultDataUpgradeService;
import kd.fi.fa.mservice.upgrade.FinCardManageSplitUpService;

public class FaServiceFactory {

	public static Object getService(String serviceName) {
		switch (serviceName) {
			case "FaAmortisedCostReportService":
				return new FaAmortisedCostReportServiceImpl();
			case "DefaultDataUpgradeService":
				return new DefaultDataUpgradeService();
			case "FinCardManageSplitUpService":
				return new FinCardManageSplitUpService();
			default:
				// An unknown name fails with KDBizException; a null name throws
				// NullPointerException from the string switch.
				throw new KDBizException("No service named " + serviceName);
		}
	}
}
