// Stand-in for the host platform: deletes records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.Store;

public class DeleteServiceHelper {
    public static int delete(DynamicObjectType type, Object[] pks) {
        Store.delete(type.getName(), pks);
        return pks.length;
    }
}
