/*
 * Turns one record of integration data into a platform entity and stores it. exec passes the
 * incoming map to the subclass's handle, which builds the DynamicObject, using setValueWithMap to
 * copy header fields and one entry collection. exec then reads the #OPERATION marker to choose
 * between a plain save and a delete-then-save replacement. The response always carries the
 * incoming id and SAVE, whether or not anything was stored.
 */
package kd.fi.fa.mservice.isc.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;

import org.jetbrains.annotations.NotNull;

/**
 * 子类实现handle方法处理对应单据的逻辑.
 */

public abstract class FaTargetDataHandler implements TargetDataHandler {
    private final static String INSERT = "INSERT";
    private final static String SAVE = "SAVE";
    private final static String UPDATE = "UPDATE";

    @Override
    public Response exec(ConnectorContext connectorContext, Map<String, Object> data, Map<String, List<String>> judgeFields, String proxy_user) {
        DynamicObject dynamicObject = handle(data);
        //获取是否为更新操作
        // Only the exact string UPDATE counts; a missing marker or any other value, lower case
        // included, takes the plain save path.
        boolean isUpdate = UPDATE.equals(data.get("#OPERATION"));

        saveEntity(dynamicObject, isUpdate);
        // This is built even when handle returned null and nothing was saved; a missing id becomes
        // the text "null" through String.valueOf.
        return new Response(String.valueOf(data.get("id")), SaveDataType.SAVE, null);
    }

    public abstract DynamicObject handle(Map<String, Object> data);

    /**
     * 保存单据数据
     *
     * @param dynamicObject 实体
     */
    private void saveEntity(DynamicObject dynamicObject, Boolean isUpdate) {
        // A null result from handle, or one without a type, means there is nothing to store, so
        // the call returns without saving.
        if (dynamicObject == null || dynamicObject.getDynamicObjectType() == null) {
            return;
        }
        // Both paths use the same option set, but it goes only to the save call and not to the
        // delete.
        OperateOption option = OperateOption.create();
        option.setVariableValue("updateModifyDate", "false");
        option.setVariableValue("isc_tag_of_datasource", "true");

        if (isUpdate) {
            // The stored record with the same primary key is deleted before saving, so the saved
            // object replaces it whole rather than being merged into it.
            DeleteServiceHelper.delete(dynamicObject.getDynamicObjectType(), new Object[]{dynamicObject.getPkValue()});
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject}, option);
        } else {
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject}, option);
        }
    }

    /**
     * 自定义属性赋值
     *
     * @param dynamicObject 实体
     * @param data          数据
     * @param entryName     分录字段
     */
    protected void setValueWithMap(@NotNull DynamicObject dynamicObject, Map<String, Object> data, String entryName) {
        List<String> excludeFields = new ArrayList<>(2);
        excludeFields.add("$action");
        excludeFields.add("#OPERATION");
        for (Map.Entry<String, Object> mapEntry : data.entrySet()) {
            String key = mapEntry.getKey();
            Object value = mapEntry.getValue();
            // When entryName is null no key matches, so every non-excluded key, even one holding a
            // list, is set directly on the header.
            if (key.equals(entryName)) {
                // The entry value must be an ArrayList of maps, one map per row, and each map key
                // is used as a field name on that row.
                List<Map<String, Object>> entryentity = (ArrayList<Map<String, Object>>) value;
                //分录数据带入
                DynamicObjectCollection entryObj = dynamicObject.getDynamicObjectCollection(key);
                for (Map<String, Object> entryRow : entryentity) {
                    // Rows are appended with addNew, so rows already in the collection are kept
                    // and the new ones follow them.
                    DynamicObject rowObj = entryObj.addNew();
                    for (Map.Entry<String, Object> kv : entryRow.entrySet()) {
                        rowObj.set(kv.getKey(), kv.getValue());
                    }
                }
            } else if (!excludeFields.contains(key)) {
                // Every key except the two control markers $action and #OPERATION is written to
                // the header property of the same name.
                dynamicObject.set(key, value);
            }
        }
    }

}
