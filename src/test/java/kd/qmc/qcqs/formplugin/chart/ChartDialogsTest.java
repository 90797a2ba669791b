/*
 * Tests the colour picker and the chart setting detail dialogs, each opened as a child view.
 * detail() opens a report and shows qcqs_csdetail under it with the formkey, data and rowIndex
 * custom params. The picker is then opened from a colour cell of the detail. The detail's ok
 * checks the series rows and the x-axis, collecting every tip before refusing. When the input is
 * valid it closes and returns the setting as JSON. Which x-axis combo is visible, and how many
 * items it has, depends on the report form key passed in.
 */
package kd.qmc.qcqs.formplugin.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.qmc.qcqs.TestData;

/**
 * The colour picker and the chart setting detail, opened as children of a report.
 */
class ChartDialogsTest {
    /**
     * Setting JSON with x-axis "1,2" and three series rows. Row index 1 holds an rgba colour with
     * alpha 0.5, for the picker test. Row index 2 has an empty colour, so picking into it and the
     * empty-colour check can both be traced.
     */
    private static final String DATA = "{\"mulxaxisselect\":\"1,2\",\"entryentity\":["
            + "{\"seq\":1,\"seriesnames\":880001,\"charttype\":\"A\",\"color\":\"#5B8FF9\",\"checked\":true},"
            + "{\"seq\":2,\"seriesnames\":880002,\"charttype\":\"A\",\"color\":\"rgba(255,0,0,0.5)\",\"checked\":true},"
            + "{\"seq\":3,\"seriesnames\":880004,\"charttype\":\"B\",\"color\":\"\",\"checked\":true}]}";

    @BeforeEach
    void setUp() {
        // Resets and reloads the store so schemes or records changed by one test cannot reach the
        // next.
        TestData.load();
    }

    /**
     * The report is opened first so the detail has a parent to return to. Data may be null, in
     * which case the detail starts from its defaults, as the bad-deal test shows with x-axis "1".
     */
    private static FormView detail(String formKey, String data) {
        FormView report = FormView.open(formKey);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("qcqs_csdetail");
        p.setCustomParam("formkey", formKey);
        p.setCustomParam("data", data);
        p.setCustomParam("rowIndex", 0);
        report.showForm(p);
        return report.getChild();
    }

    @Test
    void colorPickerShowsTakesAndReturnsAColour() {
        FormView detail = detail("qcqs_insquarpt", DATA);
        // The row's rgba(255,0,0,0.5) is split into the hex #FF0000 and alpha 50, which is 0.5 ×
        // 100.
        detail.cellClick("entryentity", 1, "color");
        FormView picker = detail.getChild();
        assertEquals("#FF0000", picker.getModel().getValue("colorvalue"));
        assertEquals(50, picker.getModel().getValue("alpha"));

        picker.click("blue");
        assertEquals("#0000FF", picker.getModel().getValue("colorvalue"));
        // Blue #0000FF with alpha 35 comes back as rgba(0,0,255,0.35): each hex pair becomes 0 to
        // 255, and alpha is divided by 100.
        picker.getModel().setValue("alpha", 35);
        picker.click("btnok");
        assertTrue(picker.isClosed());
        assertEquals("rgba(0,0,255,0.35)", detail.getModel().getValue("color", 1));

        // The picker refuses to open on its own and refuses a row param that is not a number; both
        // throw KDException.
        assertThrows(KDException.class, () -> FormView.open("qcqs_colorselect"));
        FormShowParameter p = new FormShowParameter();
        p.setFormId("qcqs_colorselect");
        p.setCustomParam("row", "x");
        assertThrows(KDException.class, () -> detail.showForm(p));
    }

    @Test
    @SuppressWarnings("unchecked")
    void detailShowsChecksAndReturnsTheSetting() {
        FormView detail = detail("qcqs_insquarpt", DATA);
        IDataModel model = detail.getModel();
        // The incoming quality report gets the multi-select x-axis with 9 items. Its "1,2" is held
        // comma-wrapped as ",1,2,".
        assertTrue(detail.isVisible("mulxaxisselect"));
        assertFalse(detail.isVisible("xaxisselect"));
        assertEquals(9, ((ComboEdit) detail.getControl("mulxaxisselect")).getComboItems().size());
        assertEquals(",1,2,", model.getValue("mulxaxisselect"));
        assertEquals(3, model.getEntryEntity("entryentity").size());
        EntryGrid grid = detail.getControl("entryentity");
        // A row's colour is also applied as the fore colour of its colour cell.
        assertEquals("#5B8FF9", grid.getForeColor(0, "color"));

        // a colour picked in the picker lands in its row and styles it
        detail.cellClick("entryentity", 2, "color");
        // Green picked with alpha untouched comes back as the plain hex #00B050 rather than an
        // rgba string.
        detail.getChild().click("green");
        detail.getChild().click("btnok");
        assertEquals("#00B050", model.getValue("color", 2));
        assertEquals("#00B050", grid.getForeColor(2, "color"));

        // pie on a rate series and pie mixed with bars are refused
        model.setValue("charttype", "C", 2);
        detail.clickItem("ok");
        assertEquals("合格率无法选择饼图类型。", detail.getTips().get(0));
        assertEquals("饼图不可与其他类型图表同时选择。", detail.getTips().get(1));
        // empty colours are listed 1-based; no x-axis is refused
        model.setValue("charttype", "B", 2);
        model.setValue("color", "", 0);
        model.setValue("color", "", 2);
        model.setValue("mulxaxisselect", "");
        detail.clickItem("ok");
        assertTrue(detail.getTips().contains("请填写第1，3行单据体的颜色。"));
        assertTrue(detail.getTips().contains("请选择横坐标轴标签。"));
        assertFalse(detail.isClosed());

        model.setValue("color", "#5B8FF9", 0);
        model.setValue("color", "#00B050", 2);
        model.setValue("mulxaxisselect", "1,4");
        // Once valid, ok closes the dialog. The return data holds the x-axis comma-wrapped,
        // seriesnames as the string id, and the rowIndex passed in.
        detail.clickItem("ok");
        assertTrue(detail.isClosed());
        Map<String, Object> result = SerializationUtils.fromJsonString((String) detail.getReturnData(), Map.class);
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        assertEquals(",1,4,", data.get("mulxaxisselect"));
        assertEquals("880004", ((List<Map<String, Object>>) data.get("entryentity")).get(2).get("seriesnames"));
        assertEquals(0, ((Number) result.get("rowIndex")).intValue());
    }

    @Test
    void badDealDetailHasTheSingleXAxis() {
        // The bad-deal report shows only the single x-axis, with 4 items and default "1". Those
        // defaults pass the check, so ok closes at once.
        FormView detail = detail("qcqs_insbadealrpt", null);
        assertTrue(detail.isVisible("xaxisselect"));
        assertFalse(detail.isVisible("mulxaxisselect"));
        assertEquals("1", detail.getModel().getValue("xaxisselect"));
        assertEquals(4, ((ComboEdit) detail.getControl("xaxisselect")).getComboItems().size());
        detail.clickItem("ok");
        assertTrue(detail.isClosed());
    }
}
