package kd.qmc.qcqs.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class ProductInspectHelper {
    /** Production departments any of the chosen orgs may use; null with no org. */
    public static QFilter getFilterProductDep(DynamicObjectCollection orgs) {
        return getOrgFilter("bos_adminorg", orgs);
    }

    /** Records of a basedata entity any of the chosen orgs may use; null with no org. */
    public static QFilter getOrgFilter(String entity, DynamicObjectCollection orgs) {
        QFilter filter = null;
        if (orgs != null) {
            for (DynamicObject org : orgs) {
                QFilter f = BaseDataServiceHelper.getBaseDataFilter(entity, org.getLong("fbasedataid_id"));
                filter = filter == null ? f : filter.or(f);
            }
        }
        return filter;
    }
}
