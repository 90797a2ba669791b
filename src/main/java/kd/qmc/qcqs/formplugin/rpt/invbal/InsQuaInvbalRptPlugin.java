/*
 * Form plugin for a report over qcnp_invbalinspec documents. queryData removes the trailing
 * count-type filter and the org filter before it, then queries the material entry rows with what
 * remains. It can overwrite their material group through dealMaterGroup. Rows, count type and org
 * ids are stored in the custom parameters for InsQuaRptInvbalQueryPlugin. addFilters can add a
 * warehouse condition, and an org change clears the warehouse selection. FIELDS, XNAME and the
 * hide map are exposed through getHideFields, getXname and getHideMap.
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
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcqs.business.data.InsQuaInvbalRptData;
import kd.qmc.qcqs.business.rpt.InsQuaRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;

/**
 * 检验合格结果报表插件
 */
public class InsQuaInvbalRptPlugin extends InsQuaRptCommonPlugin implements BeforeF7SelectListener {
    /**
     * Column keys. Positions in getHideMap index this order, so 7 and 8 are warehouseno and
     * warehousename.
     */
    private static final String[] FIELDS = new String[]{ "rptyear", "rptmonth", "rptdate","orgno", "orgname", "supplyorgno", "supplyorgname", "warehouseno", "warehousename",
            "matgrono", "matgroname", "materialno", "materialname", "modelnum", "subinspectorno", "subinspectorname", "baseunit", "insqty", "quaqty", "unquaqty"};

    /**
     * Returned by getXname. Besides code and name keys it holds orgnov, supplyorgnov,
     * warehousenov, matgronov, materialnov and subinspectornov, and it leaves out modelnum,
     * baseunit and the quantities.
     */
    private static final String[] XNAME = new String[]{ "rptyear", "rptmonth", "rptdate","orgno", "orgname", "supplyorgno", "supplyorgname", "warehouseno", "warehousename",
            "matgrono", "matgroname", "materialno", "materialname", "subinspectorno", "subinspectorname", "orgnov", "supplyorgnov",
            "warehousenov", "matgronov", "materialnov", "subinspectornov"};
    private static final String QCNP_INVBALINSPEC = "qcnp_invbalinspec";
    private static final String QCQS_INVBALINSQUARPTLIST = "qcqs_invbalinsquarptlist";


    /**
     * The loop stops at the first change that ChartUtil.valueCheck rejects. An org change clears
     * warehousearch, and every other field falls into the empty default branch.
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
            switch (fieldName){
                case "org":
                    model.setValue("warehousearch",null);
                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Same as the defect report's version, except the condition is on matintoentity.warehouse. The
     * passed list is modified and returned, and it is unchanged when nothing is selected.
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
                filter.add(new QFilter("matintoentity.warehouse", "in", warehousearch));
            }
        return filter;
    }

    /**
     * Relies on a fixed tail order: the last filter is the count type and the one before it is the
     * org filter, whose value is cast to List<Long>. Both are removed, so with fewer than two
     * filters the second get fails.
     */
    public boolean queryData(List<QFilter> filter, ReportQueryParam queryParam) {

        // add统计方式指标
        QFilter countType = filter.get(filter.size() - 1);
        filter.remove(countType);
        String mulcount = countType.getValue().toString();

        //界面组织
        QFilter orgFilter = filter.get(filter.size() - 1);
        filter.remove(orgFilter);
        // The org ids are kept out of the document query and travel as "ll" to
        // InsQuaInvbalRptData.dealResult.
        List<Long> orgIds = (List<Long>)orgFilter.getValue();

        DynamicObjectCollection query = QueryServiceHelper.query(QCNP_INVBALINSPEC, QCNP_INVBALINSPEC,
                "inspeenddate,org,org.number,org.name," +
                        "matintoentity.supplyorg,matintoentity.supplyorg.number,matintoentity.supplyorg.name," +
                        "matintoentity.warehouse,matintoentity.warehouse.number,matintoentity.warehouse.name," +
                        "matintoentity.materialid.group,matintoentity.materialid.group.number,matintoentity.materialid.group.name," +
                        "matintoentity.materialid,matintoentity.materialid.number,matintoentity.materialid.name,matintoentity.materialid.modelnum," +
                        "matintoentity.subinspector,matintoentity.subinspector.number,matintoentity.subinspector.name," +
                        "matintoentity.samplingresult,matintoentity.unitfield,matintoentity.unitfield.name," +
                        "matintoentity.materialqty,matintoentity.qualiqty,matintoentity.unqualiqty",
                filter.toArray(new QFilter[0]), null);

        // The query reads inspection end date, org, supply org, warehouse, material group,
        // material, sub-inspector, sampling result, unit and the inspected, qualified and
        // unqualified quantities. The group columns may then be overwritten.
        DynamicObjectCollection resQuery = dealMaterGroup(query);

        // 自定义参数
        Map<String, Object> customParam =  new HashMap<>();
        // InsQuaRptInvbalQueryPlugin.query reads "queryDataSet", "mulcount" and "ll" back from
        // this map.
        customParam.put("queryDataSet", resQuery);
        customParam.put("mulcount", mulcount);
        customParam.put("ll",orgIds);
        queryParam.setCustomParam(customParam);
        return true;
    }

