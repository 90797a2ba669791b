// Stand-in for the host platform: a toolbar, its item keys and item click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<String> items;
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(String key, List<String> items) {
        super(key);
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public List<ItemClickListener> getItemClickListeners() {
        return listeners;
    }
}
