package kd.qmc.qcqs.business.data;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Unqualified quantity of inventory-balance bad-deal bills: code 3 is the warehouse. */
public class InsBadDealInvbalRptData {
    public static DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return InsBadDealRptData.deal(counttype, query, InsBadDealRptData.dims("warehouse"));
    }
}
