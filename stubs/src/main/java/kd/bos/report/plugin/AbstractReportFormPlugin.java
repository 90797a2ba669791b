// Stand-in for the host platform: a report form plug-in.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.events.CreateColumnEvent;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    /** Called before the query; false stops it. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    /** The param of the last query. */
    public ReportQueryParam getQueryParam() {
        return ((ReportView) getView()).getQueryParam();
    }
}
