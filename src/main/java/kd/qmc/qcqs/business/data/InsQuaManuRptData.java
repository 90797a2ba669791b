package kd.qmc.qcqs.business.data;

import static kd.qmc.qcqs.business.data.InsQuaRptData.E;
import static kd.qmc.qcqs.business.data.InsQuaRptData.ref;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Qualified-rate statistics of manufacturing inspections: code 8 is the work centre; 10
 * production workshop, 11 operation (with route, process seq, operation no), 12 production department.
 */
public class InsQuaManuRptData {
    public static DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
        Map<Integer, String[][]> d = InsQuaRptData.dims("oprworkcenter");
        d.put(10, ref("productionworkshop", E + "productionworkshop"));
        d.put(11, ref("oproperation", E + "oproperation", "qrouteno", E + "qroute.number", "qroutename", E + "qroute.name",
                "qroutenov", E + "qroute", "processseq", E + "processseq", "operationno", E + "operationno"));
        d.put(12, ref("oprworkshop", E + "oprworkshop"));
        return InsQuaRptData.deal(mulcounttype, query, orgIds, d);
    }
}
