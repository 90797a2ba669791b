// Stand-in for the host platform: the filters of a list.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** Every filter, the list's and the single one. */
    public QFilter[] toArray() {
        List<QFilter> all = new ArrayList<>(qFilters);
        all.add(filter);
        return all.toArray(new QFilter[0]);
    }
}
