/*
 * Turns integration data into a real card (fa_card_real) with its department entry rows.
 */
package kd.fi.fa.mservice.isc.handler;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FaCardRealTargetDataHandler extends FaTargetDataHandler {

	@Override
	public DynamicObject handle(Map<String, Object> data) {
		DynamicObject realCard = BusinessDataServiceHelper.newDynamicObject("fa_card_real");
		setValueWithMap(realCard, data, "deptentry");
		return realCard;
	}
}
