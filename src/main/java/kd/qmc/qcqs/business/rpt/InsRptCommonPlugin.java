/*
 * Shared form plugin for the inspection reports. It defaults the org field to the current org,
 * limits basedata pickers to the chosen orgs, builds the common bill filters, and dispatches the
 * toolbar's chart-setting, chart and list buttons. The chart and list actions read back the
 * ReportQueryParam of the last query, so they return without doing anything when there is none.
 * Concrete subclasses must implement both dealResult forms; the bad-deal base calls the
 * two-argument one and the qualified-rate base the three-argument one.
 */
package kd.qmc.qcqs.business.rpt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.qmc.qcqs.business.ProductInspectHelper;
import kd.qmc.qcqs.common.chart.ChartFastData;
import kd.qmc.qcqs.common.chart.ChartTool;

/**
 * 检验报表公共插件：默认组织、过滤条件，以及分析图设置、分析图、联查列表
 */
abstract class InsRptCommonPlugin extends AbstractReportFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener, itemClick never receives the chartsetting, showchart and showlist
        // keys.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The org field is multi-select, so the current org is set as a one-element id array.
        getModel().setValue("org", new Long[]{RequestContext.get().getOrgId()});
    }

    /**
     * 查询条件的基础资料只列出所选组织可用的数据
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Assumes the picker opens a list form. The picker's bill form id is the entity whose
        // records are filtered, and with no org chosen getOrgFilter yields null, so nothing is
        // restricted.
        ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
        parameter.getListFilterParameter().setFilter(ProductInspectHelper.getOrgFilter(parameter.getBillFormId(),
                (DynamicObjectCollection) getModel().getValue("org")));
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Keys other than the three report buttons are left to super.itemClick alone.
        switch (evt.getItemKey()) {
            case "chartsetting":
                showChartSetting();
                break;
            case "showchart":
                showChart();
                break;
            case "showlist":
                showList();
                break;
            default:
                break;
        }
    }

    /**
     * 单据状态为已审核，业务日期与业务类型按界面条件；组织为空时不加组织条件
     */
    protected List<QFilter> getBillFilters(String dateField, List<Long> orgIds) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("billstatus", "=", "C"));
        // Callers pass null when they want to add the org filter themselves at another position,
        // as the qualified-rate reports do.
        if (orgIds != null) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        // Both bounds are inclusive, and a bound left empty leaves that side open.
        Object start = getModel().getValue("startdate");
        if (start != null) {
            filters.add(new QFilter(dateField, ">=", start));
        }
        Object end = getModel().getValue("enddate");
        if (end != null) {
            filters.add(new QFilter(dateField, "<=", end));
        }
        // With no business type chosen, no biztype filter is added, so every business type is
        // kept.
        List<Long> bizTypes = getIds("biztype");
        if (!bizTypes.isEmpty()) {
            filters.add(new QFilter("biztype", "in", bizTypes));
        }
        // The subclass's addFilters has the last word and its return value becomes the list.
        // Callers append to that list, so it must be mutable.
        return addFilters(filters);
    }

    /**
     * 多选基础资料字段所选的 id
     */
    protected List<Long> getIds(String field) {
        // Returns an empty list, never null, when the field is empty; each id is read from
        // fbasedataid_id of a multi-select entry.
        List<Long> ids = new ArrayList<>();
        Object value = getModel().getValue(field);
        if (value != null) {
            for (DynamicObject d : (DynamicObjectCollection) value) {
                ids.add(d.getLong("fbasedataid_id"));
            }
        }
        return ids;
    }

    private void showChartSetting() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("qcqs_chartsetting");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String formKey = getView().getEntityId();
        List<Map<String, Object>> setting = new ArrayList<>();
        for (DynamicObject scheme : new ChartTool(getView(), formKey).getSetting(formKey)) {
            // Each scheme is serialized to JSON and read back as a plain map, so the setting form
            // receives maps rather than DynamicObjects.
            setting.add(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(scheme), Map.class));
        }
        parameter.setCustomParam("formkey", formKey);
        parameter.setCustomParam("setting", setting);
        getView().showForm(parameter);
    }

    /**
     * 每个勾选的方案打开一个分析图，数据为上次查询的结果按方案横坐标重新汇总
     */
    @SuppressWarnings("unchecked")
    private void showChart() {
        ReportQueryParam queryParam = getQueryParam();
        if (queryParam == null) {
            return;
        }
        // Rows and org ids are read from the custom params "queryDataSet" and "ll" left by the
        // last query; nothing in this class sets them.
        DynamicObjectCollection rows = (DynamicObjectCollection) queryParam.getCustomParam().get("queryDataSet");
        List<Long> orgIds = (List<Long>) queryParam.getCustomParam().get("ll");
        String formKey = getView().getEntityId();
        ChartTool chartTool = new ChartTool(getView(), formKey);
        for (DynamicObject scheme : chartTool.getSetting(formKey)) {
            // Only checked schemes are charted, and each one opens its own chart view form.
            if (!scheme.getBoolean("checkbox")) {
                continue;
            }
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("qcqs_chartview");
            parameter.setCustomParam("formKey", formKey);
            parameter.setCustomParam("chartFastData", SerializationUtils.toJsonString(getChartFastData(chartTool, scheme, rows, orgIds)));
            getView().showForm(parameter);
        }
    }

    /**
     * 按方案横坐标汇总结果并生成分析图数据
     */
    protected abstract ChartFastData getChartFastData(ChartTool chartTool, DynamicObject scheme, DynamicObjectCollection rows, List<Long> orgIds);

    /**
     * 联查单据列表：报表的过滤条件以 {property, cp, value} 传给列表，日期转为文本
     */
    private void showList() {
        ReportQueryParam queryParam = getQueryParam();
        if (queryParam == null) {
            return;
        }
        // Dates become text with seconds, so the list receives strings rather than Date objects.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> filters = new ArrayList<>();
        for (QFilter f : getListFilters(queryParam.getFilter().getQFilters())) {
            Map<String, Object> map = new HashMap<>();
            map.put("property", f.getProperty());
            map.put("cp", f.getCP());
            // Values that are not dates are passed on unchanged.
            map.put("value", f.getValue() instanceof Date ? format.format((Date) f.getValue()) : f.getValue());
            filters.add(map);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(getListForm());
        parameter.setBillFormId(getBillForm());
        parameter.setCustomParam("filters", filters);
        getView().showForm(parameter);
    }

    /**
     * 传给列表的过滤条件
     */
    protected List<QFilter> getListFilters(List<QFilter> filters) {
        // By default every report filter reaches the list; the qualified-rate base overrides this
        // to drop the count type.
        return filters;
    }

    public abstract List<QFilter> addFilters(List<QFilter> filter);

    /**
     * Its boolean result is what verifyQuery returns to the report framework.
     */
    public abstract boolean queryData(List<QFilter> filter, ReportQueryParam queryParam);

    /**
     * Count type to positions in getHideFields(), used for column hiding and sorting.
     */
    public abstract Map<Integer, Integer[]> getHideMap();

    public abstract String[] getHideFields();

    public abstract String[] getXname();

    public abstract String getBillForm();

    public abstract String getListForm();

    /**
     * Regroups query rows by the chosen codes, keeping only the given orgs.
     */
    public abstract DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds);

    public abstract DataSet dealResult(String counttype, DynamicObjectCollection query);

    /**
     * May return null, in which case the qualified-rate base falls back to its own XIM.
     */
    public abstract Map<Integer, Integer[]> getXim();
}
