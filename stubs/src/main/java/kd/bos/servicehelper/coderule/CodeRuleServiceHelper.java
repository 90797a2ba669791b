// Stand-in for the host platform: numbers from the enabled code rule of an entity.
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CodeRuleServiceHelper {
    private static final Map<Object, Integer> RUNNING = new HashMap<>();

    /** The rule's prefix and its next running number, or null with no enabled rule. */
    public static synchronized String getNumber(String entity, DynamicObject obj, String orgId) {
        DynamicObject rule = BusinessDataServiceHelper.loadSingle("bos_coderule", "id,prefix",
                new QFilter[]{new QFilter("bizobjectid", "=", entity), new QFilter("enable", "=", "1")});
        if (rule == null) {
            return null;
        }
        int n = RUNNING.merge(rule.getPkValue(), 1, Integer::sum);
        return rule.getString("prefix") + String.format("%04d", n);
    }
}
