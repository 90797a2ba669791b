/*
 * Tests the chart schemes dialog that a report opens from its chartsetting toolbar item. The
 * dialog lists the report's saved schemes as rows. newentry adds a row prefilled from the default
 * setting. settingoperation opens the detail dialog, whose result is written back into the row's
 * settingdetail_tag. ok validates, saves new and renamed rows, numbers new ones through the code
 * rule, and deletes schemes whose rows were removed. schemes() reads the store back through
 * ChartTool to check what was saved.
 */
package kd.qmc.qcqs.formplugin.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.Store;
import kd.qmc.qcqs.TestData;
import kd.qmc.qcqs.common.chart.ChartTool;

/**
 * The chart schemes dialog, opened from a report's toolbar.
 */
class ChartSettingPluginTest {

    @BeforeEach
    void setUp() {
        TestData.load();
    }

    private static FormView open(FormView report) {
        // Each click opens a fresh dialog as the report's child, so reopening shows what was last
        // saved.
        report.clickItem("chartsetting");
        return report.getChild();
    }

    /**
     * The tests rely on index 0 being the preset scheme and later indexes being the added ones.
     */
    private static DynamicObject[] schemes(String formKey) {
        return new ChartTool(null, formKey).getSetting(formKey);
    }

    @Test
    void listsEditsAndSavesSchemes() {
        FormView report = FormView.open("qcqs_insquarpt");
        FormView dialog = open(report);
        IDataModel model = dialog.getModel();
        assertEquals(1, model.getEntryEntity("entryentity").size());
        assertEquals("SYS001", model.getValue("number", 0));

        // A new row takes the report title as its name, and the default detail JSON as its tag;
        // that JSON includes the rate series colour #F6BD16.
        dialog.clickItem("newentry");
        assertEquals("来料检验合格统计表", model.getValue("settingname", 1));
        assertTrue(((String) model.getValue("settingdetail_tag", 1)).contains("#F6BD16"));
        model.setValue("settingname", "我的方案", 1);

        // The detail dialog edits only this row; its ok replaces the row's tag with the edited
        // setting.
        dialog.cellClick("entryentity", 1, "settingoperation");
        FormView detail = dialog.getChild();
        detail.getModel().setValue("color", "#000000", 0);
        detail.clickItem("ok");
        assertTrue(((String) model.getValue("settingdetail_tag", 1)).contains("#000000"));
        model.setValue("settingname", "系统方案", 0);

        // Saving writes both the renamed preset and the new scheme. The new one gets a number
        // beginning "CS" from the code rule. Its detail rows are stored as entries whose
        // seriesnames are base data references, so row 2 reads back number quarate.
        dialog.clickItem("ok");
        assertTrue(dialog.isClosed());
        DynamicObject[] saved = schemes("qcqs_insquarpt");
        assertEquals(2, saved.length);
        assertEquals("系统方案", saved[0].getString("name"));
        DynamicObject added = saved[1];
        assertEquals("我的方案", added.getString("name"));
        assertTrue(added.getString("number").startsWith("CS"));
        assertEquals("#000000", added.getDynamicObjectCollection("entryentity").get(0).getString("color"));
        assertEquals("quarate", added.getDynamicObjectCollection("entryentity").get(2).getDynamicObject("seriesnames").getString("number"));

        FormView again = open(report);
        assertEquals(2, again.getModel().getEntryEntity("entryentity").size());
        assertEquals("我的方案", again.getModel().getValue("settingname", 1));
    }

    @Test
    void refusesEmptyingAndEmptyNamesAndDeletesRemovedRows() {
        FormView report = FormView.open("qcqs_insbadealrpt");
        FormView dialog = open(report);
        // Deleting the only row is refused: deleteRows returns false and a tip asks to keep at
        // least one scheme.
        assertFalse(dialog.deleteRows(0));
        assertEquals("请至少保留一条方案。", dialog.getTips().get(0));

        dialog.clickItem("newentry");
        dialog.getModel().setValue("settingname", "", 1);
        // An empty name blocks the whole save with a 1-based row tip, [2], so the store still
        // holds one scheme.
        dialog.clickItem("ok");
        assertEquals("分析图设置第[2]行名称不能为空。", dialog.getTips().get(1));
        assertFalse(dialog.isClosed());
        assertEquals(1, schemes("qcqs_insbadealrpt").length);

        dialog.getModel().setValue("settingname", "新方案", 1);
        dialog.clickItem("ok");
        assertEquals(2, schemes("qcqs_insbadealrpt").length);

        FormView again = open(report);
        // Removing row 0 and pressing ok deletes that scheme from the store, leaving only the
        // added one.
        assertTrue(again.deleteRows(0));
        again.clickItem("ok");
        DynamicObject[] left = schemes("qcqs_insbadealrpt");
        assertEquals(1, left.length);
        assertEquals("新方案", left[0].getString("name"));
    }

    @Test
    void schemesWithoutNumberAreKeptOnceAndCanBeDeleted() {
        // With this code rule record disabled, a new scheme is saved with a null number. Saving
        // again with a rename updates that record instead of adding a duplicate, and deleting its
        // row still removes it.
        Store.byId("bos_coderule", 880031L).set("enable", "0");
        FormView report = FormView.open("qcqs_saleinsquarpt");
        FormView dialog = open(report);
        dialog.clickItem("newentry");
        dialog.clickItem("ok");
        assertNull(schemes("qcqs_saleinsquarpt")[1].getString("number"));

        FormView again = open(report);
        again.getModel().setValue("settingname", "无编号", 1);
        again.clickItem("ok");
        DynamicObject[] saved = schemes("qcqs_saleinsquarpt");
        assertEquals(2, saved.length);
        assertEquals("无编号", saved[1].getString("name"));

        FormView last = open(report);
        assertTrue(last.deleteRows(1));
        last.clickItem("ok");
        assertEquals(1, schemes("qcqs_saleinsquarpt").length);
    }
}
