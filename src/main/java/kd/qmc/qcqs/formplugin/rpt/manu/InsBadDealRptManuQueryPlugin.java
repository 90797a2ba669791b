/*
 * Builds the report list's rows from the bill entries and analysis dimension that
 * InsBadDealManuRptPlugin.queryData stored in the query's custom params.
 */
package kd.qmc.qcqs.formplugin.rpt.manu;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.qmc.qcqs.business.data.InsBadDealManuRptData;

/**
 * @Description 基于单据，操作数据，供报表列表展示
 */
public class InsBadDealRptManuQueryPlugin extends AbstractReportListDataPlugin {

    /**
     * @Description 查询方法重写
     * @param param
     * @param selectedObj
     * @return kd.bos.algo.DataSet
     */
    public DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable {
        // Reads the stored params through getQueryParam, not the param argument. The result
        // depends only on those custom params and ignores selectedObj.
        DynamicObjectCollection query = (DynamicObjectCollection) getQueryParam().getCustomParam().get("queryDataSet");
        return InsBadDealManuRptData.dealResult((String) getQueryParam().getCustomParam().get("mulcount"), query);
    }
}
