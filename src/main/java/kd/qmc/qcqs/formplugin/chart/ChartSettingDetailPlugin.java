/*
 * Edits chart settings for a report, namely which x-axis label options apply and, for each series
 * row, its chart type, data label, second y-axis, color and checked flag. beforeBindData reads
 * formkey, data and rowIndex from the custom params, fills the x-axis combo for that formkey,
 * restores saved values from the JSON in data and paints every stored color. Clicking a color cell
 * opens a modal color picker, whose chosen row and color come back through closedCallBack. The ok
 * item validates all rows and, only if every check passes, returns the settings as JSON to the
 * parent and closes the form.
 */
package kd.qmc.qcqs.formplugin.chart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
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
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.qmc.qcbd.common.util.ChartSettingUtil;
import kd.qmc.qcbd.common.util.StringQMCUtil;
import kd.qmc.qcqs.common.chart.ChartUtil;

/**
 * The CellClickListener role lets registerListener attach this plugin to the entry grid, so that
 * cellClick can open the color picker.
 */
public class ChartSettingDetailPlugin extends AbstractFormPlugin implements CellClickListener {

    /**
     * Serves as the key in the custom params, as a model field and as a key in the returned JSON.
     * The value is received, stored and sent back unchanged.
     */
    private static final String ROWINDEX = "rowIndex";
    /**
     * In the model this field holds a reference object. In the returned JSON it holds that
     * object's primary key as a string, converted by filterSeriesnamesId.
     */
    private static final String SERIESNAMES = "seriesnames";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (int i = 0; i < changeSet.length; i++) {
            ChangeData changeData = changeSet[i];
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            int rowIndex = changeData.getRowIndex();

            // A change that fails ChartUtil.valueCheck ends the loop, so any later rows in the
            // same change set are not handled.
            if (!ChartUtil.valueCheck(newValue, oldValue)) {
                break;
            }
            if ("color".equals(fieldName)) {
                // An edited color repaints only that cell's foreground.
                setCellColor(newValue.toString(), fieldName, rowIndex);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        IDataModel model = this.getModel();
        FormShowParameter formParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formParameter.getCustomParams();
        // formkey must be present, because it selects the combo, its items and the defaults.
        String formkey = params.get("formkey").toString();
        ComboEdit comboEdit = null;
        // Every formkey containing "insquarpt", such as qcqs_insquarpt or qcqs_saleinsquarpt,
        // shows the multi-select x-axis combo and hides the single one. Other formkeys get the
        // reverse.
        if (formkey.contains("insquarpt")) {
            this.getView().setVisible(true, "mulxaxisselect");
            this.getView().setVisible(false, "xaxisselect");
            comboEdit = this.getControl("mulxaxisselect");
            setComboEdit(formkey, comboEdit);
        } else {
            this.getView().setVisible(true, "xaxisselect");
            this.getView().setVisible(false, "mulxaxisselect");
            comboEdit = this.getControl("xaxisselect");
            setComboEdit(formkey, comboEdit);
        }
        String data = (String) params.get("data");
        this.getModel().setValue(ROWINDEX, params.get(ROWINDEX));
        // With no saved data, only qcqs_insquarpt gets the multi-select default "1,2"; every other
        // form gets "1" in the single combo, and no entry rows are created.
        if (data == null || "".equals(data)) {
            if ("qcqs_insquarpt".equals(formkey)) {
                model.setValue("mulxaxisselect", "1,2");
            } else {
                model.setValue("xaxisselect", "1");
            }
        } else {
            Map<String, Object> dataMap;
            try {
                // The map is read by the same keys that getJsonString writes under "data".
                dataMap = (Map<String, Object>) JSONUtils.cast(data, Map.class);
            } catch (IOException ex) {
                // A parse failure is rethrown as a KDException whose message carries the original
                // error text.
                throw new KDException(ex, BosErrorCode.storageIO, new Object[]{String.format(ResManager.loadKDString("IO异常，错误信息：%s。", "ChartSettingDetailPlugin_0", "qmc-qcqs-formplugin"), ex.getMessage())});
            }
            // These four forms keep their x-axis choice in mulxaxisselect. A missing value falls
            // back to "1,2" here and to "1" in the single combo otherwise.
            if ("qcqs_insquarpt".equals(formkey) || "qcqs_manuinsquarpt".equals(formkey) || "qcqs_saleinsquarpt".equals(formkey) || "qcqs_invbalinsquarpt".equals(formkey)) {
                if (dataMap != null && dataMap.get("mulxaxisselect") != null) {
                    String xaxisValue = dataMap.get("mulxaxisselect").toString();
                    model.setValue("mulxaxisselect", xaxisValue);
                } else {
                    model.setValue("mulxaxisselect", "1,2");
                }
            } else if (dataMap != null && dataMap.get("xaxisselect") != null) {
                String xaxisValue = dataMap.get("xaxisselect").toString();
                model.setValue("xaxisselect", xaxisValue);
            } else {
                model.setValue("xaxisselect", "1");
            }
            this.entryInit(dataMap);
        }
        // Stored colors are painted per row, using each row's position in the collection as its
        // grid index.
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if (entryEntity != null && !entryEntity.isEmpty()) {
            int i = 0;
            for (DynamicObject dynamicObj : entryEntity) {
                if (dynamicObj.get("color") != null) {
                    setCellColor(dynamicObj.get("color").toString(), "color", i);
                }
                i++;
            }
        }
        // Loading the saved settings is not counted as a user edit.
        model.setDataChanged(false);
    }

    //分录初始化
    private void entryInit(Map<String, Object> entryMap) {
        // A null map, or a missing or empty entryentity list, adds no rows.
        if (null == entryMap) {
            return;
        }
        List<Map<String, Object>> entryList = (List<Map<String, Object>>) entryMap.get("entryentity");
        if (null == entryList || entryList.size() <= 0) {
            return;
        }
        IDataModel model = this.getModel();
        for (Map<String, Object> entry : entryList) {
            // Each saved map appends one new row in list order, and its six fields are copied by
            // key into the returned row index.
            int i = this.getModel().createNewEntryRow("entryentity");
            model.setValue("charttype", entry.get("charttype"), i);
            model.setValue("datalabel", entry.get("datalabel"), i);
            model.setValue("secondyaxis", entry.get("secondyaxis"), i);
            model.setValue("color", entry.get("color"), i);
            model.setValue("checked", entry.get("checked"), i);
            model.setValue(SERIESNAMES, entry.get(SERIESNAMES), i);
        }
    }

    private void setComboEdit(String formkey, ComboEdit comboEdit) {
        ChartSettingUtil chartSettingUtil = new ChartSettingUtil();
        // The items for this formkey come from ChartSettingUtil. Each map key becomes the combo
        // value and each map value becomes the caption, in the map's iteration order.
        Map<String, String> xaxisMap = (Map<String, String>) chartSettingUtil.getXAXISSELECTMAP().get(formkey);
        List<ComboItem> items = new ArrayList<>(xaxisMap.size());
        for (Map.Entry<String, String> comboItem : xaxisMap.entrySet()) {
            items.add(new ComboItem(new LocaleString(comboItem.getValue()), comboItem.getKey()));
        }
        comboEdit.setComboItems(items);
    }

    private void showColorSelect(Map<String, Object> params) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("qcqs_colorselect");
        // The action id "qcqs_colorselect" is what closedCallBack matches to pick up the picker's
        // result.
        CloseCallBack closeCallBack = new CloseCallBack(this, "qcqs_colorselect");
        if (params != null) {
            showParameter.setCustomParams(params);
        }
        showParameter.setCloseCallBack(closeCallBack);
        // 以模态方式打开form
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        IDataModel model = this.getModel();
        // The callback ignores null events, empty action ids and other actions. A return map must
        // carry both row and color, and row is parsed from its text, so "2" sets row 2.
        if (closedCallBackEvent == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.isEmpty(actionId)) {
            return;
        }
        if ("qcqs_colorselect".equals(actionId)) {
            Map<String, Object> returnMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if ((returnMap != null) && (returnMap.get("row") != null) && (returnMap.get("color") != null)) {
                int row = Integer.parseInt(returnMap.get("row").toString());
                String color = returnMap.get("color").toString();
                // The color written here goes through propertyChanged, which repaints the cell.
                model.setValue("color", color, row);
            }
        }
    }

