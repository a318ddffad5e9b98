/*
 * Loads the fa_billparam row matching a form id and key and parses its value as an Integer, giving
 * null when no row matches.
 */
package kd.fi.fa.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FaBillParamUtils {

	public static Integer getIntegerValue(Object orgId, Object appId, String formId, String key) {
		DynamicObject param = BusinessDataServiceHelper.loadSingleFromCache("fa_billparam", "value",
				new QFilter[] { new QFilter("formid", "=", formId), new QFilter("key", "=", key) });
		return param == null ? null : Integer.valueOf(param.getString("value"));
	}
}
