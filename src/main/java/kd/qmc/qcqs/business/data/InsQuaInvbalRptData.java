package kd.qmc.qcqs.business.data;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Qualified-rate statistics of inventory-balance inspections: code 8 is the warehouse. */
public class InsQuaInvbalRptData {
    public static DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
        return InsQuaRptData.deal(mulcounttype, query, orgIds, InsQuaRptData.dims("warehouse"));
    }
}