    /**
     * When matgrp has selections, loads bd_materialgroupdetail rows for those groups. Each report
     * row then takes group id, number and name from the first detail row with the same material
     * id. Rows without a match keep the group read from the document, and with no selection
     * nothing changes. The collection is modified in place and returned.
     */
    private DynamicObjectCollection dealMaterGroup(DynamicObjectCollection query) {

        IDataModel model = this.getModel();
        ArrayList<Long> matgrp = null;
        Object value = model.getValue("matgrp");
        if (value!=null && !((DynamicObjectCollection) value).isEmpty()) {
            matgrp = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection) value
                  ) {
                matgrp.add(d.getLong("fbasedataid_id"));
            }
            QFilter f = new QFilter("group.id", "in", matgrp);

            // The aliases groupnumber and groupname are the names the copy loop reads.
            DynamicObjectCollection materialGroupDetails = QueryServiceHelper.query("bd_materialgroupdetail","bd_materialgroupdetail", "material.id,group,group.number as groupnumber,group.name as groupname", f.toArray(),null);
            // Nested scan whose cost grows with report rows times detail rows. Example: a row with
            // material M read under group A, where matgrp holds B and a detail (M, B) exists, ends
            // up showing B.
            for (DynamicObject dyn : query) {
                Long materId = dyn.getLong("matintoentity.materialid");
                for (DynamicObject obj: materialGroupDetails) {
                    Long materialID = obj.getLong("material.id");
                    if(materId.equals(materialID)){
                        dyn.set("matintoentity.materialid.group",obj.get("group"));
                        dyn.set("matintoentity.materialid.group.name",obj.get("groupname"));
                        dyn.set("matintoentity.materialid.group.number",obj.get("groupnumber"));
                        break;
                    }
                }
            }
            return query;
        }
        return query;
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit warehousearch = this.getView().getControl("warehousearch");
        if (warehousearch != null) {
            warehousearch.addBeforeF7SelectListener(this);
        }

    }
    /**
     * 指定 [倍数-字段]
     * @return
     */
    public Map<Integer, Integer[]> getHideMap() {

        // Same key-to-position table as InsQuaRptInvbalQueryPlugin.getHideMap. Read against
        // FIELDS, key 8 gives warehouseno and warehousename, and key 6 gives matgrono and
        // matgroname.
        Map<Integer, Integer[]> im = new HashMap<>();
        im.put(1,  new Integer[] {0} );
        im.put(2, new Integer[] {0, 1} );
        im.put(3, new Integer[] {2} );
        im.put(4, new Integer[] {3, 4} );
        im.put(5, new Integer[] {5, 6} );
        im.put(6, new Integer[] {9, 10} );
        im.put(7, new Integer[] {11,12,13,16} );
        im.put(8, new Integer[] {7, 8} );
        im.put(9, new Integer[] {14, 15} );
        return im;

    }

    /**
     * The static arrays are returned directly, so a caller that changes an element changes it for
     * every later call.
     */
    public String[] getHideFields(){
        return  FIELDS;
    }

    public String[] getXname(){
        return  XNAME;
    }

    // 获取对应单据关联实体billForm
    public String getBillForm(){
        return QCNP_INVBALINSPEC;
    }

    // 获取当前实体对应的报表listForm,供前端跳转
    public  String getListForm(){
        return QCQS_INVBALINSQUARPTLIST;
    }


    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
       // Only the base handling runs; unlike the defect report, no columns are hidden here by
       // count type.
       super.afterCreateColumn(event);

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }


    /**
     * The default business type is written before the base initialization, the reverse of the
     * order in the defect report plugin.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        // 默认业务类型
        model.setValue("biztype", new Object[]{1176040910430171136L});
        super.afterCreateNewData(e);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
    }


    /**
     * Delegates with count type, rows and org ids. The two-argument overload and getXim return
     * null for this report.
     */
    public DataSet dealResult(String mulcounttype, DynamicObjectCollection query,List<Long> orgIds) {
      return InsQuaInvbalRptData.dealResult(mulcounttype, query,orgIds);
    }
    public DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return null;
    }
    // 图表横坐标
    public Map<Integer, Integer[]> getXim() {
        return null;
    }
}
