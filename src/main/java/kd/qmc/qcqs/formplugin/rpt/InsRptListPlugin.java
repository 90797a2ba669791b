/*
 * Rebuilds QFilters from plain filter descriptions passed in by whoever opened the form and
 * applies them to the embedded bill list before its data is bound. Each description is a map with
 * property, cp and value entries. Timestamp strings are turned into Date values first. Separately,
 * every field change resets the model's changed flag.
 */
package kd.qmc.qcqs.formplugin.rpt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;

public class InsRptListPlugin extends AbstractFormPlugin {

    /**
     * Clears the changed flag after every field change, so edits on this form do not leave the
     * model marked as modified.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        getModel().setDataChanged(false);
    }
    /**
     * 重写beforeBindData
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        //获取参数
        FormShowParameter formParameter = this.getView().getFormShowParameter();
        // The filter descriptions come from the custom parameters of this form's show parameter.
        Map<String, Object> params = formParameter.getCustomParams();
        //解析过滤条件
        List<Map<String, Object>> ml = (List<Map<String, Object>>) params.get("filters");
        // Without a "filters" entry, the list keeps its own default filtering.
        if (null == ml) {
            return;
        }
        List<QFilter> ql = new ArrayList<>(ml.size());
        for (Map<String, Object> map : ml) {
            QFilter filter = null;
            // The pattern has the same shape as the regex checked below, so any string that passes
            // the regex is laid out the way parse expects.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (map.get("value").toString()!=null) {
                // Only a value whose string is exactly four digits, dash, two, dash, two, a space,
                // then two:two:two digits is treated as a timestamp. Anything else, including a
                // date without a time, goes into the QFilter as the original object.
                if (map.get("value").toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                    Date dateTime;
                    try {
                        dateTime = dateFormat.parse(map.get("value").toString());
                    } catch (ParseException e1) {
                        // If parsing throws, the ParseException is wrapped in a KDException with
                        // BosErrorCode.parse and a localized message that carries the parser's
                        // text.
                        throw  new KDException(e1, BosErrorCode.parse,new Object[]{String.format(ResManager.loadKDString("日期转换异常。错误信息：%s。", "InsRptListPlugin_0", "qmc-qcqs-formplugin", new Object[0]), e1.getMessage())});
                    }
                    filter = new QFilter(map.get("property").toString(),
                            map.get("cp").toString(), dateTime);
                }else{
                    filter = new QFilter(map.get("property").toString(),
                            map.get("cp").toString(), map.get("value"));
                }
            }
            // Filters keep the order of the incoming descriptions.
            ql.add(filter);
        }

        //传递给列表
        BillList billList = getControl("billlistap");
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.setQFilters(ql);
        billList.setFilterParameter(filterParameter);
    }


}
