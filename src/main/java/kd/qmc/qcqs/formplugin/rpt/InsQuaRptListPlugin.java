package kd.qmc.qcqs.formplugin.rpt;

/**
 * 合格率表单插件
 */
public class InsQuaRptListPlugin extends InsRptListPlugin {


}
