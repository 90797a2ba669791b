/*
 * Report form plugin over qcp_incominginspct inspection rows and their matintoentity lines. It
 * clears the supplier choice when organisations change, limits the supplier picker to the selected
 * organisations and filters by the chosen suppliers. queryData removes the analysis-type and
 * organisation filters from the end of the list, queries the rows and may overwrite each row's
 * material group with a group chosen in matgrp. It then passes the rows, the type and the
 * organisation ids through the query's custom map. The three-argument dealResult hands these to
 * InsQuaRptData, and FIELDS, XNAME and getHideMap supply column keys and index sets.
 */
package kd.qmc.qcqs.formplugin.rpt;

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
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.qmc.qcqs.business.data.InsQuaRptData;
import kd.qmc.qcqs.business.rpt.InsQuaRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;

/**
 * 合格统计表单插件
 */
public class InsQuaRptPlugin extends InsQuaRptCommonPlugin implements BeforeF7SelectListener {

	/**
	 * 数据包body 属性值
	 */
	private static final String[] FIELDS = { "rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno",
			"supplyorgname", "supplierno", "suppliername", "matgrono", "matgroname", "materialno", "materialname",
			"modelnum", "subinspectorno", "subinspectorname", "baseunit", "insqty", "quaqty", "unquaqty" };
	/**
	 * 数据变量属性值
	 */
	private static final String[] XNAME = { "rptyear", "rptmonth", "rptdate", "orgno", "orgname", "supplyorgno",
			"supplyorgname", "supplierno", "suppliername", "matgrono", "matgroname", "materialno", "materialname",
			"subinspectorno", "subinspectorname", "orgnov", "supplyorgnov", "suppliernov", "matgronov", "materialnov",
			"subinspectornov" };
	/**
	 * 表单ID
	 */
	private static final String QCP_INCOMINGINSPCT = "qcp_incominginspct";
	/**
	 * 列表列设置
	 */
	private static final String QCQS_INSQUARPTLIST = "qcqs_insquarptlist";

	/**
	 * Handles changes in order while ChartUtil.valueCheck accepts each new/old pair, stopping at
	 * the first rejected pair. An accepted org change clears supsearch, so suppliers are chosen
	 * again under the new organisation filter.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// 获取模型
		IDataModel model = this.getModel();
		String fieldName = e.getProperty().getName();
		// 获取改变的值
		ChangeData[] changeSet = e.getChangeSet();
		for (int i = 0; i < changeSet.length; i++) {
			ChangeData changeData = changeSet[i];
			Object newValue = changeData.getNewValue();
			Object oldValue = changeData.getOldValue();
			if (ChartUtil.valueCheck(newValue, oldValue)) {
				switch (fieldName) {
				case "org":
					// 清空供应商信息
					model.setValue("supsearch", null);
					break;
				default:
					break;
				}
			} else {
				break;
			}
		}

	}

	/**
	 * Mutates and returns the given list. An 'in' filter on matintoentity.supplier is appended
	 * only when at least one supplier is selected, using each entry's fbasedataid_id.
	 */
	public List<QFilter> addFilters(List<QFilter> filter) {
		// 供应商
		IDataModel model = getModel();
		List<Long> supsearch = null;
		Object value = model.getValue("supsearch");
		if (value == null || ((DynamicObjectCollection) value).isEmpty()) {
		} else {
			supsearch = new ArrayList<Long>();
			for (DynamicObject d : ((DynamicObjectCollection) value)) {

				supsearch.add(d.getLong("fbasedataid_id"));
			}
			filter.add(new QFilter("matintoentity.supplier", "in", supsearch));
		}

		return filter;
	}

	/* 重写数据查询逻辑 */
	public boolean queryData(List<QFilter> filter, ReportQueryParam queryParam) {
		// 获取分析类型
		QFilter countType = filter.get(filter.size() - 1);
		// The analysis type must be the last filter; it is removed before querying and its value
		// becomes mulcount.
		filter.remove(countType);
		String mulcount = countType.getValue().toString();
		// 获取组织
		QFilter orgFilter = filter.get(filter.size() - 1);
		// Once the type is gone, the organisation filter is expected to be last. It is removed as
		// well, so it does not limit this query, and its ids are passed on separately as 'll'.
		filter.remove(orgFilter);
		List<Long> orgIds = (List<Long>) orgFilter.getValue();
		// Fetches flat inspection-line rows with organisation, supply organisation, supplier,
		// material group, material, sub-inspector, sampling result, unit and the three quantities.
		DynamicObjectCollection query = QueryServiceHelper.query(QCP_INCOMINGINSPCT, QCP_INCOMINGINSPCT,
				"inspeenddate,org,org.number,org.name,matintoentity.supplyorg,matintoentity.supplyorg.number,matintoentity.supplyorg.name,matintoentity.supplier,matintoentity.supplier.number,matintoentity.supplier.name,matintoentity.materialid.group,matintoentity.materialid.group.number,matintoentity.materialid.group.name,matintoentity.materialid,matintoentity.materialid.number,matintoentity.materialid.name,matintoentity.materialid.modelnum,matintoentity.subinspector,matintoentity.subinspector.number,matintoentity.subinspector.name,matintoentity.samplingresult,matintoentity.unitfield,matintoentity.unitfield.name,matintoentity.materialqty,matintoentity.qualiqty,matintoentity.unqualiqty",
				filter.toArray(new QFilter[0]), null);
		// 按所选物料分组回填物料分组信息
		DynamicObjectCollection resQuery = dealMaterGroup(query);
 		// 'queryDataSet' carries the rows after material-group overwriting, not the raw query
 		// result.
 		Map<String, Object> customParam = new HashMap<>();
		customParam.put("queryDataSet", resQuery);
		customParam.put("mulcount", mulcount);
		customParam.put("ll", orgIds);
		queryParam.setCustomParam(customParam);
		return true;
	}

