/*
 * Drives the filter form of the production defect-handling report. It fills the analysis-dimension
 * combo and sets the default business type. It limits the F7 pick lists for department, workshop,
 * work center and operation by the selected orgs, and clears those picks when org changes.
 * addFilters turns the multi-select picks into QFilters. queryData removes the count-type filter
 * from the end of the list, adds an operation filter, queries entry fields of qcpp_manubaddeal,
 * and hands the rows and dimension code to the list data plugin through custom params.
 * afterCreateColumn hides columns that do not belong to the chosen dimension, and getXim and
 * getChartField supply chart settings.
 */
package kd.qmc.qcqs.formplugin.rpt.manu;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.qmc.qcqs.business.ProductInspectHelper;
import kd.qmc.qcqs.business.data.InsBadDealManuRptData;
import kd.qmc.qcqs.business.rpt.InsBadDealRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;
import kd.qmc.qcqs.common.util.ManuBadAnalysisDimEnum;

/**
 * @Description 生产不良处理单 报表插件
 */
public class InsBadDealManuRptPlugin extends InsBadDealRptCommonPlugin implements BeforeF7SelectListener {
    /**
     * 1. uqpHidekey为不良问题分类（ManuBadAnalysisDimEnum.PROBLEMBADGROUP）情况下隐藏的字段
     * 2. uqdHidekey为不良处理方式（ManuBadAnalysisDimEnum.HANDMETHED）情况下隐藏的字段
     * 3. centerHidekey为工作中心（ManuBadAnalysisDimEnum.OPRWORKCENTER）情况下隐藏的字段
     * 4. matHidekey为物料（ManuBadAnalysisDimEnum.MATERIAL）情况下隐藏的字段
     * 5. workHidekey为生产车间（ManuBadAnalysisDimEnum.PRODUCTWORKSHOP）情况下隐藏的字段
     * 6. opHidekey为工序（ManuBadAnalysisDimEnum.OPROPERATION）情况下隐藏的字段
     * 7. oprworkshopHideKey为生产部门（ManuBadAnalysisDimEnum.OPRWORKSHOP）情况下隐藏的字段
     */
    private static String uqpHidekey = "handmethedno,handmethedname,oprworkcenterno,oprworkcentername,materialno,materialname,modelnum,baseunit,unquaqty," +
            "productionworkshopno, productionworkshopname,oproperationno, oproperationname,  oprworkshopno, oprworkshopname";
    /**
     * Every hide list, this one included, contains unquaqty. afterCreateColumn matches keys by
     * substring against the whole string, so the spaces after some commas do not stop a key from
     * matching.
     */
    private static String uqdHidekey = "unquaprobno,unquaprobname,oprworkcenterno,oprworkcentername,materialno,materialname,modelnum,baseunit,unquaqty," +
            "productionworkshopno, productionworkshopname,oproperationno, oproperationname, oprworkshopno, oprworkshopname";
    private static String centerHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,materialno,materialname,modelnum,baseunit,unquaqty," +
            "productionworkshopno, productionworkshopname,oproperationno, oproperationname,  oprworkshopno, oprworkshopname";
    private static String matHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,oprworkcenterno,oprworkcentername,unquaqty," +
            "productionworkshopno, productionworkshopname,oproperationno, oproperationname, oprworkshopno, oprworkshopname";
    /**
     * baseunit is absent from this list and from matHidekey, opHidekey and oprworkshopHideKey, so
     * the unit column stays visible for those four dimensions and is hidden for the other three.
     */
    private static String workHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,oprworkcenterno,oprworkcentername,unquaqty," +
            "oproperationno, oproperationname, oprworkshopno, oprworkshopname, materialno, materialname, modelnum";
    private static String opHidekey = "unquaprobno,unquaprobname,handmethedno,handmethedname,oprworkcenterno,oprworkcentername,unquaqty," +
            "productionworkshopno, productionworkshopname, oprworkshopno, oprworkshopname, materialno, materialname, modelnum";
    private static String oprworkshopHideKey = "unquaprobno,unquaprobname,handmethedno,handmethedname,materialno,materialname,modelnum,unquaqty," +
            "productionworkshopno, productionworkshopname,oproperationno, oproperationname,oprworkcenterno,oprworkcentername";
    /**
     * qcpp_manubaddeal       单据标识
     * qcqs_manuinsbadrptlist 列表标识
     */
    private static final String QCPP_MANUBADDEAL = "qcpp_manubaddeal";
    /**
     * Returned by getBillForm and getListForm; QCPP_MANUBADDEAL is also the entity that queryData
     * reads.
     */
    private static final String QCQS_MANUINSBADRPTLIST = "qcqs_manuinsbadrptlist";

