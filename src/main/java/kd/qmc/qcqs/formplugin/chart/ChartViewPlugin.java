/*
 * Draws an analysis chart while the view binds data. The opener passes "formKey" and a JSON
 * "chartFastData" string, which is parsed into ChartFastData and drawn by a ChartTool set up for
 * this view and report. Without formKey nothing is drawn. A parse failure becomes a KDException
 * with the storage IO code.
 */
package kd.qmc.qcqs.formplugin.chart;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.JSONUtils;
import kd.qmc.qcqs.common.chart.ChartFastData;
import kd.qmc.qcqs.common.chart.ChartTool;

public class ChartViewPlugin extends AbstractFormPlugin {
/**
 * 绘制对应的分析图
 */
	@Override
	public void beforeBindData(EventObject e) {
		IDataModel model = this.getModel();
		FormShowParameter formParameter = this.getView().getFormShowParameter();
		final Map<String, Object> params = formParameter.getCustomParams();
		Object formKey = params.get("formKey");
		if (formKey == null) {
			return;
		}
		ChartTool chartTool =  ChartTool.initChart(this.getView(), formKey.toString());
		try {
			chartTool.drawChart(JSONUtils.cast(params.get("chartFastData").toString(), ChartFastData.class));
		} catch (IOException e1) {
			throw new KDException(e1, BosErrorCode.storageIO, String.format(ResManager.loadKDString("IO异常，错误信息：%s。", "ChartViewPlugin_0", "qmc-qcqs-formplugin", new Object[] {}), e1.getMessage()));
		}
		// The dirty flag is cleared after drawing, so the chart view does not count as modified
		// data.
		model.setDataChanged(false);
	}
}
