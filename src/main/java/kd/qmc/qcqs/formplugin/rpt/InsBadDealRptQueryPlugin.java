/*
 * Report data source. It takes the raw rows and the analysis type that
 * InsBadDealRptPlugin.queryData put into the query parameter's custom map, and passes them to
 * InsBadDealRptData.dealResult to build the result DataSet.
 */
package kd.qmc.qcqs.formplugin.rpt;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.qmc.qcqs.business.data.InsBadDealRptData;

public class InsBadDealRptQueryPlugin extends AbstractReportListDataPlugin {

	public DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable {
		DynamicObjectCollection query = (DynamicObjectCollection)this.getQueryParam().getCustomParam().get("queryDataSet");
		return InsBadDealRptData.dealResult((String)this.getQueryParam().getCustomParam().get("mulcount"),query);
	}

}
