// Stand-in for the host platform: a report query's filter items and QFilters.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final List<FilterItemInfo> items = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return items;
    }

    public FilterItemInfo getFilterItem(String propName) {
        return items.stream().filter(i -> i.getPropName().equals(propName)).findFirst().orElse(null);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