    /**
     * @param color    颜色代码
     * @param fieldKey 字段名称
     * @param index    单元格行索引位
     */
    private void setCellColor(String color, String fieldKey, int index) {
        EntryGrid grid = this.getView().getControl("entryentity");
        List<CellStyle> rowStyle = new ArrayList<>();
        // Builds a style for one cell, the given field at the given row, carrying only a
        // foreground color. setStyles is applied before the style is handed to the grid.
        CellStyle cellStyle = new CellStyle();
        // 前景色
        cellStyle.setForeColor(color);
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setRow(index);
        cellStyle.setStyles();
        rowStyle.add(cellStyle);
        grid.setCellStyle(rowStyle);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // The grid sends its cell clicks to cellClick.
        entryGrid.addCellClickListener(this);
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        int row = cellClickEvent.getRow();
        String fieldKey = cellClickEvent.getFieldKey();
        String chartType = this.getModel().getValue("charttype", row).toString();
        // Only rows whose chart type is not "C" open the picker on a color click. The row and
        // current color are passed so that the picker can hand the row back.
        if (!"C".equals(chartType) && "color".equals(fieldKey)) {
            Map<String, Object> params = new HashMap<>();
            params.put("row", row);
            params.put("color", this.getModel().getValue("color", row));
            showColorSelect(params);
        }
    }