	/**
	 * 按所选物料分组回填物料分组信息
	 */
	private DynamicObjectCollection dealMaterGroup(DynamicObjectCollection query) {
		// 获取物料分组
		IDataModel model = getModel();
		List<Long> matgrp = null;
		Object value = model.getValue("matgrp");
		// With nothing chosen in matgrp the rows come back untouched.
		if (value == null || ((DynamicObjectCollection) value).isEmpty()) {
			return query;
		} else {
			matgrp = new ArrayList<Long>();
			for (DynamicObject d : ((DynamicObjectCollection) value)) {

				matgrp.add(d.getLong("fbasedataid_id"));
			}

			// Looks up material-to-group links only for the chosen groups.
			QFilter f = new QFilter("group.id", "in", matgrp);
			DynamicObjectCollection materialGroupDetails = QueryServiceHelper.query("bd_materialgroupdetail",
					"bd_materialgroupdetail", "material.id,group,group.number as groupnumber,group.name as groupname",
					f.toArray(), null);
			// Rows are changed in place. For each row, the first link whose material matches
			// overwrites the row's group id, name and number, so a material found in several
			// chosen groups reports under the first link; rows with no match keep their own group.
			// The work grows with rows times links.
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
			return query;
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit supsearch = this.getView().getControl("supsearch");
		if (supsearch != null) {
			supsearch.addBeforeF7SelectListener(this);
		}
	}

	public Map<Integer, Integer[]> getHideMap() {
		// Keys 1–9 each map to a set of positions. Taken in FIELDS, each set picks one column
		// group: 8 → {7,8} is supplierno and suppliername, and 7 → {11,12,13,16} is materialno,
		// materialname, modelnum and baseunit.
		Map<Integer, Integer[]> im = new HashMap();
		im.put(1, new Integer[] { 0 });
		im.put(2, new Integer[] { 0, 1 });
		im.put(3, new Integer[] { 2 });
		im.put(4, new Integer[] { 3, 4 });
		im.put(5, new Integer[] { 5, 6 });
		im.put(6, new Integer[] { 9, 10 });
		im.put(7, new Integer[] { 11, 12, 13, 16 });
		im.put(8, new Integer[] { 7, 8 });
		im.put(9, new Integer[] { 14, 15 });
		return im;
	}

	public String[] getHideFields() {
		return FIELDS;
	}

	/**
	 * Compared with FIELDS, XNAME adds the *nov keys and drops modelnum, baseunit and the quantity
	 * columns.
	 */
	public String[] getXname() {
		return XNAME;
	}

	public String getBillForm() {
		return QCP_INCOMINGINSPCT;
	}

	public String getListForm() {
		return QCQS_INSQUARPTLIST;
	}

	@Override
	public void afterCreateColumn(CreateColumnEvent event) {
		super.afterCreateColumn(event);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		IDataModel model = getModel();
		// Presets biztype with two fixed ids before the base class handles the new data.
		model.setValue("biztype", new Long[] { 959929179238017024L, 959929527046481920L });
		super.afterCreateNewData(e);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		super.beforeF7Select(e);
		IDataModel model = getModel();
		String key = e.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// 获取组织信息
		DynamicObjectCollection qorg = (DynamicObjectCollection) model.getValue("org");

		// Builds one bd_supplier base-data filter per selected organisation and ORs them, so the
		// supsearch picker lists suppliers usable by any of them; with no organisation selected
		// the filter stays null.
		if ("supsearch".equals(key)) {
			QFilter filter = null;
			for (DynamicObject orgObj : qorg) {
				if (filter == null) {
					filter = BaseDataServiceHelper.getBaseDataFilter("bd_supplier", orgObj.getLong("fbasedataid_id"));
				} else {
					QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_supplier",
							orgObj.getLong("fbasedataid_id"));
					filter.or(baseDataFilter);
				}
			}
			showParameter.getListFilterParameter().setFilter(filter);
		}
	}

	public DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
		// Passes the organisation ids too, unlike the two-argument form below, which returns null
		// here.
		return InsQuaRptData.dealResult(mulcounttype, query, orgIds);
	}

	@Override
	public DataSet dealResult(String counttype, DynamicObjectCollection query) {
		return null;
	}

	@Override
	public Map<Integer, Integer[]> getXim() {
		return null;
	}

	

}
