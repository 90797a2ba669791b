/*
 * Drives a report over qcnp_invbalbaddeal documents. addFilters can append a warehouse condition.
 * queryData removes the trailing count-type filter, queries the material entry rows with the
 * remaining filters, and stores rows and count type in the query's custom parameters.
 * InsBadDealRptInvbalQueryPlugin reads them back and builds the DataSet through
 * InsBadDealInvbalRptData.dealResult. afterCreateColumn hides columns by the counttype field
 * value, and an org change clears the warehouse selection. Several base-class hooks return null
 * here.
 */
package kd.qmc.qcqs.formplugin.rpt.invbal;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcqs.business.data.InsBadDealInvbalRptData;
import kd.qmc.qcqs.business.rpt.InsBadDealRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;

public class InsBadDealInvbalRptPlugin extends InsBadDealRptCommonPlugin implements BeforeF7SelectListener {

    /**
     * Comma-joined column keys hidden in afterCreateColumn: uqpHidekey for "1", uqdHidekey for
     * "2", warehouseHidekey for "3" and matHidekey for "4". The check is a substring search, so
     * any column key found anywhere inside the string is hidden, not only whole entries.
     */
    private static String uqpHidekey = "handmethedno,handmethedname,warehouseno,warehousename,materialno,materialname,modelnum,baseunit,unquaqty";
    private static String uqdHidekey = "unquaprobno,unquaprobname,warehouseno,warehousename,materialno,materialname,modelnum,baseunit,unquaqty";
    private static String warehouseHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,materialno,materialname,modelnum,baseunit,unquaqty";
    private static String matHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,warehouseno,warehousename,unquaqty";
    /**
     * Entity of the queried documents, also returned by getBillForm. QCQS_INVBALINSBADRPTLIST is
     * returned by getListForm.
     */
    private static final String QCNP_INVBALBADDEAL = "qcnp_invbalbaddeal";
    private static final String QCQS_INVBALINSBADRPTLIST = "qcqs_invbalinsbadrptlist";

