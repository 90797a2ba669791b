/*
 * Builds the report DataSet by passing the rows and count type that
 * InsBadDealSaleRptPlugin.queryData stored under "queryDataSet" and "mulcount" to
 * InsBadDealSaleRptData.dealResult.
 */
package kd.qmc.qcqs.formplugin.rpt.sale;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.qmc.qcqs.business.data.InsBadDealSaleRptData;

/**
 * 销售不合格品台账查询插件
 */
public class InsBadDealRptSaleQueryPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object selectedObj) throws Throwable {
        // Both values are read through getQueryParam(), and the reportQueryParam and selectedObj
        // arguments are not used.
        DynamicObjectCollection query = (DynamicObjectCollection) getQueryParam().getCustomParam().get("queryDataSet");
        return InsBadDealSaleRptData.dealResult((String) getQueryParam().getCustomParam().get("mulcount"), query);
    }
}
