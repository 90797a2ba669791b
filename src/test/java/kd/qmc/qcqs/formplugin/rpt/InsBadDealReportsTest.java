/*
 * Runs the four bad-deal reports (incoming, inventory balance, sales and manufacturing) against
 * the example data. For each count type it checks the grouped rows, the unqualified quantities,
 * each row's percentage share and the visible columns. It also checks that an org change clears
 * the search fields, that F7 pick lists are limited by org, and that the operation filter reaches
 * the query. run() flattens a query result into one comparable string, so each case is a single
 * assertEquals.
 */
package kd.qmc.qcqs.formplugin.rpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.qmc.qcqs.TestData;

class InsBadDealReportsTest {

    @BeforeEach
    void load() {
        TestData.load();
    }

    private static ReportView open(String formId) {
        return (ReportView) FormView.open(formId);
    }

    // Queries one count type; rows as "no qty proportion;", then the visible columns.
    private static String run(ReportView view, String type, String dim) {
        // Each row becomes "<dim>no qty proportion;". setScale(2) without a rounding mode throws
        // if the proportion has more than two decimals, so this also checks that the report
        // already rounds it.
        view.getModel().setValue("counttype", type);
        assertTrue(view.query());
        StringBuilder s = new StringBuilder();
        for (Map<String, Object> r : view.getRows()) {
            s.append(r.get(dim + "no")).append(' ')
                    .append(((BigDecimal) r.get("unqualiqty")).stripTrailingZeros().toPlainString()).append(' ')
                    .append(((BigDecimal) r.get("proportion")).setScale(2).toPlainString()).append(';');
        }
        // Appending the visible columns after " | " checks grouping and column visibility
        // together.
        return s + " | " + String.join(",", view.getColumns());
    }

    private static String numbers(List<DynamicObject> records) {
        return records.stream().map(d -> d.getString("number")).sorted().collect(Collectors.joining(","));
    }

    /**
     * A cleared search field may read as null or as an empty collection, and both count as empty.
     */
    private static boolean empty(IDataModel model, String field) {
        Object v = model.getValue(field);
        return v == null || ((DynamicObjectCollection) v).isEmpty();
    }

    @Test
    void incomingGroupsByEachCountType() {
        ReportView view = open("qcqs_insbadealrpt");
        String tail = "unqualiqty,proportion";
        // Shares come from each group's quantity over the total: 5 and 1 of 6 give 83.33 and
        // 16.67.
        assertEquals("UQ01 5 83.33;UQ02 1 16.67; | unquaprobno,unquaprobname," + tail, run(view, "1", "unquaprob"));
        assertEquals("HM01 2 33.33;HM02 4 66.67; | handmethedno,handmethedname," + tail, run(view, "2", "handmethed"));
        assertEquals("S01 5 83.33;S03 1 16.67; | supplierno,suppliername," + tail, run(view, "3", "supplier"));
        // The material type adds the modelnum and baseunit columns. Here 2, 3 and 1 of 6 give
        // 33.33, 50.00 and 16.67.
        assertEquals("M01 2 33.33;M02 3 50.00;M03 1 16.67; | materialno,materialname,modelnum,baseunit," + tail,
                run(view, "4", "material"));
        assertEquals("R-10K", view.getRows().get(0).get("modelnum"));
        assertEquals("件", view.getRows().get(0).get("baseunit"));
        // both orgs
        view.getModel().setValue("org", new Long[]{100001L, 100002L});
        assertEquals("S01 5 50.00;S02 4 40.00;S03 1 10.00; | supplierno,suppliername," + tail,
                run(view, "3", "supplier"));
    }

    @Test
    void inventoryBalanceGroupsByEachCountType() {
        ReportView view = open("qcqs_invbalinsbadealrpt");
        String tail = "unqualiqty,proportion";
        assertEquals("UQ01 2 50.00;UQ02 2 50.00; | unquaprobno,unquaprobname," + tail, run(view, "1", "unquaprob"));
        assertEquals("HM01 2 50.00;HM02 2 50.00; | handmethedno,handmethedname," + tail, run(view, "2", "handmethed"));
        // For inventory balance, count type 3 groups by warehouse instead of supplier.
        assertEquals("W01 2 50.00;W03 2 50.00; | warehouseno,warehousename," + tail, run(view, "3", "warehouse"));
        assertEquals("M01 2 50.00;M03 2 50.00; | materialno,materialname,modelnum,baseunit," + tail,
                run(view, "4", "material"));
    }

