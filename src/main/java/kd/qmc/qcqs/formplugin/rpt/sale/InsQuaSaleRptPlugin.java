/*
 * Sets up a sales inspection-quality report on qcas_saleinspec. addFilters adds an optional
 * customer filter. queryData then removes the trailing count-type and org filters and loads the
 * inspection entry rows. When groups are picked in matgrp, it rewrites the rows' material-group
 * columns, then stores rows, count type and org ids in the custom param for
 * InsQuaRptSaleQueryPlugin. FIELDS and getHideMap describe the report columns by index, and the
 * same map appears in the query plugin. Changing org clears the customer selection, and new data
 * preselects two fixed biztype ids.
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
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcqs.business.data.InsQuaSaleRptData;
import kd.qmc.qcqs.business.rpt.InsQuaRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;

public class InsQuaSaleRptPlugin extends InsQuaRptCommonPlugin implements BeforeF7SelectListener {
    /**
     * Position matters: getHideMap values are indexes into this array (16 is baseunit), so
     * inserting or reordering entries shifts every mapping. The array is returned by
     * getHideFields.
     */
    private static final String[] FIELDS = new String[]{"rptyear", "rptmonth", "rptdate",
            "orgno", "orgname",
            "supplyorgno", "supplyorgname",
            "customerno", "customername",
            "matgrono", "matgroname",
            "materialno", "materialname", "modelnum",
            "subinspectorno", "subinspectorname",
            "baseunit",
            "insqty", "quaqty", "unquaqty"};

    // 扣除不筛选的字段
    private static final String[] XNAME = new String[]{"rptyear", "rptmonth", "rptdate",
            "orgno", "orgname",
            "supplyorgno", "supplyorgname",
            "customerno", "customername",
            "matgrono", "matgroname",
            "materialno", "materialname",
            "subinspectorno", "subinspectorname",
            "orgnov", "supplyorgnov", "customernov", "matgronov", "materialnov", "subinspectornov"};
    /**
     * Bill entity queried in queryData and returned by getBillForm, while the next constant is
     * returned by getListForm.
     */
    private static final String QCAS_SALEINSPEC = "qcas_saleinspec";
    private static final String QCQS_SALEINSQUARPTLIST = "qcqs_saleinsquarptlist";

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
            // Stops at the first change that ChartUtil.valueCheck rejects, and later entries in
            // the change set are skipped.
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }
            switch (fieldName) {
                // A new org clears custsearch, so customers picked under the previous org do not
                // reach addFilters.
                case "org":
                    model.setValue("custsearch", null);
                    break;
            }
        }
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
        // A null or empty selection leaves the filter list unchanged; otherwise the collected ids
        // are matched against matintoentity.customer.
        if (null != value && !((DynamicObjectCollection) value).isEmpty()) {
            custsearch = new ArrayList<>();
            for (DynamicObject d : ((DynamicObjectCollection) value)) {
                custsearch.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("matintoentity.customer", "in", custsearch));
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
        // Removal order is fixed. The count-type filter must be last, and once it is gone, the org
        // filter must be the new last entry. Both are removed so neither reaches
        // QueryServiceHelper, and with fewer than two filters this throws.
        QFilter countType = filter.get(filter.size() - 1);
        filter.remove(countType);
        String mulcount = countType.getValue().toString();

        // Its value is cast unchecked to List<Long>, so it must hold Long ids for dealResult to
        // use them.
        QFilter orgFilter = filter.get(filter.size() - 1);
        filter.remove(orgFilter);
        // orgIds reaches the query plugin through the custom param "ll" and is passed on to
        // dealResult.
        List<Long> orgIds = (List<Long>) orgFilter.getValue();
        // Loads one row per inspection entry: org, supply org, customer, material group, material,
        // model, subinspector, sampling result, unit, and material, qualified and unqualified
        // quantities, with no sort order.
        DynamicObjectCollection query = QueryServiceHelper.query(QCAS_SALEINSPEC,
                QCAS_SALEINSPEC, "inspeenddate,org,org.number,org.name," +
                        "matintoentity.supplyorg," + "matintoentity.supplyorg.number,matintoentity.supplyorg.name," +
                        "matintoentity.customer,matintoentity.customer.number,matintoentity.customer.name," +
                        "matintoentity.materialid.group,matintoentity.materialid.group.number,matintoentity" +
                        ".materialid.group.name," +
                        "matintoentity.materialid,matintoentity.materialid.number,matintoentity.materialid.name," +
                        "matintoentity.materialid.modelnum,matintoentity.subinspector,matintoentity.subinspector" +
                        ".number,matintoentity.subinspector.name," +
                        "matintoentity.samplingresult,matintoentity.unitfield,matintoentity.unitfield.name," +
                        "matintoentity.materialqty,matintoentity.qualiqty,matintoentity.unqualiqty",
                filter.toArray(new QFilter[0]), null);
        // The group columns are replaced only when matgrp has entries; otherwise the collection
        // comes back untouched.
        DynamicObjectCollection resQuery = dealMaterGroup(query);
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("queryDataSet", resQuery);
        customParam.put("mulcount", mulcount);
        customParam.put("ll", orgIds);
        queryParam.setCustomParam(customParam);
        return true;
    }

    /**
     * Overwrites in place the group id, name and number of each row whose material is listed in
     * bd_materialgroupdetail under a group picked in matgrp, using the first matching detail row.
     * No row is removed, and a row whose material is in no picked group keeps its materialid.group
     * values. Example: G2 is picked, a row's material 100 shows group G1, and a detail row puts
     * 100 in G2, so the row now shows G2.
     */
    private DynamicObjectCollection dealMaterGroup(DynamicObjectCollection query) {
        IDataModel model = this.getModel();
        Object value = model.getValue("matgrp");
        List<Long> matgrp = null;
        if (null != value && !((DynamicObjectCollection) value).isEmpty()) {
            matgrp = new ArrayList<>();
            for (DynamicObject d : ((DynamicObjectCollection) value)) {
                matgrp.add(d.getLong("fbasedataid_id"));
            }
            QFilter f = new QFilter("group.id", "in", matgrp);
            // The groupnumber and groupname aliases are the names the loop below reads back.
            DynamicObjectCollection materialGroupDetails = QueryServiceHelper.query("bd_materialgroupdetail",
                    "bd_materialgroupdetail", "material.id,group," +
                            "group.number as groupnumber,group.name as groupname", f.toArray(), null);
            // Every detail row is scanned for each query row, so the cost grows with rows times
            // details, and break keeps the first match.
            for (DynamicObject dyn : query) {
                Long materId = dyn.getLong("matintoentity.materialid");
                for (DynamicObject obj : materialGroupDetails) {
                    Long materialID = obj.getLong("material.id");
                    if (materId.equals(materialID)) {
                        dyn.set("matintoentity.materialid.group", obj.get("group"));
                        dyn.set("matintoentity.materialid.group.name", obj.get("groupname"));
                        dyn.set("matintoentity.materialid.group.number", obj.get("groupnumber"));
                        break;
                    }
                }
            }
            // Both paths return the same collection object that was passed in.
            return query;
        }
        return query;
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
     * Has the same entries as InsQuaRptSaleQueryPlugin.getHideMap, and both index the same FIELDS
     * order, so a change to one needs the same change to the other. Key 8, for example, picks
     * indexes 7 and 8: customerno and customername.
     */
    @Override
    public Map<Integer, Integer[]> getHideMap() {
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1, new Integer[]{0});
        im.put(2, new Integer[]{0, 1});
        im.put(3, new Integer[]{2});
        im.put(4, new Integer[]{3, 4});
        im.put(5, new Integer[]{5, 6});
        im.put(6, new Integer[]{9, 10});
        im.put(7, new Integer[]{11, 12, 13, 16});
        im.put(8, new Integer[]{7, 8});
        im.put(9, new Integer[]{14, 15});
        return im;
    }

    @Override
    public String[] getHideFields() {
        return FIELDS;
    }

    /**
     * XNAME adds the orgnov, supplyorgnov, customernov, matgronov, materialnov and subinspectornov
     * keys, which FIELDS lacks. It leaves out modelnum, baseunit and the three quantities.
     */
    @Override
    public String[] getXname() {
        return XNAME;
    }

    @Override
    public String getBillForm() {
        return QCAS_SALEINSPEC;
    }

    @Override
    public String getListForm() {
        return QCQS_SALEINSQUARPTLIST;
    }

    /**
     * 列创建
     *
     * @param event
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        // Only delegates here; no columns are hidden by counttype, unlike in the
        // nonconforming-goods plugin.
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
        // Here biztype is set before super.afterCreateNewData runs, so any biztype written by the
        // base would replace it; InsBadDealSaleRptPlugin uses the opposite order.
        IDataModel model = this.getModel();
        long firstBizTypeId = 1157790804945938432L;
        long secondBizTypeId = 1157791038325170176L;
        model.setValue("biztype", new Object[]{firstBizTypeId, secondBizTypeId});
        super.afterCreateNewData(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
    }

    /**
     * The three-argument variant is the one wired to InsQuaSaleRptData and receives the org ids
     * taken in queryData; the two-argument variant returns null.
     */
    @Override
    public DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
        return InsQuaSaleRptData.dealResult(mulcounttype, query, orgIds);
    }

    @Override
    public DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return null;
    }

    /**
     * Returns null, as the same method does in InsBadDealSaleRptPlugin.
     */
    @Override
    public Map<Integer, Integer[]> getXim() {
        return null;
    }
}
