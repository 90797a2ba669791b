/*
 * Restricts the bill list shown under the report to the filters of the parent report's current
 * query.
 */
package kd.qmc.qcqs.formplugin.rpt.manu;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcqs.formplugin.rpt.InsRptListPlugin;

/**
 * @Description 生产不良报表列表
 */
public class InsManuRptListPlugin extends InsRptListPlugin {

    /**
     * @Description 将父报表的查询条件传给列表
     * @param e
     * @return void
     */
    @Override
    public void beforeBindData(EventObject e) {
        // Requires the parent view to be a ReportView. Its QFilters are copied into a new
        // FilterParameter on the billlistap control, replacing that list's filter before data is
        // bound; super.beforeBindData is not called.
        IFormView view = this.getView().getParentView();
        ReportView rptview = (ReportView) view;
        List<QFilter> filterList = rptview.getQueryParam().getFilter().getQFilters();

        BillList billList = this.getControl("billlistap");
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.setQFilters(filterList);
        billList.setFilterParameter(filterParameter);
    }
}
