// Stand-in for the host platform: which basedata records an org may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** Records created by the org, or shared with every org (control strategy "5"). */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("ctrlstrategy", "=", "5"));
    }
}
