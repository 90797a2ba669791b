// Stand-in for the host platform: a report's columns were created.
package kd.bos.report.events;

import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;

public class CreateColumnEvent {
    private final List<AbstractReportColumn> columns;

    public CreateColumnEvent(List<AbstractReportColumn> columns) {
        this.columns = columns;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }
}
