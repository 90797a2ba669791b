// Stand-in for the host platform: writes records to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            if (o != null) {
                Store.save(o);
            }
        }
        return objs;
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }
}
