/*
 * Report form plugin over qcp_baddeal material-entry rows. When the organisation changes it clears
 * the supplier choice, it limits the supplier picker to suppliers of the selected organisations,
 * and it turns chosen suppliers into a query filter. queryData removes the trailing analysis-type
 * filter, queries the rows and places the rows, the type and the organisation ids in the query
 * parameter's custom map. InsBadDealRptQueryPlugin reads them from there to build the report data.
 * afterCreateColumn hides a different set of columns for each analysis type from 1 to 4.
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
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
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
import kd.qmc.qcqs.business.data.InsBadDealRptData;
import kd.qmc.qcqs.business.rpt.InsBadDealRptCommonPlugin;
import kd.qmc.qcqs.common.chart.ChartUtil;

public class InsBadDealRptPlugin  extends InsBadDealRptCommonPlugin implements BeforeF7SelectListener{

    /**
     * Comma-joined column keys hidden when counttype is 1; the next three lines serve counttypes
     * 2, 3 and 4. Matching uses indexOf on this text, so any column whose key occurs inside it,
     * even as part of a longer key, is hidden.
     */
    private static String uqpHidekey="handmethedno,handmethedname,supplierno,suppliername,materialno,materialname,modelnum,baseunit,unquaqty";
    private static String uqdHidekey="unquaprobno,unquaprobname,supplierno,suppliername,materialno,materialname,modelnum,baseunit,unquaqty";
    private static String supHidekey="unquaprobno,unquaprobname,handmethedno,handmethedname,materialno,materialname,modelnum,baseunit,unquaqty";
    private static String matHidekey="unquaprobno,unquaprobname,handmethedno,handmethedname,supplierno,suppliername,unquaqty";
    /**
     * 表单ID
     */
    private static final String QCP_BADDEAL = "qcp_baddeal";
    /**
     * 列表列设置
     */
    private static final String QCQS_INSBADRPTLIST = "qcqs_insbadrptlist";

	/**
	 * Walks the changes in order while ChartUtil.valueCheck accepts each new/old pair and stops at
	 * the first pair it rejects. An accepted change on org clears supsearch, so suppliers are
	 * picked again under the new organisations' picker filter.
	 */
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
    public String getBillForm() {
        return QCP_BADDEAL;
    }

    public String getListForm() {
        return QCQS_INSBADRPTLIST;
    }

    /**
     * Mutates and returns the list passed in. With no suppliers selected the list is returned as
     * is; otherwise an 'in' filter on materialentry.supplier is appended, built from each selected
     * entry's fbasedataid_id.
     */
    public List<QFilter> addFilters(List<QFilter> filter) {
        //供应商
        IDataModel model = getModel();
        List<Long> supsearch=null;
        Object value=model.getValue("supsearch");
        if(value==null||((DynamicObjectCollection)value).isEmpty()) {
        }
        else {
        	supsearch = new ArrayList<Long>();
        	for(DynamicObject d:((DynamicObjectCollection)value)) {
        		
        		supsearch.add(d.getLong("fbasedataid_id"));
        	}
            filter.add(new QFilter("materialentry.supplier", "in", supsearch));
        }
        return filter;
    }

    /*重写数据查询逻辑*/
    public boolean queryData(List<QFilter> filter, ReportQueryParam queryParam){
        //获取分析类型
    	QFilter countType = filter.get(filter.size()-1);
    	// Relies on the analysis type being the last filter; it is taken off so it is not sent to
    	// the database, and its value travels on as mulcount.
    	filter.remove(countType);
    	String  mulcount= countType.getValue().toString();
    	//获取组织
    	QFilter orgFilter = filter.get(1);
    	// The filter at index 1 is taken as the organisation filter and stays in the list, so it
    	// still restricts the query; its value must be a List<Long> of ids.
    	List<Long> orgIds=(List<Long>)orgFilter.getValue();
        // Fetches flat material-entry rows with codes, names, unit and unqualified quantity,
        // unsorted; InsBadDealRptQueryPlugin later turns them into the report DataSet.
        DynamicObjectCollection query = QueryServiceHelper.query(QCP_BADDEAL,QCP_BADDEAL,
        		"materialentry.unqualitype,materialentry.unqualitype.number,materialentry.unqualitype.name,materialentry.newhandmode,materialentry.newhandmode.number,materialentry.newhandmode.name,materialentry.materielid,materialentry.materielid.number,materialentry.materielid.name,materialentry.supplier,materialentry.supplier.number,materialentry.supplier.name,materialentry.unit,materialentry.unqualiqty",
                filter.toArray(new QFilter[0]), null);
        // InsBadDealRptQueryPlugin reads 'queryDataSet' and 'mulcount' from this map.
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("queryDataSet", query);
        customParam.put("mulcount", mulcount);
        customParam.put("ll", orgIds);
        queryParam.setCustomParam(customParam);
        return true;
    }
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit supsearch = this.getView().getControl("supsearch");
		if(supsearch != null) {
			supsearch.addBeforeF7SelectListener(this);
		}
    }
    
	@Override
	public void afterCreateColumn(CreateColumnEvent event) {
		// counttype must have a value, or toString throws here.
		String counttype = getModel().getValue("counttype").toString();
		
        List<AbstractReportColumn> columns = event.getColumns();
        for (AbstractReportColumn column : columns) {
            ReportColumn rptColumn = (ReportColumn)column;
            // Example: counttype '3' hides the unquaprob*, handmethed* and material* columns,
            // modelnum, baseunit and unquaqty, leaving the supplier columns; any value outside 1–4
            // hides nothing.
            if((counttype.equals("1")&&uqpHidekey.indexOf(rptColumn.getFieldKey())!=-1)||
               (counttype.equals("2")&&uqdHidekey.indexOf(rptColumn.getFieldKey())!=-1)||
               (counttype.equals("3")&&supHidekey.indexOf(rptColumn.getFieldKey())!=-1)||
               (counttype.equals("4")&&matHidekey.indexOf(rptColumn.getFieldKey())!=-1)) {
            	rptColumn.setHide(true);
            }

            
            
        }
		super.afterCreateColumn(event);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
	}
	@Override
	public void afterCreateNewData(EventObject e) {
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

		  // For the supsearch picker, one bd_supplier base-data filter per selected organisation
		  // is built and ORed, so a supplier usable by any of them is listed. With no organisation
		  // selected the filter stays null.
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


	/**
	 * getHideMap, getHideFields, getXname and the three-argument dealResult all return null here.
	 * The report data comes from InsBadDealRptQueryPlugin, which calls
	 * InsBadDealRptData.dealResult with only the type and the rows.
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


	public DataSet dealResult(String mulcounttype, DynamicObjectCollection query, List<Long> orgIds) {
		return null;
	}

	/**
	 * Delegates to the same routine the data plugin uses, passing the analysis type and the raw
	 * rows.
	 */
	public DataSet dealResult(String counttype, DynamicObjectCollection query) {
		return InsBadDealRptData.dealResult(counttype, query);
	}
	@Override
	public Map<Integer, Integer[]> getXim() {
	return null;
}
	@Override
	public String getChartField() {
		return "suppliernov";
	}
	@Override
	public String getChartFieldName() {
		return "suppliername";
	}


 
}
