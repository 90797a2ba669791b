// Stand-in for the host platform's report engine: a report form whose query runs its report form
// plug-ins' verifyQuery, then its data plug-in, then afterCreateColumn, and keeps what it shows.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView {
    private ReportQueryParam queryParam;
    private final List<String> columns = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public ReportView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    /** Runs the query as the user's search button does; false when a plug-in stops it. */
    public boolean query() {
        ReportQueryParam param = new ReportQueryParam();
        for (FieldProp f : meta.getFields().values()) {
            param.getFilter().getFilterItems().add(new FilterItemInfo(f.getName(), getModel().getValue(f.getName())));
        }
        queryParam = param;
        boolean[] go = {true};
        each(p -> go[0] = go[0] && (!(p instanceof AbstractReportFormPlugin) || ((AbstractReportFormPlugin) p).verifyQuery(param)));
        if (!go[0]) {
            return false;
        }
        DataSet ds;
        try {
            AbstractReportListDataPlugin data = (AbstractReportListDataPlugin) Class.forName(meta.getDataPlugin()).getDeclaredConstructor().newInstance();
            data.setQueryParam(param);
            ds = data.query(param, null);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        List<AbstractReportColumn> cols = new ArrayList<>();
        meta.getColumns().forEach(c -> cols.add(new ReportColumn(c)));
        CreateColumnEvent event = new CreateColumnEvent(cols);
        each(p -> ((AbstractReportFormPlugin) p).afterCreateColumn(event));
        columns.clear();
        cols.stream().map(c -> (ReportColumn) c).filter(c -> !c.isHide()).forEach(c -> columns.add(c.getFieldKey()));
        rows.clear();
        for (Row r : ds) {
            Map<String, Object> row = new LinkedHashMap<>();
            columns.forEach(c -> row.put(c, r.get(c)));
            rows.add(row);
        }
        return true;
    }

    /** The visible columns of the last query. */
    public List<String> getColumns() {
        return columns;
    }

    /** The rows of the last query, by visible column. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }

    @Override
    public void print() {
        System.out.println(String.join("\t", columns));
        rows.forEach(r -> System.out.println(r.values().stream().map(String::valueOf).reduce((a, b) -> a + "\t" + b).orElse("")));
    }
}
