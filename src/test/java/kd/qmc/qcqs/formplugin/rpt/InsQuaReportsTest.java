/*
 * Runs the four quality reports against the example data with chosen multi count types. Each row
 * carries inspected, qualified and unqualified quantities and the qualified rate. query() first
 * checks the shared defaults, then sets the types and queries. Further tests check manufacturing's
 * own count-type list and default business type, that an org change clears search fields, that F7
 * lists follow the org, and that rows of unselected orgs are left out.
 */
package kd.qmc.qcqs.formplugin.rpt;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.qmc.qcqs.TestData;

/**
 * The four quality reports, run through the stand-in's ReportView.
 */
class InsQuaReportsTest {

    @BeforeEach
    void setUp() {
        TestData.load();
    }

    // Opens a report, checks the defaults, sets the count types and queries
    private static ReportView query(String formId, String types) {
        // Every caller starts from the defaults: count types ",1,4," and org 100001 only.
        ReportView view = (ReportView) FormView.open(formId);
        assertEquals(",1,4,", view.getModel().getValue("mulcounttype"));
        assertEquals(asList(100001L), ids(view.getModel(), "org"));
        view.getModel().setValue("mulcounttype", types);
        assertTrue(view.query());
        return view;
    }

    /**
     * Reads the ids of a multi base data field from each entry's fbasedataid_id. A cleared field
     * yields an empty list.
     */
    private static List<Long> ids(IDataModel model, String field) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject d : (DynamicObjectCollection) model.getValue(field)) {
            ids.add(d.getLong("fbasedataid_id"));
        }
        return ids;
    }

    // Key column value, then insqty, quaqty, unquaqty, quarate
    private static void assertRow(Map<String, Object> row, String key, Object keyValue, String... qty) {
        assertEquals(keyValue, row.get(key));
        String[] cols = {"insqty", "quaqty", "unquaqty", "quarate"};
        for (int i = 0; i < cols.length; i++) {
            assertEquals(0, new BigDecimal(qty[i]).compareTo((BigDecimal) row.get(cols[i])), cols[i] + " " + row);
        }
    }

    @Test
    void incomingByOrgAndSupplier() {
        // Types "4,8" give one row per org and supplier; S01's rate is 15 of 18, or 83.33. Columns
        // of unchosen types, such as rptyear, are hidden.
        ReportView view = query("qcqs_insquarpt", "4,8");
        List<Map<String, Object>> rows = view.getRows();
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "supplierno", "S01", "18", "15", "3", "83.33");
        assertRow(rows.get(1), "supplierno", "S03", "5", "5", "0", "100.00");
        assertEquals("1001", rows.get(1).get("orgno"));
        assertTrue(view.getColumns().contains("suppliername"));
        assertFalse(view.getColumns().contains("rptyear"));
    }

    @Test
    void invbalByMonthAndOrg() {
        // Types "2,4" group by month and org: 14 of 16 gives 87.50, and 4 of 5 gives 80.00.
        ReportView view = query("qcqs_invbalinsquarpt", "2,4");
        List<Map<String, Object>> rows = view.getRows();
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "rptmonth", 1, "16", "14", "2", "87.50");
        assertRow(rows.get(1), "rptmonth", 2, "5", "4", "1", "80.00");
        assertTrue(view.getColumns().contains("orgname"));
        assertFalse(view.getColumns().contains("warehousename"));
    }

    @Test
    void manuByYearAndOperation() {
        // Types "1,11" group by year and operation. OP01 still splits into two rows by route, 18
        // of 20 at 90.00 and 9 of 12 at 75.00, so the route is part of the grouping.
        ReportView view = query("qcqs_manuinsquarpt", "1,11");
        // Manufacturing's own twelve count-type items
        List<String> items = ((ComboEdit) view.getControl("mulcounttype")).getComboItems().stream()
                .map(i -> i.getValue()).collect(Collectors.toList());
        // Manufacturing replaces the shared combo with twelve items, the last being "12", and
        // presets one business type.
        assertEquals(12, items.size());
        assertEquals("12", items.get(11));
        assertEquals(asList(960042976074041344L), ids(view.getModel(), "biztype"));
        List<Map<String, Object>> rows = view.getRows();
        assertEquals(3, rows.size());
        assertRow(rows.get(0), "oproperationno", "OP01", "20", "18", "2", "90.00");
        assertEquals("RT01", rows.get(0).get("qrouteno"));
        assertRow(rows.get(1), "oproperationno", "OP01", "12", "9", "3", "75.00");
        assertEquals("RT02", rows.get(1).get("qrouteno"));
        assertRow(rows.get(2), "oproperationno", "OP03", "10", "10", "0", "100.00");
        assertTrue(view.getColumns().contains("oproperationname"));
        assertFalse(view.getColumns().contains("oprworkcentername"));
    }

    @Test
    void salesByYearAndCustomer() {
        // Types "1,8" group by year and customer: 17 of 18 gives 94.44. orgname is hidden because
        // the org type was not chosen.
        ReportView view = query("qcqs_saleinsquarpt", "1,8");
        List<Map<String, Object>> rows = view.getRows();
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "customerno", "C01", "18", "17", "1", "94.44");
        assertRow(rows.get(1), "customerno", "C03", "4", "2", "2", "50.00");
        assertTrue(view.getColumns().contains("customername"));
        assertFalse(view.getColumns().contains("orgname"));
    }

    @Test
    void orgChangeClearsSearchFields() {
        IDataModel in = FormView.open("qcqs_insquarpt").getModel();
        in.setValue("supsearch", new Long[]{200051L});
        in.setValue("org", new Long[]{100002L});
        assertTrue(ids(in, "supsearch").isEmpty());

        IDataModel manu = FormView.open("qcqs_manuinsquarpt").getModel();
        String[] searches = {"oprworkshopsearch", "productionsearch", "centersearch", "oproperationsearch"};
        Long[] values = {200091L, 200091L, 200081L, 200101L};
        for (int i = 0; i < searches.length; i++) {
            manu.setValue(searches[i], new Long[]{values[i]});
        }
        // Any org change clears the searches, including a widening to two orgs.
        manu.setValue("org", new Long[]{100001L, 100002L});
        for (String s : searches) {
            assertTrue(ids(manu, s).isEmpty(), s);
        }
    }

    @Test
    void pickListsFollowOrg() {
        // Each report's F7 offers only records of the selected org.
        FormView in = FormView.open("qcqs_insquarpt");
        in.getModel().setValue("org", new Long[]{100002L});
        assertEquals(asList("S02", "S03"), numbers(in.showF7("supsearch")));

        FormView manu = FormView.open("qcqs_manuinsquarpt");
        manu.getModel().setValue("org", new Long[]{100002L});
        assertEquals(asList("OP02", "OP03"), numbers(manu.showF7("oproperationsearch")));
        assertEquals(asList("WC02", "WC03"), numbers(manu.showF7("centersearch")));
        assertEquals(asList("D02", "D03"), numbers(manu.showF7("oprworkshopsearch")));

        FormView invbal = FormView.open("qcqs_invbalinsquarpt");
        invbal.getModel().setValue("org", new Long[]{100002L});
        assertEquals(asList("W02", "W03"), numbers(invbal.showF7("warehousearch")));
    }

    /**
     * Sorting makes the comparison independent of F7 order.
     */
    private static List<String> numbers(List<DynamicObject> records) {
        return records.stream().map(d -> d.getString("number")).sorted().collect(Collectors.toList());
    }

    @Test
    void rowsOfOtherOrgsAreLeftOut() {
        // Only org 100002's single row is returned, with 4 of 4 qualified.
        ReportView view = (ReportView) FormView.open("qcqs_insquarpt");
        view.getModel().setValue("org", new Long[]{100002L});
        assertTrue(view.query());
        assertEquals(1, view.getRows().size());
        assertRow(view.getRows().get(0), "orgno", "1002", "4", "4", "0", "100.00");
    }
}
