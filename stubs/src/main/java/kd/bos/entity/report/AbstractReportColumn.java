// Stand-in for the host platform: a report column.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
