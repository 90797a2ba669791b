/*
 * Lets a user edit the list of chart setting schemes for a report in an entry grid, and saves the
 * edits when the toolbar "ok" item is clicked. beforeBindData builds one row per scheme map passed
 * in by the opener, and keeps each scheme's detail as JSON in settingdetail_tag. Clicking the
 * settingoperation cell opens the qcqs_csdetail modal, and closedCallBack writes the JSON it
 * returns back into that row. On ok, the stored schemes are reloaded and doSchemSaveObject sorts
 * the rows into updates, additions and deletions, which are saved or deleted before the view
 * closes. New rows get a default name and a copy of the system scheme's detail, and removing every
 * row is refused.
 */
package kd.qmc.qcqs.formplugin.chart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.qmc.qcqs.common.chart.ChartTool;
import kd.qmc.qcqs.common.chart.ChartUtil;

public class ChartSettingPlugin extends AbstractFormPlugin implements CellClickListener {
	/**
	 * Key of the grid column whose click opens the detail form; cellClick compares the clicked
	 * field key with it.
	 */
	private static final String SETTINGOPERATION = "settingoperation";
	/**
	 * Key for the clicked row index. It goes to the detail form and comes back in its JSON, so
	 * closedCallBack knows which row to update.
	 */
	private static final String ROWINDEX = "rowIndex";

