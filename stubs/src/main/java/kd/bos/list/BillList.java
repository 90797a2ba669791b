// Stand-in for the host platform: a bill list showing the records of its entity that pass its filter.
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.orm.query.Store;

public class BillList extends Control {
    private final String entity;
    private FilterParameter filterParameter = new FilterParameter();

    public BillList(String key, String entity) {
        super(key);
        this.entity = entity;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public List<DynamicObject> getRecords() {
        return Store.find(entity, filterParameter.toArray());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("list " + entity);
        getRecords().forEach(r -> sb.append("\n  ").append(r.get("billno")));
        return sb.toString();
    }
}
