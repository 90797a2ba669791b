/*
 * Builds the report list rows from the inspection rows that InsQuaManuRptPlugin.queryData stored
 * in the query's custom parameters, without querying the database again. It aggregates them by the
 * stored count type, then sorts and hides columns by the count type read from the filter. FIELDS
 * and the hide map mirror the form plugin's, entry for entry.
 */
package kd.qmc.qcqs.formplugin.rpt.manu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.qmc.qcqs.business.data.InsQuaManuRptData;
import kd.qmc.qcqs.common.util.InsRptCommonQueryUtil;

public class InsQuaRptManuQueryPlugin extends AbstractReportListDataPlugin {
    /**
     * Must match the form plugin's FIELDS in order, since both are indexed by the same hide-map
     * positions.
     */
    private static final String[] FIELDS = {
        "rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno", "supplyorgname", "oprworkcenterno",
        "oprworkcentername", "matgrono", "matgroname", "materialno",
        "materialname", "modelnum", "subinspectorno", "subinspectorname",
        "baseunit", "insqty", "quaqty", "unquaqty", "qrouteno", "qroutename",
        "productionworkshopno", "productionworkshopname", "oproperationno", "oproperationname",
        "processseq", "operationno", "oprworkshopno", "oprworkshopname"
    };
    @Override
    public DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable {
        String mulcounttype = (String)param.getFilter().getFilterItem("mulcounttype").getValue();
        DynamicObjectCollection query = (DynamicObjectCollection)getQueryParam().getCustomParam().get("queryDataSet");
        // The custom parameters come from getQueryParam() rather than from param; "mulcount" and
        // "ll" are the count type and org ids popped off the filter list in queryData.
        DataSet dealResult = InsQuaManuRptData.dealResult((String)getQueryParam().getCustomParam().get("mulcount"),query, (List<Long>)getQueryParam().getCustomParam().get("ll"));
        return InsRptCommonQueryUtil.DataSetquerySortDeal(param, dealResult, mulcounttype, FIELDS, getHideMap());
    }

    /**
     * Identical to InsQuaManuRptPlugin.getHideMap. Editing one without the other makes the hidden
     * columns on this list disagree with the form's.
     */
    public Map<Integer, Integer[]> getHideMap() {
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1, new Integer[] {
                0
        });
        im.put(2, new Integer[] {
                0, 1
        });
        im.put(3, new Integer[] {
                2
        });
        im.put(4, new Integer[] {
                3, 4
        });
        im.put(5, new Integer[] {
                5, 6
        });
        im.put(6, new Integer[] {
                9, 10
        });
        im.put(7, new Integer[] {
                11, 12, 13, 16
        });
        im.put(8, new Integer[] {
                7, 8
        });
        im.put(9, new Integer[] {
                14, 15
        });
        
        im.put(10, new Integer[] {
                22, 23
        });
        im.put(11, new Integer[] {
                24, 25
        });
        im.put(12, new Integer[] {
                28, 29
        });
       
        return im;
    }
}
