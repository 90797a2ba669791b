package kd.qmc.qcqs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;

class EvSchemeBillPluginTest {

    private static BigDecimal value(IDataModel model, String field, int row) {
        return (BigDecimal) model.getValue(field, row);
    }

    @Test
    void rowsChainAndBadValuesAreUndone() {
        FormView view = FormView.open("qcqs_evscheme");
        IDataModel model = view.getModel();
        assertEquals(1, model.getEntryEntity("entryentity").size());

        // newentry is cancelled while the current end is 0
        view.clickItem("newentry");
        assertEquals(1, model.getEntryEntity("entryentity").size());
        assertEquals("请填写截止值。", view.getTips().get(0));

        model.setValue("indexend", new BigDecimal("1.33"), 0);
        view.clickItem("newentry");
        assertEquals(2, model.getEntryEntity("entryentity").size());
        assertEquals(0, value(model, "indexstart", 1).compareTo(new BigDecimal("1.33")));

        // an end not above its start is refused and undone
        model.setValue("indexend", new BigDecimal("1.00"), 1);
        assertEquals("截止值需大于起始值，请重新录入。", view.getTips().get(1));
        assertEquals(0, value(model, "indexend", 1).signum());

        // a start that breaks the chain is refused and undone
        model.setValue("indexstart", new BigDecimal("1.50"), 1);
        assertEquals("CPK指数范围不连续，请重新录入。", view.getTips().get(2));
        assertEquals(0, value(model, "indexstart", 1).compareTo(new BigDecimal("1.33")));

        // a start raised above its end restores the start, the end stays
        model.setValue("indexend", new BigDecimal("1.67"), 1);
        model.setValue("indexstart", new BigDecimal("2.00"), 1);
        assertEquals(0, value(model, "indexstart", 1).compareTo(new BigDecimal("1.33")));
        assertEquals(0, value(model, "indexend", 1).compareTo(new BigDecimal("1.67")));
        assertEquals(4, view.getTips().size());

        // an end edited while the start breaks the chain restores the end, the start stays
        model.setValue("indexend", new BigDecimal("1.40"), 0);
        model.setValue("indexend", new BigDecimal("2.00"), 1);
        assertEquals("CPK指数范围不连续，请重新录入。", view.getTips().get(4));
        assertEquals(0, value(model, "indexend", 1).compareTo(new BigDecimal("1.67")));
        assertEquals(0, value(model, "indexstart", 1).compareTo(new BigDecimal("1.33")));
    }
}