	/**
	 * Clears the dirty flag only when ChartUtil.valueCheck accepts every change in the set. The
	 * first change it rejects returns early, so the flag stays as the change left it.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		ChangeData[] changeSet = e.getChangeSet();
		for (int i = 0; i < changeSet.length; i++) {
			ChangeData changeData = changeSet[i];
			Object newValue = changeData.getNewValue();
			Object oldValue = changeData.getOldValue();

			if (!ChartUtil.valueCheck(newValue, oldValue)) {
				return;
			}
		}
		this.getModel().setDataChanged(false);
	}

	/**
	 * 初始化方案
	 */
	@Override
	public void beforeBindData(EventObject e) {
		// Custom param "setting" must be a non-null list of scheme maps, and null entries in it
		// are skipped. "constmapkey" is copied to a head field so that cellClick can pass it on.
		IDataModel model = this.getModel();
		FormShowParameter formParameter = this.getView().getFormShowParameter();
		final Map<String, Object> params = formParameter.getCustomParams();
		model.setValue("constmapkey", params.get("constmapkey"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> settingList = (List<Map<String, Object>>) params.get("setting");

		Iterator<Map<String, Object>> settingIterator = settingList.iterator();
		while (settingIterator.hasNext()) {
			Map<String, Object> map = settingIterator.next();
			if (null == map) {
				continue;
			}
			// Each scheme gets its own new row, and the returned index i targets every setValue
			// below at that row.
			int i = model.createNewEntryRow("entryentity");
			model.setValue("checked", map.get("checkbox"), i);
			// 处理多语言

			@SuppressWarnings("unchecked")
			Map<String, Object> locMap = (Map<String, Object>) map.get("name");

			model.setValue("settingname", dealMulLanguage(locMap), i);
			// rptflag is expected to be a map, and its "number" becomes the row's formkey.
			model.setValue("formkey", ((Map<String, Object>) map.get("rptflag")).get("number"), i);
			model.setValue("userid", map.get("creator"), i);
			model.setValue("number", map.get("number"), i);
			// The whole scheme map is serialized into the row. This JSON is what the detail form
			// edits and what saving parses back.
			model.setValue("settingdetail_tag", ChartUtil.dynToJson(map), i);
		}
	}
	
	/**
	 * Returns the value whose key equals the current language name, so keys {zh_CN, en_US} under
	 * en_US give the en_US value. With no matching key it falls back to zh_CN. If that key is
	 * absent too, String.valueOf turns the null into the text "null".
	 */
	private String dealMulLanguage(Map<String, Object> locMap){
		String strName=null;
		for (Map.Entry<String, Object> entry : locMap.entrySet()) {
			String key = entry.getKey();
			if (Lang.get().name().equals(key)) {
				strName=String.valueOf(locMap.get(key));
				break;
			}
		}
		if(null==strName){
			strName=String.valueOf(locMap.get("zh_CN"));
		}
		return strName;
	}

	/**
	 * The close callback reuses the form id as its action id, which is how closedCallBack
	 * recognises the return. Null params leave the custom params unset.
	 */
	private void showFormSetting(Map<String, Object> params) {
		FormShowParameter showParameter = new FormShowParameter();
		
		showParameter.setFormId("qcqs_csdetail");
		@SuppressWarnings("deprecation")
		CloseCallBack closeCallBack = new CloseCallBack(this, "qcqs_csdetail");
		if (params != null) {
			showParameter.setCustomParams(params);
		}
		showParameter.setCloseCallBack(closeCallBack);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		IDataModel model = this.getModel();

		if (closedCallBackEvent == null) {
			return;
		}
		String actionId = closedCallBackEvent.getActionId();
		if (StringUtils.isEmpty(actionId)) {
			return;
		}
		if ("qcqs_csdetail".equals(actionId)) {
			// The detail form returns JSON holding rowIndex and data. A null return leaves the row
			// unchanged, and the data part is serialized again into that row's tag.
			String rd = (String) closedCallBackEvent.getReturnData();
			if (rd != null) {
				try {
					Map<String, Object> m = (Map<String, Object>) JSONUtils.cast(rd, Map.class);
					int rowIndex = Integer.parseInt(m.get(ROWINDEX).toString());
					model.setValue("settingdetail_tag", JSONUtils.toString(m.get("data")), rowIndex);
				} catch (IOException e) {
					// A JSON read failure is rethrown as KDException with the storage IO error
					// code and a localized message.
					throw new KDException(e, BosErrorCode.storageIO,
							String.format(ResManager.loadKDString("IO异常，错误信息：%s。",
									"ChartSettingPlugin_0", "qmc-qcqs-formplugin", new Object[0]),
									e.getMessage()));
				}
			}
		}

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Cell clicks on the grid go to cellClick, and item clicks on toolbarap go to
		// beforeItemClick.
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		entryGrid.addCellClickListener(this);
		this.addItemClickListeners("toolbarap");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {

		IDataModel model = this.getModel();
		// Only the "ok" item is handled; any other item click passes through untouched.
		if ("ok".equals(evt.getItemKey())) {
			FormShowParameter formParameter = this.getView().getFormShowParameter();
			final Map<String, Object> params = formParameter.getCustomParams();
			String formkey = params.get("formkey").toString();
			// The ChartTool is built on the parent view and looks up the schemes stored for this
			// report's formkey.
			ChartTool chartTool = new ChartTool(this.getView().getParentView(), formkey);
			// 获取当前报表方案
			DynamicObject[] settings = chartTool.getSetting(formkey);
			Map<String, Object> map = null;
			List<Long> idSetList = new ArrayList<Long>(10);
			for (DynamicObject scheme : settings) {
				idSetList.add(scheme.getLong("id"));
			}
			// The stored schemes are loaded again by id to get full objects. settings[0] supplies
			// their type, so this path expects at least one stored scheme.
			DynamicObject[] setting = BusinessDataServiceHelper.load(idSetList.toArray(new Long[idSetList.size()]),
					settings[0].getDynamicObjectType());

			DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
			// With no rows left, every stored scheme is deleted. map stays null, so the save block
			// below is skipped.
			if (entryEntity == null || entryEntity.isEmpty()) {// 全部删除，表面是清空所有到界面的方案

				List<Object> arrList = new ArrayList<Object>(16);
				for (DynamicObject dyn : setting) {
					arrList.add(dyn.getPkValue());
				}
				DeleteServiceHelper.delete(setting[0].getDynamicObjectType(), arrList.toArray(new Object[arrList.size()]));
			} else {
				map = doSchemSaveObject(setting, entryEntity);
			}

			if (null != map) {
				ArrayList<Integer> seqList = (ArrayList<Integer>) map.get("seqList");
				// Any row with an empty name cancels the click and lists the offending row seqs,
				// for example "[2, 4]". Nothing is saved, and the view stays open.
				if (seqList.size() > 0) {
					this.getView().showTipNotification(
							String.format(ResManager.loadKDString("分析图设置第%s行名称不能为空。", "ChartSettingPlugin_1",
									"qmc-qcqs-formplugin", new Object[0]),
									seqList.toString()));
					evt.setCancel(true);
					return;
				}

				DynamicObjectCollection updateCol = (DynamicObjectCollection) map.get("updateCol");
				// Existing schemes are updated first, then new ones are saved, then the schemes
				// missing from the grid are deleted.
				SaveServiceHelper.update(updateCol.toArray(new DynamicObject[updateCol.size()]));
				DynamicObjectCollection addCol = (DynamicObjectCollection) map.get("addCol");
				SaveServiceHelper.save(addCol.toArray(new DynamicObject[addCol.size()]));
				DynamicObjectCollection delCol = (DynamicObjectCollection) map.get("delCol");

				if (delCol.size() > 0) {
					List<Long> idList = new ArrayList<Long>(16);
					for (DynamicObject dyn : delCol) {
						idList.add(dyn.getLong("id"));
					}
					DeleteServiceHelper.delete(
							delCol.get(0).getDynamicObjectType(), idList.toArray(new Object[idList.size()]));
				}
			}
			// The dirty flag is cleared before closing, so the close does not see the form as
			// modified.
			model.setDataChanged(false);
			this.getView().close();

		}
	}

	/**
	 * Rows are matched to stored schemes by "number". A matching row is an update, a row with an
	 * empty number is new, and a stored scheme whose number is in no row is deleted. A stored
	 * scheme with an empty number (saved while no code rule was enabled) matches no row: its row
	 * is saved anew and the scheme deleted. Returns updateCol, addCol, delCol and seqList.
	 */
	private Map<String, Object> doSchemSaveObject(DynamicObject[] setting, DynamicObjectCollection entryEntity) {
		// Collects every row's number, empty ones included. For example, rows "S1" and "" against
		// stored S1 and S2 update S1, add the empty-numbered row and delete S2.
		List<String> entryNum = new ArrayList<String>(16);
		for (DynamicObject dyn : entryEntity) {
			entryNum.add(dyn.getString("number"));
		}
		DynamicObjectCollection updateCol = new DynamicObjectCollection();
		DynamicObjectCollection addCol = new DynamicObjectCollection();
		DynamicObjectCollection delCol = new DynamicObjectCollection();
		List<Integer> seqList = new ArrayList<Integer>();
		// 获取修改方案
		for (DynamicObject dyn : entryEntity) {
			for (DynamicObject obj : setting) {
				// A row with a blank name is reported by seq instead of updated, so one bad row
				// blocks the whole save in beforeItemClick.
				if (StringUtils.isNotEmpty(obj.getString("number")) && obj.getString("number").equals(dyn.getString("number"))) {
					// 不允许方案名称为空
					if (StringUtils.isEmpty(dyn.getString("settingname"))) {
						seqList.add(dyn.getInt("seq"));
					} else {
						updateCol.add(dealObjectSetValue(obj, dyn));
					}
				}
			}

		}
		// 获取新增方案
		for (DynamicObject dyn : entryEntity) {
			if (StringUtils.isEmpty(dyn.getString("number"))) {
				// 不允许方案名称为空
				if (StringUtils.isEmpty(dyn.getString("settingname"))) {
					seqList.add(dyn.getInt("seq"));
				} else {
					addCol.add(dealSaveObj(dyn));
				}

			}

		}
		// 获取所有删除的方案
		for (DynamicObject dyn : setting) {
			if (StringUtils.isEmpty(dyn.getString("number")) || (!entryNum.contains(dyn.getString("number")))) {
				delCol.add(dyn);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>(16);
		map.put("updateCol", updateCol);
		map.put("addCol", addCol);
		map.put("delCol", delCol);
		map.put("seqList", seqList);
		return map;

	}

	private String getCodeNumber() {
		// Produces a number only when an enabled code rule exists for qcqs_charsettingschem, and
		// then generates it for the current org. Otherwise it returns null, and the new scheme is
		// saved without a number.
		QFilter filter1 = new QFilter("bizobjectid", "=", "qcqs_charsettingschem");
		QFilter filter2 = new QFilter("enable", "=", "1");
		String codeNumber = null;
		if (QueryServiceHelper.exists("bos_coderule", new QFilter[] { filter1, filter2 })) {
			Long currOrg = RequestContext.get().getOrgId();
			DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("qcqs_charsettingschem");
			codeNumber = CodeRuleServiceHelper.getNumber("qcqs_charsettingschem", obj, String.valueOf(currOrg));
		}
		return codeNumber;
	}

	/**
	 * 增加新数据
	 */
	@SuppressWarnings("unchecked")
	private DynamicObject dealSaveObj(DynamicObject dyn) {
		// Builds a new scheme object from a grid row: name, order, creator, org fields and the
		// current report as rptflag.
		DynamicObject s = BusinessDataServiceHelper.newDynamicObject("qcqs_charsettingschem");

		long currentUserId = UserServiceHelper.getCurrentUserId();
		s.set("seqindex", dyn.get("seq"));
		s.set("creator", currentUserId);

		s.set("number", getCodeNumber());
		// 多语言
		s.set("name", new LocaleString(dyn.getString("settingname")));

		Long currOrg = RequestContext.get().getOrgId();
		s.set("createorg", currOrg);
		s.set("status", "C");
		s.set("enable", "1");
		s.set("useorg", currOrg);
		s.set("ctrlstrategy", "7");
		// rptflag gets the id of the entity object whose number matches the parent view's entity
		// id. It is left unset when no such entity exists.
		String formkey = this.getView().getParentView().getEntityId();
		DynamicObject entityObj = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number",
				new QFilter[] { new QFilter("number", "=", formkey) });
		if (null != entityObj) {
			s.set("rptflag", entityObj.get("id"));
		}
		s.set("issys", false);

		s.set("checkbox", dyn.get("checked"));

		// A row without a detail tag yields null, and the fields already set on s are dropped.
		if (StringUtils.isEmpty(dyn.getString("settingdetail_tag"))) {
			return null;
		}
		Map<String, Object> ml = null;
		try {
			ml = (Map<String, Object>) JSONUtils.cast(dyn.getString("settingdetail_tag"), Map.class);
		} catch (IOException e1) {
			throw new KDException(e1, BosErrorCode.storageIO,
					String.format(ResManager.loadKDString("IO异常，错误信息：%s。", "ChartSettingPlugin_0",
							"qmc-qcqs-formplugin", new Object[0]), e1.getMessage()));
		}
		if (null != ml) {
			String value = null;
			if (null != ml.get("xaxisselect")) {
				value = trimCommas(ml.get("xaxisselect").toString());
			}
			String mulvalue = null;
			if (null != ml.get("mulxaxisselect")) {
				mulvalue = trimCommas(ml.get("mulxaxisselect").toString());
			}

			s.set("xaxisselect", value);
			s.set("mulxaxisselect", mulvalue);
			List<Map<String, Object>> col = (List<Map<String, Object>>) ml.get("entryentity");
			DynamicObjectCollection mycol = s.getDynamicObjectCollection("entryentity");
			// Each series map in the detail JSON becomes a new entry row of the scheme, so the
			// "entryentity" list must be present.
			for (Map<String, Object> dynj : col) {
				DynamicObject entry = new DynamicObject(mycol.getDynamicObjectType());
				entry.set("seq", dynj.get("seq"));

				entry.set("seriesnames", dynj.get("seriesnames"));
				entry.set("charttype", dynj.get("charttype"));
				entry.set("color", dynj.get("color"));
				entry.set("datalabel", dynj.get("datalabel"));
				entry.set("secondyaxis", dynj.get("secondyaxis"));

				entry.set("checked", dynj.get("checked"));

				mycol.add(entry);
			}
			s.set("entryentity", mycol);
		}

		return s;
	}

	/**
	 * 修改数据
	 */
	@SuppressWarnings("unchecked")
	private DynamicObject dealObjectSetValue(DynamicObject obj, DynamicObject dyn) {

		// Changes the loaded scheme in place and returns the same object, which the caller adds to
		// updateCol.
		obj.set("seqindex", dyn.get("seq"));

		obj.set("name", new LocaleString(dyn.getString("settingname")));

		String tag = dyn.getString("settingdetail_tag");
		Map<String, Object> ml = null;
		try {
			ml = (Map<String, Object>) JSONUtils.cast(tag, Map.class);
		} catch (IOException e1) {
			throw new KDException(e1, BosErrorCode.storageIO,
					String.format(ResManager.loadKDString("IO异常，错误信息：%s。", "ChartSettingPlugin_0",
							"qmc-qcqs-formplugin", new Object[0]), e1.getMessage()));
		}
		String value = null;
		if (null != ml.get("xaxisselect")) {
			value = trimCommas(ml.get("xaxisselect").toString());
		}
		String mulvalue = null;
		if (null != ml.get("mulxaxisselect")) {
			mulvalue = trimCommas(ml.get("mulxaxisselect").toString());
		}
		obj.set("xaxisselect", value);
		obj.set("mulxaxisselect", mulvalue);
		List<Map<String, Object>> entryList = (List<Map<String, Object>>) ml.get("entryentity");
		DynamicObjectCollection objEntry = obj.getDynamicObjectCollection("entryentity");
		// Matches series by id: the stored entry's seriesnames primary key is compared as text
		// with the map's seriesnames value. Only matching entries are changed. Stored entries with
		// no match keep their values, and map entries with no stored match are ignored, as is seq.
		for (Map<String, Object> map : entryList) {
			for (DynamicObject entryRow : objEntry) {
				String objSeriesId = String.valueOf(((DynamicObject) entryRow.get("seriesnames")).getPkValue());
				String mapSeriesId = String.valueOf(map.get("seriesnames"));
				if (objSeriesId.equals(mapSeriesId)) {

					entryRow.set("charttype", map.get("charttype"));
					entryRow.set("color", map.get("color"));
					entryRow.set("datalabel", map.get("datalabel"));
					entryRow.set("secondyaxis", map.get("secondyaxis"));
					entryRow.set("checked", map.get("checked"));
				}

			}

		}
		obj.set("entryentity", objEntry);

		return obj;

	}

	/**
	 * 去掉首尾逗号
	 */
	private String trimCommas(String value) {
		// Removes one comma from each end only when both ends are commas. For example, ",a,b,"
		// becomes "a,b", while ",a,b" is returned unchanged.
		if (StringUtils.isNotEmpty(value)) {
			int length = value.length();
			if ((',' == value.charAt(0)) && (',' == value.charAt(length - 1))) {
				return value.substring(1, length - 1);
			}
			return value;
		}
		return value;

	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		// Fills only the first added row. It takes its name from ChartUtil.getRptName and its
		// detail from the system scheme (issys true) stored for this report.
		int i = e.getRowDataEntities()[0].getRowIndex();
		String formkey = this.getView().getParentView().getEntityId();
		this.getModel().setValue("settingname", getSettingname(formkey), i);
		String selectFields = "id,number,name,userid,xaxisselect,mulxaxisselect,checkbox,creator,rptflag,biztype,entryentity.seq,entryentity.seriesnames,entryentity.charttype,entryentity.color,entryentity.datalabel,entryentity.secondyaxis,entryentity.checked";
		QFilter subFilter = new QFilter("issys", "=", true);
		subFilter.and(new QFilter("rptflag.number", "=", formkey));
		DynamicObject obj = BusinessDataServiceHelper.loadSingle("qcqs_charsettingschem", selectFields,
				new QFilter[] { subFilter });
		this.getModel().setValue("settingdetail_tag", ChartUtil.objectToString(obj), i);

	}

	private String getSettingname(String formKey) {
		return ChartUtil.getRptName(formKey, "");

	}

	/**
	 * Cancels a delete that would leave the grid empty. With 3 rows, deleting all 3 is refused but
	 * deleting 2 is allowed; with 1 row, any delete is refused.
	 */
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		DynamicObjectCollection entryCol = this.getModel().getEntryEntity("entryentity");
		int[] rows = e.getRowIndexs();
		if (entryCol.size() == 1 || entryCol.size() == rows.length) {
			e.setCancel(true);
			this.getView().showTipNotification(
					ResManager.loadKDString("请至少保留一条方案。", "ChartSettingPlugin_3", "qmc-qcqs-formplugin", new Object[0]));
		}
	}

	/**
	 * 单击操作列，打开方案详情设置
	 */
	@Override
	public void cellClick(CellClickEvent cellClickEvent) {

		IDataModel model = this.getModel();
		int row = cellClickEvent.getRow();
		String fieldName = cellClickEvent.getFieldKey();
		FormShowParameter formParameter = this.getView().getFormShowParameter();
		final Map<String, Object> p = formParameter.getCustomParams();
		// formkey is read before the column check, so the custom params must contain it even for
		// clicks on other columns.
		String formkey = p.get("formkey").toString();
		if (SETTINGOPERATION.equals(fieldName)) {

			Map<String, Object> params = new HashMap<String, Object>(16);
			// The row index travels with the data so the returned JSON can be written back into
			// the same row.
			params.put(ROWINDEX, row);
			params.put("formkey", formkey);
			params.put("data", model.getValue("settingdetail_tag", row));// 当前行的方案详情
			params.put("constmapkey", model.getValue("constmapkey"));
			showFormSetting(params);
		}
	}

	/**
	 * Intentionally empty; the CellClickListener interface requires this method.
	 */
	@Override
	public void cellDoubleClick(CellClickEvent cellClickEvent) {

	}

}
