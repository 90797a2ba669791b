package kd.qmc.qcqs.business.data;

import static kd.qmc.qcqs.business.data.InsBadDealRptData.M;
import static kd.qmc.qcqs.business.data.InsQuaRptData.ref;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Unqualified quantity of manufacturing bad-deal bills: code 3 is the work centre; 5 production
 * workshop, 6 operation, 7 production department.
 */
public class InsBadDealManuRptData {
    public static DataSet dealResult(String counttype, DynamicObjectCollection query) {
        Map<Integer, String[][]> d = InsBadDealRptData.dims("oprworkcenter");
        d.put(5, ref("productionworkshop", M + "productionworkshop"));
        d.put(6, ref("oproperation", M + "oproperation"));
        d.put(7, ref("oprworkshop", M + "oprworkshop"));
        return InsBadDealRptData.deal(counttype, query, d);
    }
}
