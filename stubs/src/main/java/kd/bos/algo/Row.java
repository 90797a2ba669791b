// Stand-in for the host platform: one row of a DataSet, read by column name.
package kd.bos.algo;

import java.util.List;

public class Row {
    private final List<String> columns;
    private final Object[] values;

    Row(List<String> columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    /** The value of a column; null for a column the DataSet lacks. */
    public Object get(String column) {
        int i = columns.indexOf(column);
        return i < 0 ? null : values[i];
    }
}
