/*
 * Sets up a sales nonconforming-goods summary report on qcas_salebaddeal. addFilters adds an
 * optional customer "in" filter. queryData then strips the trailing count-type filter and loads
 * the materialentry rows: problem type, handling mode, material, customer, unit and unqualified
 * quantity. It leaves those rows and the count type in the query's custom param for
 * InsBadDealRptSaleQueryPlugin. afterCreateColumn hides columns by the counttype field, changing
 * org clears the customer selection, and new data gets two fixed biztype ids preselected.
 */
package kd.qmc.qcqs.formplugin.rpt.sale;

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
import kd.qmc.qcqs.business.data.InsBadDealSaleRptData;
import kd.qmc.qcqs.business.rpt.InsBadDealRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;

/**
 * 标准销售不合格品台账汇总表插件
 *
 */
public class InsBadDealSaleRptPlugin extends InsBadDealRptCommonPlugin implements BeforeF7SelectListener {
    /**
     * Comma-separated column keys hidden when counttype is "1": the unquaprob columns stay, and
     * the handling-method, customer and material columns are hidden. The next three lists do the
     * same for "2" (handling method kept), "3" (customer kept) and "4" (material kept), and all
     * four include unquaqty.
     */
    private static String uqpHidekey = "handmethedno,handmethedname,customerno,customername,materialno,materialname,modelnum,baseunit,unquaqty";

    private static String uqdHidekey = "unquaprobno,unquaprobname,customerno,customername,materialno,materialname,modelnum,baseunit,unquaqty";

    private static String customerHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,materialno,materialname,modelnum,baseunit,unquaqty";

    private static String matHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,customerno,customername,unquaqty";

    /**
     * Bill entity queried in queryData and returned by getBillForm, while the list key below is
     * returned by getListForm.
     */
    private static final String QCAS_SALEBADDEAL = "qcas_salebaddeal";

    private static final String QCQS_SALEINSBADRPTLIST = "qcqs_saleinsbadrptlist";

    /**
     * 属性改变
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (int i = 0; i < changeSet.length; i++) {
            ChangeData changeData = changeSet[i];
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            // Stops at the first change that ChartUtil.valueCheck rejects, so later entries of the
            // change set are not processed.
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }
            // A new org clears custsearch, so customers picked under the previous org do not carry
            // into addFilters.
            if ("org".equals(fieldName)) {
                model.setValue("custsearch", null);
            }
        }
    }

    /**
     * 获取所需bill标识
     *
     * @return
     */
    @Override
    public String getBillForm() {
        return QCAS_SALEBADDEAL;
    }

    /**
     * 获取所需list标识
     *
     * @return
     */
    @Override
    public String getListForm() {
        return QCQS_SALEINSBADRPTLIST;
    }

    /**
     * 添加实体字段过滤条件
     *
     * @param filter
     * @return
     */
    @Override
    public List<QFilter> addFilters(List<QFilter> filter) {
        IDataModel model = this.getModel();
        List<Long> custsearch = null;
        Object value = model.getValue("custsearch");
        // A null or empty selection leaves the filter list unchanged; otherwise each selected
        // entry's fbasedataid_id is collected.
        if (null != value && !((DynamicObjectCollection) value).isEmpty()) {
            custsearch = new ArrayList<>();
            for (DynamicObject d : ((DynamicObjectCollection) value)) {
                custsearch.add(d.getLong("fbasedataid_id"));
            }
            // Appends to the caller's list in place and returns that same list.
            filter.add(new QFilter("materialentry.customer", "in", custsearch));
        }
        return filter;
    }

    /**
     * 查询数据集合
     *
     * @param filter
     * @param queryParam
     * @return
     */
    @Override
    public boolean queryData(List<QFilter> filter, ReportQueryParam queryParam) {
        // The count-type filter must be the last entry. It is removed so it never reaches
        // QueryServiceHelper, and its value becomes mulcount. An empty list throws here.
        QFilter countType = filter.get(filter.size() - 1);
        filter.remove(countType);
        String mulcount = countType.getValue().toString();
        // Loads one row per materialentry line with the id, number and name of the problem type,
        // handling mode, material and customer, plus unit and unqualified quantity, with no sort
        // order.
        DynamicObjectCollection query = QueryServiceHelper.query(QCAS_SALEBADDEAL,
                QCAS_SALEBADDEAL, "materialentry.unqualitype,materialentry.unqualitype.number,materialentry.unqualitype" +
                        ".name,materialentry" +
                        ".newhandmode,materialentry.newhandmode.number,materialentry.newhandmode.name,materialentry" +
                        ".materielid,materialentry.materielid.number,materialentry.materielid.name,materialentry" +
                        ".customer,materialentry.customer.number,materialentry.customer.name,materialentry.unit," +
                        "materialentry.unqualiqty", filter.toArray(new QFilter[0]), null);
        // InsBadDealRptSaleQueryPlugin.query reads these two keys, so renaming either breaks that
        // query.
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("queryDataSet", query);
        customParam.put("mulcount", mulcount);
        queryParam.setCustomParam(customParam);
        return true;
    }

    /**
     * 注册监听
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit custsearch = getView().getControl("custsearch");
        // The control may be absent from the form, so the listener is only added when it is found.
        if (null != custsearch) {
            custsearch.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 列创建
     *
     * @param event
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        // counttype must be set, because toString on null throws. Values other than "1" to "4"
        // hide nothing. For "3", a customerno column stays visible because customerHidekey does
        // not contain it.
        String counttype = this.getModel().getValue("counttype").toString();
        List<AbstractReportColumn> columns = event.getColumns();
        for (AbstractReportColumn column : columns) {
            ReportColumn rptColumn = (ReportColumn) column;
            if ("1".equals(counttype) && uqpHidekey.indexOf(rptColumn.getFieldKey()) != -1 ||
                    "2".equals(counttype) && uqdHidekey.indexOf(rptColumn.getFieldKey()) != -1 ||
                    "3".equals(counttype) && customerHidekey.indexOf(rptColumn.getFieldKey()) != -1 ||
                    "4".equals(counttype) && matHidekey.indexOf(rptColumn.getFieldKey()) != -1) {
                rptColumn.setHide(true);
            }
        }
        // Columns are marked hidden before the base class handles them.
        super.afterCreateColumn(event);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * 创建新数据初始化默认值
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = getModel();
        super.afterCreateNewData(e);
        // These two fixed biztype ids are written after the base defaults, so they are the biztype
        // a new model starts with.
        long firstBizTypeId = 1157790804945938432L;
        long secondBizTypeId = 1157791038325170176L;
        model.setValue("biztype", new Object[]{firstBizTypeId, secondBizTypeId});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
    }

    /**
     * Returns null; column hiding for this report comes from the counttype lists in
     * afterCreateColumn.
     */
    @Override
    public Map<Integer, Integer[]> getHideMap() {
        return null;
    }

    @Override
    public String[] getHideFields() {
        return null;
    }

    @Override
    public String[] getXname() {
        return null;
    }

    /**
     * Only the two-argument dealResult is wired to InsBadDealSaleRptData; this org-aware variant
     * returns null.
     */
    @Override
    public DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
        return null;
    }

    @Override
    public DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return InsBadDealSaleRptData.dealResult(counttype, query);
    }

    @Override
    public Map<Integer, Integer[]> getXim() {
        return null;
    }

    /**
     * Column keys handed to the base class for the chart, with the key and name below.
     */
    @Override
    public String getChartField() {
        return "customernov";
    }

    @Override
    public String getChartFieldName() {
        return "customername";
    }
}
