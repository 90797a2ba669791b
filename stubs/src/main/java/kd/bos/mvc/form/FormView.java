// Stand-in for the host platform: a form opened from its metadata, with its model, controls and plug-ins.
// Its public methods beyond IFormView are what a user does: set a field (through the model), click a
// toolbar item, a control or a grid cell, delete entry rows, open a pick list.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Button;
import kd.bos.form.control.Chart;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.Store;

public class FormView implements IFormView {
    protected final FormMetadata meta;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final FormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final FormRoot root;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.meta = FormMetadata.load(parameter.getFormId());
        this.model = new FormDataModel(this, meta);
        for (FieldProp f : meta.getFields().values()) {
            String type = f.getType();
            controls.put(f.getName(), type.endsWith("basedata") ? new BasedataEdit(f.getName())
                    : "mulcombo".equals(type) ? new MulComboEdit(f.getName())
                    : "combo".equals(type) ? new ComboEdit(f.getName()) : new FieldEdit(f.getName()));
        }
        root = new FormRoot(meta.getId());
        root.getItems().addAll(toControls(meta.getControls()));
    }

    /** Opens a form by id, as the host does from a menu. */
    public static FormView open(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return open(p, null);
    }

    static FormView open(FormShowParameter p, FormView parent) {
        FormView view = "report".equals(FormMetadata.load(p.getFormId()).getType()) ? new ReportView(p, parent) : new FormView(p, parent);
        view.start();
        return view;
    }

    @SuppressWarnings("unchecked")
    private List<Control> toControls(List<Map<String, Object>> defs) {
        List<Control> list = new ArrayList<>();
        for (Map<String, Object> d : defs) {
            String key = (String) d.get("key");
            List<?> items = (List<?>) d.getOrDefault("items", Collections.emptyList());
            Control c;
            switch ((String) d.get("type")) {
                case "container":
                    c = new Container(key);
                    ((Container) c).getItems().addAll(toControls((List<Map<String, Object>>) items));
                    break;
                case "toolbar":
                    c = new Toolbar(key, (List<String>) items);
                    break;
                case "label":
                    c = new Label(key);
                    break;
                case "button":
                    c = new Button(key);
                    break;
                case "entrygrid":
                    c = new EntryGrid(key);
                    break;
                case "billlist":
                    String bill = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
                    c = new BillList(key, bill != null ? bill : meta.getEntity());
                    break;
                case "chart":
                    c = new Chart(key);
                    break;
                default:
                    c = new Control(key);
            }
            controls.put(key, c);
            list.add(c);
        }
        return list;
    }

    private void start() {
        for (String name : meta.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        EventObject e = new EventObject(this);
        each(p -> p.registerListener(e));
        each(p -> p.afterCreateNewData(e));
        each(p -> p.beforeBindData(e));
    }

    protected void each(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    void firePropertyChanged(PropertyChangedArgs e) {
        each(p -> p.propertyChanged(e));
    }

    void fireAfterAddRow(AfterAddRowEventArgs e) {
        each(p -> p.afterAddRow(e));
    }

    // ---- what the user does ----

    /** Clicks a toolbar item: beforeItemClick, then unless cancelled itemClick and the host's own action. */
    public void clickItem(String itemKey) {
        for (Control c : controls.values()) {
            if (c instanceof Toolbar && ((Toolbar) c).getItems().contains(itemKey)) {
                Toolbar toolbar = (Toolbar) c;
                BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey);
                toolbar.getItemClickListeners().forEach(l -> l.beforeItemClick(before));
                if (before.isCancel()) {
                    return;
                }
                ItemClickEvent click = new ItemClickEvent(toolbar, itemKey);
                toolbar.getItemClickListeners().forEach(l -> l.itemClick(click));
                if ("newentry".equals(itemKey)) {
                    model.createNewEntryRow(DynamicObjectType.ENTRY);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no toolbar item " + itemKey);
    }

    /** Clicks a control: its click listeners get the control as source. */
    public void click(String key) {
        Control c = controls.get(key);
        new ArrayList<>(c.getClickListeners()).forEach(l -> l.click(new EventObject(c)));
    }

    public void cellClick(String gridKey, int row, String fieldKey) {
        EntryGrid grid = getControl(gridKey);
        grid.getCellClickListeners().forEach(l -> l.cellClick(new CellClickEvent(grid, row, fieldKey)));
    }

    /** Deletes entry rows unless a plug-in cancels; true when they went. */
    public boolean deleteRows(int... rows) {
        BeforeDeleteRowEventArgs e = new BeforeDeleteRowEventArgs(rows);
        each(p -> p.beforeDeleteRow(e));
        if (!e.isCancel()) {
            model.deleteRows(rows);
        }
        return !e.isCancel();
    }

    /** Opens the pick list of a basedata field: the records that pass the list filter the listeners set. */
    public List<DynamicObject> showF7(String fieldKey) {
        FieldProp f = meta.getField(fieldKey);
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(f.getEntity());
        BasedataEdit edit = getControl(fieldKey);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, f, p);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(e));
        return Store.find(f.getEntity(), p.getListFilterParameter().toArray());
    }

    // ---- what can be read ----

    public List<String> getTips() {
        return tips;
    }

    /** The form opened last from this one. */
    public FormView getChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public List<FormView> getChildren() {
        return children;
    }

    /** What the form handed to its parent. */
    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    /** Prints what the form shows: its charts and bill lists. */
    public void print() {
        controls.values().stream().filter(c -> c instanceof Chart || c instanceof BillList).forEach(System.out::println);
    }

    // ---- IFormView ----

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public Control getRootControl() {
        return root;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
        System.out.println("[tip] " + message);
    }

    @Override
    public void showTipNotification(String message, Integer duration) {
        // The duration argument is ignored in this stub, which only records and prints the
        // message; the host platform keeps the tip on screen for the given time.
        showTipNotification(message);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the form; the parent's plug-ins get closedCallBack with the action id and returned data. */
    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.each(p -> p.closedCallBack(e));
        }
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public void showForm(FormShowParameter p) {
        FormView child = open(p, this);
        children.add(child);
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public String getEntityId() {
        return meta.getId();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }
}
