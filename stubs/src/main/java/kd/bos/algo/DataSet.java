// Stand-in for the host platform: a table of named columns and rows.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.orm.query.Store;

public class DataSet implements Iterable<Row> {
    private final List<String> columns;
    private final List<Object[]> rows;

    public DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<String> getColumns() {
        return columns;
    }

    /** A copy ordered by the given columns, the first one leading. */
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = new ArrayList<>(rows);
        for (int i = fields.length - 1; i >= 0; i--) {
            int c = columns.indexOf(fields[i]);
            if (c >= 0) {
                sorted.sort((a, b) -> Store.compare(a[c], b[c]));
            }
        }
        return new DataSet(columns, sorted);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(r -> new Row(columns, r)).iterator();
    }
}
