/*
 * Builds the report DataSet from values stored by InsBadDealInvbalRptPlugin.queryData: the rows
 * under "queryDataSet" and the count type under "mulcount" go to
 * InsBadDealInvbalRptData.dealResult. The report filter and selectedObj are not read here.
 */
package kd.qmc.qcqs.formplugin.rpt.invbal;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.qmc.qcqs.business.data.InsBadDealInvbalRptData;

public class InsBadDealRptInvbalQueryPlugin extends AbstractReportListDataPlugin{

    @Override
    public DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable {
        DynamicObjectCollection query = (DynamicObjectCollection) getQueryParam().getCustomParam().get("queryDataSet");
        return InsBadDealInvbalRptData.dealResult((String) getQueryParam().getCustomParam().get("mulcount"), query);
    }

}
