package kd.qmc.qcqs.business.data;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Unqualified quantity of sales bad-deal bills: code 3 is the customer. */
public class InsBadDealSaleRptData {
    public static DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return InsBadDealRptData.deal(counttype, query, InsBadDealRptData.dims("customer"));
    }
}
