/*
 * Drives a colour picker dialog. It preloads the colour and opacity passed by the caller, lets a
 * click on a swatch label set the colour field, and on OK returns the chosen colour to the parent
 * before closing. The colour is returned as given when opacity is 100, and as an rgba string when
 * it is lower. Swatch colours come from the background colours in this form's own runtime
 * metadata, which are read on the first swatch click and then kept as JSON in the page cache. The
 * caller's 'row' parameter is passed back unchanged, so the parent can tell which row the result
 * belongs to.
 */
package kd.qmc.qcqs.formplugin.chart;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ColorUtils;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class ColorSelectPlugin extends AbstractFormPlugin {
    /**
     * Form number of this dialog, used to look up its runtime metadata when swatch colours are
     * first needed.
     */
    private static final String ENTITY="qcqs_colorselect";
    private static final String COLOR_FLEX="colorflex";
    private static final String BTN_OK="btnok";
    private static final String COLOR_VALUE="colorvalue";
    /**
     * One string with three roles: the caller's custom parameter holding the initial colour, the
     * page-cache key for the swatch map, and the key of the colour in the data returned to the
     * parent.
     */
    private static final String CACHEKEY_COLOR="color";
    /**
     * Model field holding opacity as a whole percentage; any value below 100 makes the OK path
     * return an rgba string.
     */
    private static final String ALPHA="alpha";
    private static final String BACK_COLOR="backcolor";

    @Override
    public void afterCreateNewData(EventObject e) {

        try {
            // The caller must pass a numeric 'row' parameter; a missing or non-numeric value fails
            // here and is rethrown as a KDException carrying the original message.
            int row = Integer.parseInt(getView().getFormShowParameter().getCustomParam("row").toString());
            this.getModel().setValue("row", row);
        } catch (Exception ex) {
            throw new KDException(ex, BosErrorCode.storageIO,
                    String.format(ResManager.loadKDString("IO异常，错误信息：%s。", "ColorSelectPlugin_0", "qmc-qcqs-formplugin", new Object[0]), ex.getMessage()));
        }
        Object customParam = this.getView().getFormShowParameter().getCustomParam(CACHEKEY_COLOR);
        // Without a 'color' parameter the colour and opacity fields keep their defaults; a string
        // not starting with rgba is stored as given and opacity is left untouched.
        if (Objects.nonNull(customParam)) {
            String colorStr = (String) customParam;

            // 透明度生成
            if (StringUtils.startsWith(colorStr, "rgba")) {
                // Strips the leading 'rgba(' and the closing parenthesis, so 'rgba(255,0,0,0.5)'
                // becomes '255,0,0,0.5'; the four parts are parsed directly, so they must contain
                // no spaces.
                colorStr = colorStr.substring(5, colorStr.length()-1);
                String[] split = StringUtils.split(colorStr, ",");
                int r = Integer.parseInt(split[0]);
                int g = Integer.parseInt(split[1]);
                int b = Integer.parseInt(split[2]);
                Color color = new Color(r, g, b);
                ColorUtils colorUtils = new ColorUtils();
                colorStr = colorUtils.toHexFromColor(color);
                String alphaStr = split[3];
                // The alpha fraction becomes a whole percentage, truncated toward zero: 0.5 gives
                // 50 and 0.555 gives 55.
                int alpha = new BigDecimal(alphaStr).multiply((new BigDecimal("100"))).intValue();
                this.getModel().setValue(ALPHA, alpha);
            }

            // 颜色选择控件赋值
            this.getModel().setValue(COLOR_VALUE, colorStr);
        }


    }



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 颜色选择器，注册事件
        FormRoot control = (FormRoot) this.getView().getRootControl();
        // Only direct children of the root are searched, so the swatch container must sit at the
        // top level; every child inside it is cast to Label.
        List<Control> items = control.getItems();
        for (Control item : items) {
            if (StringUtils.equals(COLOR_FLEX, item.getKey())) {
                Container colorFlex = (Container)item;
                List<Control> swatches = colorFlex.getItems();
                for (Control swatch : swatches) {
                    Label label = (Label)swatch;
                    label.addClickListener(this);
                }
            }
        }

        // 确认按钮，注册事件
        Button btnOk = (Button) this.getControl(BTN_OK);
        btnOk.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control)evt.getSource();

        if (source instanceof Label) {
            // On the first swatch click the page cache is empty, so setColorCache fills this same
            // map from metadata and caches it; later clicks read the map back from the cache.
            Map<String, String> colorMap = this.getColorMap();
            if (colorMap.isEmpty()) {
                this.setColorCache(colorMap);
            }

            // A swatch's key maps to the background colour set on it in the form design; a key
            // absent from the map sets the colour field to null.
            String color = colorMap.get(source.getKey());
            this.getModel().setValue(COLOR_VALUE, color);
        } else if (source instanceof Button) {
            // 根据透明度换算成rgba值
            int alpha = (Integer)this.getModel().getValue(ALPHA);
            String colorStr = (String)this.getModel().getValue(COLOR_VALUE);
            // Below 100 the colour is rebuilt as rgba with alpha rounded to two places: alpha 45
            // on pure red gives rgba(255,0,0,0.45). At 100 the stored colour string goes back
            // unchanged.
            if (alpha < 100) {
                double a = new BigDecimal(String.valueOf(alpha / 100f)).setScale( 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                ColorUtils colorUtils = new ColorUtils();
                Color rgb = colorUtils.toColorFromString(colorStr);
                colorStr = "rgba(" +rgb.getRed()+ "," +rgb.getGreen()+ "," +rgb.getBlue() +","+ a +")";
            }

            // The parent receives the colour under 'color' and the row index under 'row'; the
            // dialog then closes.
            Map<String, Object> r = new HashMap<>();
            r.put(CACHEKEY_COLOR, colorStr);
            r.put("row", this.getModel().getValue("row"));

            this.getView().returnDataToParent(r);
            this.getView().close();
        }
    }

    /**
     * Every control in the form metadata is added, not only the swatches, keyed by control key
     * with its back colour; the map is then serialised to JSON in the page cache.
     */
    private void setColorCache(Map<String, String> colorMap){
        String entityId = MetadataDao.getIdByNumber(ENTITY, MetaCategory.Entity);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(entityId,  MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();
        for (ControlAp<?> item : items) {
            colorMap.put(item.getKey(), item.getBackColor());
            System.out.println("-----"+ item.getWidth());
        }
        this.getPageCache().put(CACHEKEY_COLOR, SerializationUtils.toJsonString(colorMap));
    }

    private Map<String, String> getColorMap(){
        String json = this.getPageCache().get(CACHEKEY_COLOR);
        // A blank cache yields a new, mutable, empty map, which click takes as the signal to load
        // colours from metadata.
        return StringUtils.isBlank(json) ? new HashMap<>(16) :  (Map<String, String>) SerializationUtils.fromJsonString(json , Map.class);
    }
}
