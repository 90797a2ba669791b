/*
 * Keeps the rows of an index-range entry contiguous, so that each row starts where the row above
 * ends and ends above its own start. A new row's start is seeded from the previous row's end.
 * Edits to either bound are checked in updateStartEndIndex. A refused edit shows a tip and restore
 * writes the old value back, with the restoring flag making the check skip the change that this
 * write-back causes. Clicking the newentry toolbar item is cancelled while the end value read from
 * the model is zero.
 */
package kd.qmc.qcqs.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;

public class EvSchemeBillPlugin extends AbstractFormPlugin {

    /** True while a refused value is put back, so that restore is not checked again. */
    private boolean restoring;

    /**
     * 注册监听事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration beforeItemClick never sees items from the advcontoolbarap
        // toolbar, and the zero-end check before newentry would not run.
        this.addItemClickListeners("advcontoolbarap");
    }

    /**
     * afterAddRow事件
     *
     * @param e
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String key = e.getEntryProp().getName();
        if (StringUtils.equals("entryentity", key)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            for (RowDataEntity rowDataEntity : rowDataEntities) {
                int newRowIndex = rowDataEntity.getRowIndex();
                // The new row starts at the previous row's end, so rows ending 1.33 give a new row
                // starting at 1.33, which also satisfies the continuity check.
                Object indexend = this.getModel().getValue("indexend", newRowIndex - 1);
                this.getModel().setValue("indexstart", indexend, newRowIndex);
            }
        }
    }

    /**
     * 当分录内CPK指数变化时事件
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] changeSets = e.getChangeSet();
        String fieldName = e.getProperty().getName();
        for (ChangeData changeSet : changeSets) {
            // Both bounds share one validation. Each row in the change set is checked on its own,
            // and changes to any other field are ignored.
            switch (fieldName) {
                case "indexend":
                    /* fallthrough */
                case "indexstart":
                    updateStartEndIndex(fieldName, changeSet);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 控件点击事件
     *
     * @param evt
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "newentry":
                updateEndIndex(evt);
                break;
            default:
                break;
        }
    }

    private void updateStartEndIndex(String fieldName, ChangeData changeSet) {
        // The write-back done by restore is not validated again.
        if (restoring) {
            return;
        }
        int rowIndex = changeSet.getRowIndex();
        BigDecimal indexstart = DynamicObjDataUtil.getDataModelBigDecimalData(getModel(), "indexstart", rowIndex);
        BigDecimal indexend = DynamicObjDataUtil.getDataModelBigDecimalData(getModel(), "indexend", rowIndex);
        BigDecimal indexendpre = DynamicObjDataUtil.getDataModelBigDecimalData(getModel(), "indexend", rowIndex - 1);
        // The end must exceed the start, except that an end of zero is accepted as not entered
        // yet. With start 1.0, an end of 0.5 is refused but an end of 0 passes.
        if (indexend.compareTo(indexstart) <= 0 && indexend.compareTo(BigDecimal.ZERO) != 0) {
            this.getView().showTipNotification(ResManager.loadKDString("截止值需大于起始值，请重新录入。", "EvSchemeBillPlugin_0", "qmc-qcqs-formplugin"));
            restore(fieldName, changeSet);
        } else if (rowIndex > 0 && indexstart.compareTo(indexendpre) != 0) {
            this.getView().showTipNotification(ResManager.loadKDString("CPK指数范围不连续，请重新录入。", "EvSchemeBillPlugin_1", "qmc-qcqs-formplugin"));
            restore(fieldName, changeSet);
        }
    }

    // Restores the value this change replaced, in the changed field at the changed row.
    private void restore(String fieldName, ChangeData changeSet) {
        // The flag stays set only across the write-back, so that the propertyChanged it triggers
        // returns early instead of validating the old value.
        restoring = true;
        this.getModel().setValue(fieldName, changeSet.getOldValue(), changeSet.getRowIndex());
        restoring = false;
    }

    private void updateEndIndex(BeforeItemClickEvent evt) {
        // An end value of zero blocks adding a row. This keeps the next row's start from being
        // seeded with an end that was never entered.
        if (DynamicObjDataUtil.getDataModelBigDecimalData(this.getModel(), "indexend") != null
                && DynamicObjDataUtil.getDataModelBigDecimalData(this.getModel(), "indexend").compareTo(BigDecimal.ZERO) == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写截止值。", "EvSchemeBillPlugin_2", "qmc-qcqs-formplugin"));
            evt.setCancel(true);
        }
    }
}