    @Test
    void salesGroupsByEachCountType() {
        ReportView view = open("qcqs_saleinsbadealrpt");
        String tail = "unqualiqty,proportion";
        assertEquals("UQ01 1 33.33;UQ02 2 66.67; | unquaprobno,unquaprobname," + tail, run(view, "1", "unquaprob"));
        assertEquals("HM01 1 33.33;HM02 2 66.67; | handmethedno,handmethedname," + tail, run(view, "2", "handmethed"));
        // For sales, count type 3 groups by customer.
        assertEquals("C01 1 33.33;C03 2 66.67; | customerno,customername," + tail, run(view, "3", "customer"));
        assertEquals("M01 1 33.33;M02 2 66.67; | materialno,materialname,modelnum,baseunit," + tail,
                run(view, "4", "material"));
    }

    @Test
    void manufacturingGroupsByItsCountTypes() {
        ReportView view = open("qcqs_manuinsbadealrpt");
        // Manufacturing defaults to count type "1". Its type 3 groups by operation work centre.
        assertEquals("1", view.getModel().getValue("counttype"));
        String tail = "unqualiqty,proportion";
        assertEquals("WC01 5 83.33;WC03 1 16.67; | oprworkcenterno,oprworkcentername," + tail,
                run(view, "3", "oprworkcenter"));
        // codes 5-7: only the code's own columns (and what its hide list leaves) show
        assertEquals("D01 3 50.00;D03 3 50.00; | baseunit,productionworkshopno,productionworkshopname," + tail,
                run(view, "5", "productionworkshop"));
        assertEquals("OP01 5 83.33;OP03 1 16.67; | baseunit,oproperationno,oproperationname," + tail,
                run(view, "6", "oproperation"));
        assertEquals("D01 3 50.00;D03 3 50.00; | baseunit,oprworkshopno,oprworkshopname," + tail,
                run(view, "7", "oprworkshop"));
    }

    @Test
    void orgChangeClearsSearchFields() {
        // Changing org empties the supplier search, since its picks may not belong to the new org.
        ReportView incoming = open("qcqs_insbadealrpt");
        incoming.getModel().setValue("supsearch", new Long[]{200051L});
        assertTrue(!empty(incoming.getModel(), "supsearch"));
        incoming.getModel().setValue("org", new Long[]{100002L});
        assertTrue(empty(incoming.getModel(), "supsearch"));

        ReportView manu = open("qcqs_manuinsbadealrpt");
        IDataModel model = manu.getModel();
        model.setValue("oprworkshopsearch", new Long[]{200091L});
        model.setValue("productionsearch", new Long[]{200091L});
        model.setValue("centersearch", new Long[]{200081L});
        model.setValue("oproperationsearch", new Long[]{200101L});
        model.setValue("org", new Long[]{100002L});
        // Manufacturing clears all four of its org-bound search fields on an org change.
        for (String f : new String[]{"oprworkshopsearch", "productionsearch", "centersearch", "oproperationsearch"}) {
            assertTrue(empty(model, f), f);
        }
    }

    @Test
    void pickListsAreLimitedByOrg() {
        ReportView incoming = open("qcqs_insbadealrpt");
        incoming.getModel().setValue("org", new Long[]{100002L});
        // With org 100002 the supplier F7 offers only that org's suppliers.
        assertEquals("S02,S03", numbers(incoming.showF7("supsearch")));

        ReportView manu = open("qcqs_manuinsbadealrpt");
        manu.getModel().setValue("org", new Long[]{100002L});
        assertEquals("OP02,OP03", numbers(manu.showF7("oproperationsearch")));
        // two orgs: either org's operations
        manu.getModel().setValue("org", new Long[]{100001L, 100002L});
        assertEquals("OP01,OP02,OP03", numbers(manu.showF7("oproperationsearch")));
        // the common plug-in limits the sales customers; business types are shared
        ReportView sale = open("qcqs_saleinsbadealrpt");
        sale.getModel().setValue("org", new Long[]{100002L});
        assertEquals("C02,C03", numbers(sale.showF7("custsearch")));
        // Business types are not limited by org, so all 6 are offered.
        assertEquals(6, manu.showF7("biztype").size());
    }

    @Test
    void operationFilterReachesTheQuery() {
        ReportView view = open("qcqs_manuinsbadealrpt");
        // Filtering to one operation leaves only OP03, at 100 percent. The filter appears in the
        // query as materialentry.oproperation.id.
        view.getModel().setValue("oproperationsearch", new Long[]{200103L});
        assertEquals("OP03 1 100.00; | baseunit,oproperationno,oproperationname,unqualiqty,proportion",
                run(view, "6", "oproperation"));
        assertTrue(view.getQueryParam().getFilter().getQFilters().stream()
                .anyMatch(f -> "materialentry.oproperation.id".equals(f.getProperty())));
        // The operation filter still applies after switching to count type 3, so only that
        // operation's work centre WC03 remains.
        assertEquals("WC03 1 100.00; | oprworkcenterno,oprworkcentername,unqualiqty,proportion",
                run(view, "3", "oprworkcenter"));
    }
}
