// Stand-in for the host platform: the grid of an entry, its cell click listeners and cell styles.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {
    private final List<CellClickListener> listeners = new ArrayList<>();
    private final Map<String, String> foreColors = new HashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    public void addCellClickListener(CellClickListener listener) {
        listeners.add(listener);
    }

    public List<CellClickListener> getCellClickListeners() {
        return listeners;
    }

    public void setCellStyle(List<CellStyle> styles) {
        styles.forEach(s -> foreColors.put(s.getRow() + ":" + s.getFieldKey(), s.getForeColor()));
    }

    /** The fore colour styled on a cell, or null. */
    public String getForeColor(int row, String fieldKey) {
        return foreColors.get(row + ":" + fieldKey);
    }
}