    /**
     * Keys of the four multi-select base-data search fields. Each is used both as a model property
     * and as a control key, and beforeF7Select compares them with the property name of the field
     * being picked.
     */
    private static final String OPROPERATIONSEARCH = "oproperationsearch";
    private static final String CENTERSEARCH = "centersearch";
    private static final String PRODUCTIONSEARCH = "productionsearch";
    private static final String OPRWORKSHOPSEARCH = "oprworkshopsearch";
    /**
     * 默认业务类型
     */
    private static final Long wgbizType = 960042976074041344L;
    private static final Long gxjybizType = 960041773667747840L;
    private static final Long gxsjbizType = 960042738642880512L;

    /**
     * @Description 初始化统计对象下拉框
     * @return void
     */
    private void setGxValue() {
        // The item list is rebuilt on each call. The values "1" to "7" are what counttype holds
        // afterwards and what afterCreateColumn compares with the ManuBadAnalysisDimEnum ids.
        ComboEdit comboEdit = this.getControl("counttype");
        List<ComboItem> data = new ArrayList<>();
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("不良问题分类", "InsBadDealManuRptPlugin_0", "qmc-qcqs-formplugin", new Object[0])), "1"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("不良处理方式", "InsBadDealManuRptPlugin_1", "qmc-qcqs-formplugin", new Object[0])), "2"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("工作中心", "InsBadDealManuRptPlugin_4", "qmc-qcqs-formplugin", new Object[0])), "3"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("物料", "InsBadDealManuRptPlugin_3", "qmc-qcqs-formplugin", new Object[0])), "4"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("生产车间", "InsBadDealManuRptPlugin_5", "qmc-qcqs-formplugin", new Object[0])), "5"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("工序", "InsBadDealManuRptPlugin_6", "qmc-qcqs-formplugin", new Object[0])), "6"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("生产部门", "InsBadDealManuRptPlugin_2", "qmc-qcqs-formplugin", new Object[0])), "7"));
        comboEdit.setComboItems(data);
        // Defaulting to "1" gives counttype a value, which afterCreateColumn needs because it
        // calls toString on it.
        this.getModel().setValue("counttype", "1");
    }

    /**
     * @Description 组织改变时，清空查询条件
     * @param e
     * @return void
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The parent handles the change first; this override only adds the clearing of the search
        // fields.
        super.propertyChanged(e);
        IDataModel model = getModel();
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();

        // 遍历集合 使用集合中的数据
        for (int i = 0; i < changeSet.length; i++) {
            ChangeData changeData = changeSet[i];
            // 改变后的值
            Object newValue = changeData.getNewValue();

            // 改变前的值
            Object oldValue = changeData.getOldValue();

            // Stops scanning at the first change for which ChartUtil.valueCheck(newValue,
            // oldValue) returns false, so later entries in the change set are not looked at.
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }

            // The F7 lists for these four fields are filtered by the selected orgs in
            // beforeF7Select, so picks made under the previous org selection are cleared.
            if ("org".equals(fieldName)) {
                model.setValue(OPRWORKSHOPSEARCH, null);
                model.setValue(PRODUCTIONSEARCH, null);
                model.setValue(OPROPERATIONSEARCH, null);
                model.setValue(CENTERSEARCH, null);
            }
        }
    }

    /**
     * @Description Form标识
     * @return java.lang.String
     */
    public String getBillForm() {
        return QCPP_MANUBADDEAL;
    }

    /**
     * @Description List标识
     * @return java.lang.String
     */
    public String getListForm() {
        return QCQS_MANUINSBADRPTLIST;
    }

    /**
     * @Description 设置过滤条件
     * @param filter 查询过滤参数
     * @return java.util.List<kd.bos.orm.query.QFilter>
     */
    public List<QFilter> addFilters(List<QFilter> filter) {
        // Mutates and returns the caller's list. Each multi-select field holds rows whose
        // fbasedataid_id is the id of a picked record, and a null or empty field adds nothing. For
        // example, picking workshops 101 and 102 in productionsearch appends
        // materialentry.productionworkshop in (101, 102). Operation picks are not handled here;
        // queryData adds them through setOperatFilter.
        IDataModel model = getModel();
        // 生产部门
        List<Long> oprworkshopsearch = null;
        // 获取查询字段
        Object value = model.getValue(OPRWORKSHOPSEARCH);
        // 过滤查询条件
        if (value != null && !((DynamicObjectCollection) value).isEmpty()) {
            // 生产部门
            oprworkshopsearch = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection) value) {
                oprworkshopsearch.add(d.getLong("fbasedataid_id"));
            }
            // fbasedataid为DynamicObject对应属性名
            filter.add(new QFilter("materialentry.oprworkshop", "in", oprworkshopsearch));
        }
        // 生产车间
        List<Long> productionSearch = null;
        // 获取查询字段
        Object productionValue = model.getValue(PRODUCTIONSEARCH);
        // 过滤查询条件
        if (productionValue != null && !((DynamicObjectCollection) productionValue).isEmpty()) {
            // 生产车间
            productionSearch = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection) productionValue) {
                productionSearch.add(d.getLong("fbasedataid_id"));
            }
            // fbasedataid为DynamicObject对应属性名
            filter.add(new QFilter("materialentry.productionworkshop", "in", productionSearch));
        }
        // 工作中心
        List<Long> centerSearch = null;
        // 获取查询字段
        Object oprworkcenterValue = model.getValue(CENTERSEARCH);
        // 过滤查询条件
        if (oprworkcenterValue != null && !((DynamicObjectCollection) oprworkcenterValue).isEmpty()) {
            // 工作中心
            centerSearch = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection) oprworkcenterValue) {
                centerSearch.add(d.getLong("fbasedataid_id"));
            }
            // fbasedataid为DynamicObject对应属性名
            filter.add(new QFilter("materialentry.oprworkcenter", "in", centerSearch));
        }
        // Filters are appended at the end of the same list that came in, which is then returned.
        return filter;
    }


    /**
     * @Description 根据单据标识等条件查询出对应单据，给到二次加工处理
     * @param filter 查询过滤参数
     * @param queryParam 查询参数
     * @return boolean
     */
    public boolean queryData(List<QFilter> filter, ReportQueryParam queryParam) {
        // 单独拿出最后删除的
        QFilter countType = filter.get(filter.size() - 1);
        // Relies on the count-type filter being the last element of the incoming list. It is
        // removed so that it is not applied to the bill query, and its value as a string becomes
        // mulcount.
        filter.remove(countType);
        String mulcount = countType.getValue().toString();
        // 设置工序过滤
        filter = setOperatFilter(filter);
        // 关联查询获取所需字段
        DynamicObjectCollection query = QueryServiceHelper.query(QCPP_MANUBADDEAL, QCPP_MANUBADDEAL,
                "materialentry.unqualitype," +
                        "materialentry.unqualitype.number," +
                        "materialentry.unqualitype.name," +
                        "materialentry.newhandmode," +
                        "materialentry.newhandmode.number," +
                        "materialentry.newhandmode.name," +
                        "materialentry.materielid," +
                        "materialentry.materielid.number," +
                        "materialentry.materielid.name," +
                        "materialentry.oprworkshop," +
                        "materialentry.oprworkshop.number," +
                        "materialentry.oprworkcenter," +
                        "materialentry.oprworkcenter.number," +
                        "materialentry.oprworkcenter.name," +
                        "materialentry.productionworkshop," +
                        "materialentry.productionworkshop.number," +
                        "materialentry.productionworkshop.name," +
                        "materialentry.qroute," +
                        "materialentry.qroute.number," +
                        "materialentry.qroute.name," +
                        "materialentry.oproperation," +
                        "materialentry.oproperation.number," +
                        "materialentry.oproperation.name," +
                        "materialentry.processseq," +
                        "materialentry.operationno," +
                        "materialentry.reporderno," +
                        "materialentry.oprworkshop.name," +
                        "materialentry.unit," +
                        "materialentry.unqualiqty", filter.toArray(new QFilter[0]), null);
        // InsBadDealRptManuQueryPlugin.query reads the rows and the dimension code back under the
        // same keys, "queryDataSet" and "mulcount", and passes them to
        // InsBadDealManuRptData.dealResult.
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("queryDataSet", query);
        customParam.put("mulcount", mulcount);
        queryParam.setCustomParam(customParam);
        // Returns true in every case; the report rows are built later from the custom params.
        return true;
    }

    /**
     * @Description 追加工序过滤
     * @param filter
     * @return java.util.List<kd.bos.orm.query.QFilter>
     */
    private List<QFilter> setOperatFilter(List<QFilter> filter) {
        // When operations are picked, inserts materialentry.oproperation.id in (...) just before
        // the current last filter, so that filter keeps its final position. With filters [A, B]
        // and operations 7 and 8, the list becomes [A, op in (7, 8), B]. The list must hold at
        // least one filter in that case, because get(size - 1) is read.
        Object operatCol = this.getModel().getValue(OPROPERATIONSEARCH);
        if (operatCol != null && ((DynamicObjectCollection) operatCol).size() > 0) {
            ArrayList<Long> operationIds = new ArrayList<>(10);
            DynamicObjectCollection forCol = (DynamicObjectCollection) operatCol;
            for (DynamicObject obj : forCol) {
                operationIds.add(obj.getLong("fbasedataid_id"));
            }
            // 追加设置新的设置
            QFilter newFilter = new QFilter("materialentry.oproperation.id", QCP.in, operationIds);
            QFilter last = filter.get(filter.size() - 1);
            filter.remove(filter.size() - 1);
            filter.add(newFilter);
            filter.add(last);
        }
        return filter;
    }

    /**
     * @Description 注册事件
     * @param e
     * @return void
     */
    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as the BeforeF7Select listener on the four search controls and on
        // biztype. A control that is not on the form is skipped by its null check, and
        // beforeF7Select then branches on the property name.
        super.registerListener(e);
        BasedataEdit oprworkshopsearch = this.getView().getControl(OPRWORKSHOPSEARCH);
        if (oprworkshopsearch != null) {
            oprworkshopsearch.addBeforeF7SelectListener(this);
        }
        BasedataEdit biztype = this.getView().getControl("biztype");
        if (biztype != null) {
            biztype.addBeforeF7SelectListener(this);
        }
        BasedataEdit centersearch = this.getView().getControl(CENTERSEARCH);
        if (centersearch != null) {
            centersearch.addBeforeF7SelectListener(this);
        }
        BasedataEdit oproperationsearch = this.getView().getControl(OPROPERATIONSEARCH);
        if (oproperationsearch != null) {
            oproperationsearch.addBeforeF7SelectListener(this);
        }
        BasedataEdit productionsearch = this.getView().getControl(PRODUCTIONSEARCH);
        if (productionsearch != null) {
            productionsearch.addBeforeF7SelectListener(this);
        }

    }

    /**
     * @param event
     * @return void
     * @Description 设置隐藏
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        // 获取分析维度
        String counttype = this.getModel().getValue("counttype").toString();
        // The current dimension is the counttype combo value. A column is hidden when that
        // dimension's enum id equals counttype and the column's field key occurs anywhere in that
        // dimension's list; this is a substring test on the whole string, not a split on commas.
        // If counttype equals none of the seven ids, no column is hidden here.
        List<AbstractReportColumn> columns = event.getColumns();
        for (AbstractReportColumn column : columns) {
            ReportColumn rptColumn = (ReportColumn) column;
            if ((ManuBadAnalysisDimEnum.PROBLEMBADGROUP.getId().equals(counttype) && uqpHidekey.contains(rptColumn.getFieldKey())) ||
                    (ManuBadAnalysisDimEnum.HANDMETHED.getId().equals(counttype) && uqdHidekey.contains(rptColumn.getFieldKey())) ||
                    (ManuBadAnalysisDimEnum.OPRWORKCENTER.getId().equals(counttype) && centerHidekey.contains(rptColumn.getFieldKey())) ||
                    (ManuBadAnalysisDimEnum.MATERIAL.getId().equals(counttype) && matHidekey.contains(rptColumn.getFieldKey())) ||
                    (ManuBadAnalysisDimEnum.PRODUCTWORKSHOP.getId().equals(counttype) && workHidekey.contains(rptColumn.getFieldKey())) ||
                    (ManuBadAnalysisDimEnum.OPROPERATION.getId().equals(counttype) && opHidekey.contains(rptColumn.getFieldKey())) ||
                    (ManuBadAnalysisDimEnum.OPRWORKSHOP.getId().equals(counttype) && oprworkshopHideKey.contains(rptColumn.getFieldKey()))) {
                rptColumn.setHide(true);
            }
        }
        super.afterCreateColumn(event);
    }

    /**
     * @Description 关闭回调
     * @param closedCallBackEvent
     * @return void
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only delegates to the parent.
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * @Description 创建新数据
     * @param e
     * @return void
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // biztype is set with an Object array holding wgbizType. setGxValue then builds the
        // counttype items and selects "1", so both defaults exist before the first query.
        IDataModel model = this.getModel();
        super.afterCreateNewData(e);
        model.setValue("biztype", new Object[]{wgbizType});
        this.setGxValue();
    }

    /**
     * @Description 选择器前置监听事件
     * @param e
     * @return void
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Each branch replaces the list filter of the pick dialog for one search field. biztype
        // and any other key get only the parent's handling. qorg is the multi-select org field,
        // read as a collection of rows that carry fbasedataid_id.
        super.beforeF7Select(e);
        IDataModel model = this.getModel();
        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        // 获取组织
        DynamicObjectCollection qorg = (DynamicObjectCollection) model.getValue("org");
        if (OPRWORKSHOPSEARCH.equals(key)) {
            //设置前端生产部门字段基础资料既有使用权+分配权
            QFilter qFilter = ProductInspectHelper.getFilterProductDep(qorg);
            // The helper builds the department filter from the whole org collection.
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
        if (OPROPERATIONSEARCH.equals(key)) {
            //设置前端工序字段基础资料既有使用权+分配权
            QFilter filter = null;
            // ORs one mpdm_workprocedure base-data filter per selected org, so operations from any
            // of the orgs are offered. With no org rows the filter stays null, and that null is
            // what gets set on the list.
            for (DynamicObject orgObj : qorg) {
                if (filter == null) {
                    filter = BaseDataServiceHelper.getBaseDataFilter("mpdm_workprocedure", orgObj.getLong("fbasedataid_id"));
                } else {
                    filter.or(BaseDataServiceHelper.getBaseDataFilter("mpdm_workprocedure", orgObj.getLong("fbasedataid_id")));
                }
            }
            showParameter.getListFilterParameter().setFilter(filter);
        }
        if (CENTERSEARCH.equals(key)) {
            List<Long> orgIds = new ArrayList<>();
            if (qorg != null && !qorg.isEmpty()) {
                for (DynamicObject d : qorg) {
                    orgIds.add(d.getLong("fbasedataid_id"));
                }
            }
            // Offers records created by any selected org, OR records whose ctrlstrategy is "5".
            // When no org is selected, the list filter is left as the parent set it.
            if (orgIds.size() > 0) {
                QFilter qFilter = new QFilter("createorg", QCP.in, orgIds);
                qFilter.or(new QFilter("ctrlstrategy", QCP.equals, "5"));
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }

        if (PRODUCTIONSEARCH.equals(key)) {
            List<Long> orgIds = new ArrayList<>();
            if (qorg != null && !qorg.isEmpty()) {
                for (DynamicObject d : qorg) {
                    orgIds.add(d.getLong("fbasedataid_id"));
                }
            }
            // Same org rule as the work-center branch, applied to the production workshop picker.
            if (orgIds.size() > 0) {
                QFilter qFilter = new QFilter("createorg", QCP.in, orgIds);
                qFilter.or(new QFilter("ctrlstrategy", QCP.equals, "5"));
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }

    public Map<Integer, Integer[]> getHideMap() {
        // Returns null; no hide map is supplied here.
        return null;
    }

    public String[] getHideFields() {
        // Returns null; column hiding is done in afterCreateColumn instead.
        return null;
    }

    public String[] getXname() {
        // Returns null rather than axis names.
        return null;
    }

    public DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
        // This three-argument form returns null. The report rows come from the two-argument
        // dealResult below.
        return null;
    }

    /**
     * @Description 重写父类方法，处理结果
     * @param counttype
     * @param query
     * @return kd.bos.algo.DataSet
     */
    public DataSet dealResult(String counttype, DynamicObjectCollection query) {
        // The same call InsBadDealRptManuQueryPlugin makes, there with the mulcount and rows taken
        // from the custom params.
        return InsBadDealManuRptData.dealResult(counttype, query);
    }

    /**
     * @Description 行组号映射    图表用
     * @return java.util.Map<java.lang.Integer, java.lang.Integer[]>
     */
    public Map<Integer, Integer[]> getXim() {
        // Maps chart row-group numbers to arrays of column indexes. r is incremented before each
        // later put, so the keys run from 1 to 11. For example, key 4 maps to {15, 4}, key 10 to
        // {24, 26} and key 11 to {21, 23}; only keys 1 and 3 map to single indexes.
        Map<Integer, Integer[]> im = new HashMap<>(11);
        int r = 1;
        im.put(r, new Integer[]{0});
        r++;
        im.put(r, new Integer[]{0, 1});
        r++;
        im.put(r, new Integer[]{2});

        r++;
        im.put(r, new Integer[]{15, 4});

        r++;
        im.put(r, new Integer[]{16, 6});

        r++;
        im.put(r, new Integer[]{18, 10});

        r++;
        im.put(r, new Integer[]{19, 12});

        r++;
        im.put(r, new Integer[]{17, 8});

        r++;
        im.put(r, new Integer[]{20, 14});

        r++;
        im.put(r, new Integer[]{24, 26});

        r++;
        im.put(r, new Integer[]{21, 23});
        return im;
    }

    /**
     * @Description 图表对应列名
     * @return java.lang.String
     */
    public String getChartField() {
        // The key is returned as it stands; getChartFieldName returns the matching name column,
        // oprworkcentername.
        return "oprworkcenternov";
    }

    public String getChartFieldName() {
        return "oprworkcentername";
    }
}