    /**
     * Double clicks are left unhandled.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if ("ok".equals(evt.getItemKey())) {
            FormShowParameter formParameter = this.getView().getFormShowParameter();
            Map<String, Object> params = formParameter.getCustomParams();
            String formkey = params.get("formkey").toString();
            Object mulxaxisselect = this.getModel().getValue("mulxaxisselect");
            boolean isMulxaxisselect = true;
            // On the four target forms an empty multi-select shows a 3000 ms tip. The later checks
            // still run, so every problem is reported in one click.
            if ((mulxaxisselect == null || "".equals(mulxaxisselect)) && isTargetForm(formkey)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择横坐标轴标签。", "ChartSettingDetailPlugin_7", "qmc-qcqs-formplugin"), 3000);
                isMulxaxisselect = false;
            }

            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            int chartCount = 0;
            int seriesCount = 0;
            List<Integer> emptyColorRows = new ArrayList<>();
            int row = 0;
            boolean isReturnData = true;
            // A single pass over all rows covers three things: it refuses pie types per series,
            // counts checked "C" rows against other checked rows, and collects rows without a
            // color among all non-"C" rows, checked or not.
            for (DynamicObject dynamicObject : entryEntity) {
                // A checked "C" row is rejected for series that isPieRefused flags for
                // this form.
                if (dynamicObject.getBoolean("checked") && "C".equals(dynamicObject.getString("charttype")) && isPieRefused(formkey, dynamicObject)) {
                    String serName = this.getCurrMulLanguage(dynamicObject);
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("%s无法选择饼图类型。", "ChartSettingDetailPlugin_3", "qmc-qcqs-formplugin"), serName));
                    isReturnData = false;
                }

                if (dynamicObject.getBoolean("checked")) {
                    if ("C".equals(dynamicObject.getString("charttype"))) {
                        ++chartCount;
                    } else {
                        ++seriesCount;
                    }
                }

                if (!"C".equals(dynamicObject.getString("charttype"))) {
                    if (dynamicObject.getString("color") == null || "".equals(dynamicObject.getString("color"))) {
                        // Rows are stored 1-based for display, so rows 0 and 2 without color
                        // become 1 and 3.
                        emptyColorRows.add(row + 1);
                    }
                }
                ++row;
            }

            // Checked "C" rows cannot be mixed with checked rows of other types. One checked "C"
            // row beside two checked rows of another type is refused.
            if (chartCount != 0 && seriesCount != 0) {
                this.getView().showTipNotification(ResManager.loadKDString("饼图不可与其他类型图表同时选择。", "ChartSettingDetailPlugin_4", "qmc-qcqs-formplugin"));
                isReturnData = false;
            }

            if (!emptyColorRows.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < emptyColorRows.size(); ++i) {
                    sb.append(emptyColorRows.get(i)).append('，');
                }

                // The row numbers are joined with a full-width comma and the trailing one is cut
                // off, so rows 1 and 3 read "1，3".
                this.getView().showTipNotification(String.format(ResManager.loadKDString("请填写第%s行单据体的颜色。", "ChartSettingDetailPlugin_5", "qmc-qcqs-formplugin"), sb.toString().substring(0, sb.toString().length() - 1)));
                isReturnData = false;
            }

            // The form returns and closes only when every check passed. Otherwise it stays open
            // showing the tips.
            if (isReturnData && isMulxaxisselect) {
                this.getView().returnDataToParent(getJsonString());
                this.getView().close();
            }
        }
    }

    private String getCurrMulLanguage(DynamicObject dynamicObject) {
        // Returns the localized name of the row's seriesnames reference, or "" when that name is
        // null.
        ILocaleString seriesNames = (ILocaleString) ((DynamicObject) dynamicObject.get("seriesnames")).get("name");
        if (null == seriesNames) {
            return "";
        }
        return seriesNames.getLocaleValue();
    }

    /**
     * Whether a series may not be drawn as a pie. Adds to isPieRefusedOnOtherForms: on
     * qcqs_saleinsquarpt, names containing the target-value or rate text are also refused.
     */
    private boolean isPieRefused(String formkey, DynamicObject dynamicObject) {
        boolean flag = isPieRefusedOnOtherForms(formkey, dynamicObject);
        String seriesName = this.getCurrMulLanguage(dynamicObject);
        // Because && binds tighter than ||, the name test applies only on qcqs_saleinsquarpt, a
        // formkey the other-forms check does not cover.
        return flag || formkey.equals("qcqs_saleinsquarpt") && (seriesName.contains(ResManager.loadKDString("目标值", "ChartSettingDetailPlugin_2", "qmc-qcqs-formplugin")) || seriesName.contains(ResManager.loadKDString("率", "ChartSettingDetailPlugin_6", "qmc-qcqs-formplugin")));
    }

