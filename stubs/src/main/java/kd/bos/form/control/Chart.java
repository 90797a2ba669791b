// Stand-in for the host platform: a chart control. It holds what is drawn on it and prints it; no rendering.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Chart extends Control {
    private String title;
    private List<String> categories = new ArrayList<>();
    private final List<Map<String, Object>> series = new ArrayList<>();

    public Chart(String key) {
        super(key);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getCategories() {
        return categories;
    }

    /** Adds a series: type bar, line or pie, its colour, label and second-axis flags and values. */
    public void addSeries(String name, String type, String color, boolean label, boolean secondAxis, List<?> values) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("name", name);
        s.put("type", type);
        s.put("color", color);
        s.put("label", label);
        s.put("secondAxis", secondAxis);
        s.put("values", values);
        series.add(s);
    }

    public List<Map<String, Object>> getSeries() {
        return series;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("chart ").append(title).append("\n  categories ").append(categories);
        series.forEach(s -> sb.append("\n  ").append(s));
        return sb.toString();
    }
}
