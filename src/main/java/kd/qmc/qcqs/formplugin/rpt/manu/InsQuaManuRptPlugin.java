/*
 * Drives the query form of a manufacturing-inspection quality report: it sets the form's defaults,
 * narrows base-data pickers by the selected organizations, and prepares the rows the report list
 * shows. When the form opens, afterCreateNewData sets a default business type and fills the
 * count-type combo with values "1" to "12". Those same numbers key getHideMap (positions in
 * FIELDS) and getXim (positions in XNAME). On query, queryData pops the count-type and org filters
 * off the end of the filter list and reads qcpp_manuinspec rows. It then overwrites material
 * groups and hands rows, count type and org ids to the list data plugin through the custom
 * parameters "queryDataSet", "mulcount" and "ll".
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
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.qmc.qcqs.business.ProductInspectHelper;
import kd.qmc.qcqs.business.data.InsQuaManuRptData;
import kd.qmc.qcqs.business.rpt.InsQuaRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;

public class InsQuaManuRptPlugin extends InsQuaRptCommonPlugin implements BeforeF7SelectListener {
    // 检验汇总隐藏字段
    private static final String[] FIELDS = {
            "rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno", "supplyorgname", "oprworkcenterno",
            "oprworkcentername", "matgrono", "matgroname", "materialno",
            "materialname", "modelnum", "subinspectorno", "subinspectorname",
            "baseunit", "insqty", "quaqty", "unquaqty", "qrouteno", "qroutename",
            "productionworkshopno", "productionworkshopname", "oproperationno", "oproperationname",
            "processseq", "operationno", "oprworkshopno", "oprworkshopname"
    };
    /**
     * getXim picks columns from this array by position; the "nov" names sit at 15 to 20, 23, 26
     * and 29, interleaved with the plain fields, so positions differ from FIELDS for the same
     * name.
     */
    private static final String[] XNAME = {
            "rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno", "supplyorgname", "oprworkcenterno",
            "oprworkcentername", "matgrono", "matgroname", "materialno",
            "materialname", "subinspectorno", "subinspectorname", "orgnov", "supplyorgnov",
            "oprworkcenternov", "matgronov", "materialnov",
            "subinspectornov",
            "qrouteno", "qroutename", "qroutenov",
            "productionworkshopno", "productionworkshopname", "productionworkshopnov",
            "oproperationno", "oproperationname", "oproperationnov",
            "processseq", "operationno", "oprworkshopno", "oprworkshopname"
    };
    
    /**
     * Used both as the entity queried in queryData and as the value of getBillForm.
     */
    private static final String QCPP_MANUINSPEC = "qcpp_manuinspec";
    private static final String QCQS_MANUINSQUARPTLIST = "qcqs_manuinsquarptlist";
    
    // 筛选方案字段
    private static final String OPROPERATIONSEARCH = "oproperationsearch";
    private static final String CENTERSEARCH = "centersearch";
    private static final String PRODUCTIONSEARCH = "productionsearch";
    private static final String OPRWORKSHOPSEARCH = "oprworkshopsearch";
    
    /**
     * Written as the default business type in afterCreateNewData.
     */
    private static final Long wgbizType = 960042976074041344L;
    private static final Long gxjybizType = 960041773667747840L;
    private static final Long gxsjbizType = 960042738642880512L;
    
    /**
     * Replaces any existing items of the mulcounttype multi-select with twelve count types whose
     * values are "1" to "12". The numeric value, not the label, is what getHideMap and getXim are
     * keyed by, so changing a value here means changing both maps.
     */
    private void setGxValue() {
        MulComboEdit mulComboEdit = this.getControl("mulcounttype");
        List<ComboItem> data = new ArrayList<>();
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("年", "InsQuaManuRptPlugin_0", "qmc-qcqs-formplugin", new Object[0])), "1"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("月", "InsQuaManuRptPlugin_1", "qmc-qcqs-formplugin", new Object[0])), "2"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("日", "InsQuaManuRptPlugin_2", "qmc-qcqs-formplugin", new Object[0])), "3"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("质检组织", "InsQuaManuRptPlugin_3", "qmc-qcqs-formplugin", new Object[0])), "4"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("申请组织", "InsQuaManuRptPlugin_4", "qmc-qcqs-formplugin", new Object[0])), "5"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("物料分类", "InsQuaManuRptPlugin_5", "qmc-qcqs-formplugin", new Object[0])), "6"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("物料", "InsQuaManuRptPlugin_6", "qmc-qcqs-formplugin", new Object[0])), "7"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("工作中心", "InsQuaManuRptPlugin_9", "qmc-qcqs-formplugin", new Object[0])), "8"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("质检员", "InsQuaManuRptPlugin_8", "qmc-qcqs-formplugin", new Object[0])), "9"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("生产车间", "InsQuaManuRptPlugin_10", "qmc-qcqs-formplugin", new Object[0])), "10"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("工序", "InsQuaManuRptPlugin_11", "qmc-qcqs-formplugin", new Object[0])), "11"));
        data.add(new ComboItem(new LocaleString(ResManager.loadKDString("生产部门", "InsQuaManuRptPlugin_7", "qmc-qcqs-formplugin", new Object[0])), "12"));
        mulComboEdit.setComboItems(data);
        
    }
    
    
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (int i = 0; i < changeSet.length; i++) {
            ChangeData changeData = changeSet[i];
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            // The loop stops at the first change row that ChartUtil.valueCheck rejects, so later
            // rows of the same change set are not handled.
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }
            switch (fieldName){
                // Only the org field triggers extra work; every other field falls through to the
                // default case and does nothing here.
                case "org":
                    setOrgChange();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @Description 处理组织变更事件：清空筛选字段的值
     */

    private void setOrgChange() {
        // The four search fields hold picks that beforeF7Select limited to the old organizations,
        // so they are emptied rather than left holding values from an org no longer selected.
        IDataModel model = getModel();
        model.setValue(OPRWORKSHOPSEARCH, null);
        model.setValue(PRODUCTIONSEARCH,  null);
        model.setValue(CENTERSEARCH,null);
        model.setValue(OPROPERATIONSEARCH,null);
    }



    /**
     * Turns each non-empty multi-select base-data field into an "in" filter on the matching
     * matintoentity column, using the fbasedataid_id of every selected row. A null or empty field
     * adds nothing. The passed list is appended to and returned, not copied. The operation search
     * field is not handled here; setOperatFilter adds it.
     */
    public List<QFilter> addFilters(List<QFilter> filter) {
        IDataModel model = getModel();
        // 生产部门过滤
        List<Long> oprworkshopsearch = null;
        Object value = model.getValue(OPRWORKSHOPSEARCH);
        if (value != null && !((DynamicObjectCollection)value).isEmpty()) {
            oprworkshopsearch = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection)value) {
                oprworkshopsearch.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("matintoentity.oprworkshop", "in",
                oprworkshopsearch));
        }

        // 生产车间过滤
        List<Long> productionSearch = null;
        Object productionValue = model.getValue(PRODUCTIONSEARCH);
        if (productionValue != null && !((DynamicObjectCollection)productionValue).isEmpty()) {
            productionSearch = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection)productionValue) {
                productionSearch.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("matintoentity.productionworkshop", "in",
                productionSearch));
        }
        //工作中心
        List<Long> centerSearch = null;
        Object oprworkcenterValue = model.getValue(CENTERSEARCH);
        if (oprworkcenterValue != null && !((DynamicObjectCollection) oprworkcenterValue).isEmpty()){
            centerSearch = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection) oprworkcenterValue){
                centerSearch.add(d.getLong("fbasedataid_id"));
            }
            filter.add(new QFilter("matintoentity.oprworkcenter", "in" ,centerSearch));
        }
        
        return filter;
    }

    public boolean queryData(List<QFilter> filter, ReportQueryParam queryParam) {
        // mulcount
        QFilter countType = filter.get(filter.size() - 1);
        filter.remove(countType);
        String mulcount = countType.getValue().toString();
        QFilter orgFilter = filter.get(filter.size()-1);
        filter.remove(orgFilter);
        List<Long> orgIds = (List<Long>) orgFilter.getValue();

        // Runs after the two removals, so the operation filter is placed relative to whatever
        // filter is last once count type and org are gone.
        filter = setOperatFilter(filter);
        //检验日期  业务实体 组织 委托组织 工序
        // 生产车间 工艺路线 操作工序 操作顺序 报工顺号 物料分组 物料 质检员 计量单位 投产数量 合格数量 不合格数量
        DynamicObjectCollection query = QueryServiceHelper.query(QCPP_MANUINSPEC, QCPP_MANUINSPEC,
            "inspeenddate,org,org.number,org.name,matintoentity.supplyorg,matintoentity.supplyorg.number,"
                +"matintoentity.supplyorg.name,matintoentity.oprworkshop,matintoentity.oprworkshop.number,matintoentity.oprworkshop.name"
                +",matintoentity.oprworkcenter,matintoentity.oprworkcenter.number,matintoentity.oprworkcenter.name,"
                +"matintoentity.productionworkshop,matintoentity.productionworkshop.number,matintoentity.productionworkshop.name,"
                +"matintoentity.qroute,matintoentity.qroute.id,matintoentity.qroute.number,matintoentity.qroute.name,"
                +"matintoentity.oproperation,matintoentity.oproperation.number,matintoentity.oproperation.name,matintoentity.processseq,"
                +"matintoentity.operationno,matintoentity.reporderno,matintoentity.materialid.group,"
                +"matintoentity.materialid.group.number,matintoentity.materialid.group.name,"
                +"matintoentity.materialid,matintoentity.materialid.number,matintoentity.materialid.name,matintoentity.materialid.modelnum,"
                +"matintoentity.subinspector,matintoentity.subinspector.number,matintoentity.subinspector.name,matintoentity.samplingresult,"
                +"matintoentity.unitfield,matintoentity.unitfield.name,matintoentity.materialqty,matintoentity.qualiqty,matintoentity.unqualiqty",
            filter.toArray(new QFilter[0]), null);
        // Mutates the rows in place when a material group filter is set; otherwise the rows pass
        // through unchanged.
        DynamicObjectCollection resQuery = dealMaterGroup(query);
        Map<String, Object> customParam = new HashMap<>();
        // These three keys are read back by InsQuaRptManuQueryPlugin.query, which builds the
        // report from them instead of querying again.
        customParam.put("queryDataSet", resQuery);
        customParam.put("mulcount", mulcount);
        customParam.put("ll", orgIds);
        queryParam.setCustomParam(customParam);
        return true;
    }
    //构造因为物料分组补全查出新的数据
    private DynamicObjectCollection dealMaterGroup(DynamicObjectCollection query) {
        IDataModel model = this.getModel();
        Object value = model.getValue("matgrp");
        ArrayList<Long> matgrp = null;
        if (value != null && !((DynamicObjectCollection)value).isEmpty()) {
            matgrp = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection)value) {
                matgrp.add(d.getLong("fbasedataid_id"));
            }
            QFilter f = new QFilter("group.id","in",matgrp);
            DynamicObjectCollection materialGroupDetails = QueryServiceHelper.query("bd_materialgroupdetail",
                "bd_materialgroupdetail",
                "material.id,group,group.number as groupnumber,group.name as groupname",
                f.toArray(), null);
            for (DynamicObject dyn:query){
                Long materId = dyn.getLong("matintoentity.materialid");
                //补物料分组
                for (DynamicObject obj:materialGroupDetails){
                    Long materialID = obj.getLong("material.id");
                    // The break means only the first matching link is used; if a material belongs
                    // to two selected groups, which one wins depends on the order of
                    // materialGroupDetails.
                    if (materId.equals(materialID)){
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

    /**
     * 操作工序字段进行二次过滤.
     * 
     * @param filter 过滤结果
     * 
     * @return 过滤后的结果
     */
    private List<QFilter> setOperatFilter(List<QFilter> filter) {
        Object operatCol = this.getModel().getValue(OPROPERATIONSEARCH);
        // With nothing selected the list is returned untouched.
        if (operatCol != null && ((DynamicObjectCollection)operatCol).size()>0){
            ArrayList<Long> operationIds = new ArrayList<>(10);
            DynamicObjectCollection forCol = (DynamicObjectCollection)operatCol;
            for (DynamicObject obj:forCol){
                operationIds.add(obj.getLong("fbasedataid_id"));
            }
            QFilter newFilter = new QFilter("matintoentity.oproperation.id","in",operationIds);
            // The new operation filter is inserted just before the current last element, so that
            // element stays at the end of the list.
            QFilter last = filter.get(filter.size()-1);
            filter.remove(filter.size()-1);
            filter.add(newFilter);
            filter.add(last);

        }
        return filter;

    }
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control is checked for null before a listener is attached, so a form layout without
        // one of these fields still registers the rest.
        BasedataEdit biztype = this.getView().getControl("biztype");
        if (biztype != null) {
            biztype.addBeforeF7SelectListener(this);
        }
        BasedataEdit oproperationsearch = this.getView().getControl(OPROPERATIONSEARCH);
        if (oproperationsearch != null) {
            oproperationsearch.addBeforeF7SelectListener(this);
        }
        // beforeF7Select also limits these pick lists by org.
        for (String key : new String[]{OPRWORKSHOPSEARCH, CENTERSEARCH, PRODUCTIONSEARCH}) {
            BasedataEdit edit = this.getView().getControl(key);
            if (edit != null) {
                edit.addBeforeF7SelectListener(this);
            }
        }
    }
    
    /**
     * @Description 隐藏函数：key 为统计方式，值为 FIELDS 中对应字段的下标
     */
    public Map<Integer, Integer[]> getHideMap() {
        // Example: count type 7 (material) maps to FIELDS indices 11, 12, 13 and 16, that is
        // materialno, materialname, modelnum and baseunit. Count type 2 (month) maps to 0 and 1,
        // rptyear and rptmonth.
        Map<Integer, Integer[]> wgim = new HashMap<>();

        wgim.put(1, new Integer[] {
            0
        });
        wgim.put(2, new Integer[] {
                        0, 1
        });
        wgim.put(3, new Integer[] {
                        2
        });
        wgim.put(4, new Integer[] {
                3, 4
        });
        wgim.put(5, new Integer[] {
                5, 6
        });
        wgim.put(6, new Integer[] {
                9, 10
        });
        wgim.put(7, new Integer[] {
                11, 12, 13, 16
        });
        wgim.put(8, new Integer[] {
                7, 8
        });
        wgim.put(9, new Integer[] {
                14, 15
        });
    
        wgim.put(10, new Integer[] {
                22, 23
        });
        wgim.put(11, new Integer[] {
                24, 25
        });
        wgim.put(12, new Integer[] {
                28, 29
        });
       
        return wgim;
    }

    public String[] getHideFields() {
        return FIELDS;
    }
    public String[] getXname(){
        return XNAME;
    }

    public String getBillForm() {
        return QCPP_MANUINSPEC;
    }

    public String getListForm() {
        return QCQS_MANUINSQUARPTLIST;
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent e) {
      
        super.afterCreateColumn(e);
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        
        IDataModel model = this.getModel();
        // biztype is set as an array of ids, matching a multi-select base-data field.
        model.setValue("biztype", new Object[]{wgbizType});
        // The combo items are filled before the superclass handler runs.
        setGxValue();
        super.afterCreateNewData(e);
    }

    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        
        super.beforeF7Select(e);
        IDataModel model = this.getModel();
        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        // Read once for all branches; each branch below uses it to limit the picker list to data
        // tied to the chosen organizations.
        DynamicObjectCollection qorg = (DynamicObjectCollection)model.getValue("org");
        //生产部门过滤
        if (OPRWORKSHOPSEARCH.equals(key)) {
            // The production department picker gets whatever filter ProductInspectHelper builds
            // from the org collection.
            QFilter qFilter = ProductInspectHelper.getFilterProductDep(qorg);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
        //工作中心过滤
        if (CENTERSEARCH.equals(key)){
            List<Long> orgIds = new ArrayList<>();
            if (qorg != null && !qorg.isEmpty()) {
                for (DynamicObject d : qorg) {
                    orgIds.add(d.getLong("fbasedataid_id"));
                }
            }
            // If no org is chosen, no filter is set and the work center list is not narrowed by
            // org.
            if (orgIds.size()>0){
                // 创建组织在所选组织内，或控制策略为 5
                QFilter qFilter = new QFilter("createorg","in",orgIds);
                qFilter.or(new QFilter("ctrlstrategy","=","5"));
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
        //工序过滤
        if (OPROPERATIONSEARCH.equals(key)){
            QFilter filter = null;
            // Each org's base-data filter for mpdm_workprocedure is OR-ed onto the first one. With
            // an empty org collection the filter stays null and null is passed to setFilter.
            for (DynamicObject orgObj : qorg) {
                if (filter == null) {
                    filter = BaseDataServiceHelper.getBaseDataFilter("mpdm_workprocedure",
                        orgObj.getLong("fbasedataid_id"));
                    continue;
                }
                filter.or(BaseDataServiceHelper.getBaseDataFilter("mpdm_workprocedure",
                    orgObj.getLong("fbasedataid_id")));
            }
            showParameter.getListFilterParameter().setFilter(filter);
        }
        //生产车间过滤
        if (PRODUCTIONSEARCH.equals(key)){
            // Same rule as the work center branch: created by a selected org or control strategy
            // "5", and no filter when no org is chosen.
            List<Long> orgIds = new ArrayList<>();
            if (qorg != null && !qorg.isEmpty()) {
                for (DynamicObject d : qorg) {
                    orgIds.add(d.getLong("fbasedataid_id"));
                }
            }
            if (orgIds.size()>0){
                // 创建组织在所选组织内，或控制策略为 5
                QFilter qFilter = new QFilter("createorg","in",orgIds);
                qFilter.or(new QFilter("ctrlstrategy","=","5"));
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }
    public DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
        // The org ids passed here are the ones queryData stored under "ll".
        return InsQuaManuRptData.dealResult(mulcounttype, query, orgIds);
    }
    public DataSet dealResult(String counttype, DynamicObjectCollection query) {
        return null;
        
    }

    /**
     * key为报表第多少行，int数组保存要放置的列位置
     */
    public Map<Integer,Integer[]> getXim(){
        // Keys run 1 to 12 in step with r, the same numbers as the mulcounttype values. Each array
        // holds XNAME positions, for example row 4 is {15, 4}, orgnov and orgname. Row 10 is {26,
        // 25}, productionworkshopnov and productionworkshopname.
        Map<Integer,Integer[]> im = new HashMap<>(11);
        int r =1;
        im.put(r,new Integer[]{0});r++;
        im.put(r,new Integer[]{0,1});r++;
        im.put(r,new Integer[]{2});r++;
        im.put(r,new Integer[]{15,4});r++;
        im.put(r,new Integer[]{16,6});r++;
        im.put(r,new Integer[]{18,10});r++;
        im.put(r,new Integer[]{19,12});r++;
        im.put(r,new Integer[]{17,8});r++;
        im.put(r,new Integer[]{20,14});r++;
        // 生产车间
        im.put(r,new Integer[]{26,25});r++;
        // 工序
        im.put(r,new Integer[]{29,28});r++;
        // 生产部门
        im.put(r,new Integer[]{32,33});
        
        return im;
        
    }
}