    /**
     * After the base handling, the loop stops at the first change that ChartUtil.valueCheck
     * rejects. When the changed field is org, warehousearch is cleared, so the earlier warehouse
     * selection does not stay in the filter for the new organization.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = getModel();
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (int i = 0; i < changeSet.length; i++) {
            ChangeData changeData = changeSet[i];
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }
            if("org".equals(fieldName)){
                model.setValue("warehousearch",null);
            }
        }

    }
    // 获取对应单据关联实体billForm
    public String getBillForm(){
        return QCNP_INVBALBADDEAL;
    }

    // 获取当前实体对应的报表listForm,供前端跳转
    public  String getListForm(){
        return QCQS_INVBALINSBADRPTLIST;
    }

    /**
     * Collects the fbasedataid_id of each row of the multi-select warehousearch field into a
     * materialentry.warehouse "in" condition; two selected warehouses give "in [id1, id2]". The
     * list passed in is changed in place and returned. With no selection it comes back unchanged.
     */
    public List<QFilter> addFilters(List<QFilter> filter){
        IDataModel model = this.getModel();
        List<Long> warehousearch = null;
        Object value = model.getValue("warehousearch");
        if (value!=null && !((DynamicObjectCollection) value).isEmpty()) {
            warehousearch = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection) value
            ) {
                warehousearch.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("materialentry.warehouse", "in", warehousearch));
        }
        return filter;
    }

    /**
     * Expects the count-type filter as the last element. It is removed so the remaining filters
     * can go to the document query. An empty list makes get(-1) throw.
     */
    @Override
    public boolean queryData(List<QFilter> filter, ReportQueryParam queryParam) {

        // add统计方式指标

        QFilter countType = filter.get(filter.size() - 1);
        filter.remove(countType);
        // The count type is stored as a string under "mulcount". The remaining filters limit the
        // query below, which reads defect type, latest handling mode, material, warehouse, unit
        // and unqualified quantity from the material entry, with number and name where listed.
        String mulcount = countType.getValue().toString();
        // 不良处理单
        DynamicObjectCollection query = QueryServiceHelper.query(QCNP_INVBALBADDEAL, QCNP_INVBALBADDEAL,
                // 从表属性：不良品类型
                "materialentry.unqualitype,materialentry.unqualitype.number,materialentry.unqualitype.name," +
                  // 从表属性：最新不良处理方式
                  "materialentry.newhandmode,materialentry.newhandmode.number,materialentry.newhandmode.name," +
                // 从表属性：物料
                "materialentry.materielid,materialentry.materielid.number,materialentry.materielid.name," +
                // 从表属性：仓库
                "materialentry.warehouse,materialentry.warehouse.number,materialentry.warehouse.name," +
                // 从表属性：单位、不合格数量
                "materialentry.unit,materialentry.unqualiqty",
                filter.toArray(new QFilter[0]), null);

        // 自定义参数
        Map<String,Object> customParam =  new HashMap<>();
        // InsBadDealRptInvbalQueryPlugin.query reads exactly these two keys back, and a new map is
        // set on queryParam each time.
        customParam.put("queryDataSet",query);
        customParam.put("mulcount",mulcount);
        queryParam.setCustomParam(customParam);
        return true;
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The F7 listener is attached only when the warehousearch control exists on the view.
        // beforeF7Select itself only defers to the base class.
        BasedataEdit warehousearch = this.getView().getControl("warehousearch");
        if (warehousearch != null) {
            warehousearch.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        // Values "1" to "4" pick one of the hide lists; any other value hides nothing.
        String counttype = getModel().getValue("counttype").toString();

        List<AbstractReportColumn> columns = event.getColumns();
        for (AbstractReportColumn column : columns) {
            // Every column is cast to ReportColumn, so a column of another AbstractReportColumn
            // subtype would throw ClassCastException.
            ReportColumn rptColumn = (ReportColumn) column;
            // 按不良品类型
            if (("1".equals(counttype) && uqpHidekey.indexOf(rptColumn.getFieldKey()) != -1)
                    // 按处理方式
                    || ("2".equals(counttype) && uqdHidekey.indexOf(rptColumn.getFieldKey()) != -1)
                    // 仓库
                    || ("3".equals(counttype) && warehouseHidekey.indexOf(rptColumn.getFieldKey()) != -1)
                    // 物料
                    || ("4".equals(counttype) && matHidekey.indexOf(rptColumn.getFieldKey()) != -1)) {
                // Example: with counttype "3", materialno occurs in warehouseHidekey and is
                // hidden, while warehouseno does not occur there and stays visible.
                rptColumn.setHide(true);
            }
        }
        // The base handling runs after the hide flags are set, so it sees the final visibility of
        // each column.
        super.afterCreateColumn(event);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        super.afterCreateNewData(e);
        // The default business type is written after the base initialization, as a one-element
        // array of ids.
        model.setValue("biztype", new Object[]{1176040910430171136L});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
    }

    /**
     * This report supplies no hide map, hide fields, axis names or axis map; these hooks return
     * null.
     */
    public Map<Integer, Integer[]> getHideMap() {
       return null;
    }

    public String[] getHideFields() {
        return null;
    }

    public String[] getXname() {
        return null;
    }

    /**
     * The variant taking org ids returns null. The two-argument overload below delegates to the
     * same InsBadDealInvbalRptData.dealResult call that the query plugin makes.
     */
    public DataSet dealResult(String mulcounttype, DynamicObjectCollection query,List<Long> orgIds){
        return null;
    }

    public DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return InsBadDealInvbalRptData.dealResult(counttype, query);
    }
    // 图表横坐标
    public Map<Integer, Integer[]> getXim() {
        return null;
    }
    //获取指定仓库字段
    public String getChartField(){
        // Chart keys: warehousenov as the warehouse field and warehousename as its label field.
        return "warehousenov";
    }
    //获取仓库名称字段
    public String getChartFieldName(){
        return "warehousename";
    }

}
