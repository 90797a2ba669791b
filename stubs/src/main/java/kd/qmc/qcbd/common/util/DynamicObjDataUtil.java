// Stand-in for the sibling app's utilities: reads model values as BigDecimal.
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;

public class DynamicObjDataUtil {
    public static BigDecimal getDataModelBigDecimalData(IDataModel model, String field) {
        return toDecimal(model.getValue(field));
    }

    /** The value at a row; null, no value or a row out of range give 0. */
    public static BigDecimal getDataModelBigDecimalData(IDataModel model, String field, int row) {
        return toDecimal(model.getValue(field, row));
    }

    private static BigDecimal toDecimal(Object v) {
        return v == null || "".equals(v) ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }
}
