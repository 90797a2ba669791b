/*
 * Maps each manufacturing bad-deal count type to the string code "1" to "7" that getId returns, in
 * declaration order.
 */
package kd.qmc.qcqs.common.util;

/** Count types of the manufacturing bad-deal report. */
public enum ManuBadAnalysisDimEnum {
    PROBLEMBADGROUP("1"), HANDMETHED("2"), OPRWORKCENTER("3"), MATERIAL("4"), PRODUCTWORKSHOP("5"), OPROPERATION("6"),
    OPRWORKSHOP("7");

    private final String id;

    ManuBadAnalysisDimEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