    private boolean isPieRefusedOnOtherForms(String formkey, DynamicObject dynamicObject) {
        String seriesName = this.getCurrMulLanguage(dynamicObject);
        // The *badealrpt forms refuse names containing the share text "占比". The insquarpt,
        // manuinsquarpt and invbalinsquarpt forms refuse names containing the target-value or rate
        // text. Each text is loaded through ResManager, so the match uses the same localized
        // strings as the names.
        return formkey.equals("qcqs_insbadealrpt") && seriesName.contains(ResManager.loadKDString("占比", "ChartSettingDetailPlugin_1", "qmc-qcqs-formplugin"))
                || formkey.equals("qcqs_insquarpt") && (seriesName.contains(ResManager.loadKDString("目标值", "ChartSettingDetailPlugin_2", "qmc-qcqs-formplugin")) || seriesName.contains(ResManager.loadKDString("率", "ChartSettingDetailPlugin_6", "qmc-qcqs-formplugin")))
                || formkey.equals("qcqs_manuinsquarpt") && (seriesName.contains(ResManager.loadKDString("目标值", "ChartSettingDetailPlugin_2", "qmc-qcqs-formplugin")) || seriesName.contains(ResManager.loadKDString("率", "ChartSettingDetailPlugin_6", "qmc-qcqs-formplugin"))) || formkey.equals("qcqs_saleinsbadealrpt") && seriesName.contains(ResManager.loadKDString("占比", "ChartSettingDetailPlugin_1", "qmc-qcqs-formplugin")) || formkey.equals("qcqs_invbalinsbadealrpt") && seriesName.contains(ResManager.loadKDString("占比", "ChartSettingDetailPlugin_1", "qmc-qcqs-formplugin")) || formkey.equals("qcqs_manuinsbadealrpt") && seriesName.contains(ResManager.loadKDString("占比", "ChartSettingDetailPlugin_1", "qmc-qcqs-formplugin")) || formkey.equals("qcqs_invbalinsquarpt") && (seriesName.contains(ResManager.loadKDString("目标值", "ChartSettingDetailPlugin_2", "qmc-qcqs-formplugin")) || seriesName.contains(ResManager.loadKDString("率", "ChartSettingDetailPlugin_6", "qmc-qcqs-formplugin")));
    }

    private boolean isTargetForm(String formKey) {
        // Only these forms require a multi-select x-axis value before returning.
        return StringQMCUtil.inside(formKey, new String[]{"qcqs_manuinsquarpt", "qcqs_insquarpt", "qcqs_saleinsquarpt", "qcqs_invbalinsquarpt"});
    }

    /**
     * Produces {"data":{xaxisselect, mulxaxisselect, entryentity}, rowIndex}. LinkedHashMap keeps
     * that key order in the JSON.
     */
    private String getJsonString() {
        DynamicObjectCollection ec = this.getModel().getEntryEntity("entryentity");
        Map<String, Object> dataMap = new LinkedHashMap();
        Map<String, Object> result = new LinkedHashMap();
        dataMap.put("xaxisselect", this.getModel().getValue("xaxisselect"));
        dataMap.put("mulxaxisselect", this.getModel().getValue("mulxaxisselect"));
        dataMap.put("entryentity", this.filterSeriesnamesId(ec));
        result.put("data", dataMap);
        result.put(ROWINDEX, this.getModel().getValue(ROWINDEX));
        try {
            return JSONUtils.toString(result);
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.storageIO, new Object[]{String.format(ResManager.loadKDString("IO异常，错误信息：%s。", "ChartSettingDetailPlugin_0", "qmc-qcqs-formplugin"), e.getMessage())});
        }
    }

    private DynamicObjectCollection filterSeriesnamesId(DynamicObjectCollection ec) {
        // Changes the rows of the collection it is given and returns that same collection,
        // replacing each seriesnames reference with its primary key string.
        for (DynamicObject dyn : ec) {
            DynamicObject obj = dyn.getDynamicObject(SERIESNAMES);
            dyn.set(SERIESNAMES, obj.getPkValue().toString());
        }
        return ec;
    }
}
