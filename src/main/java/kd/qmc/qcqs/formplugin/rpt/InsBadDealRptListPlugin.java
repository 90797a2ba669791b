/*
 * Inherits all behaviour from InsRptListPlugin and adds nothing of its own.
 */
package kd.qmc.qcqs.formplugin.rpt;

public class InsBadDealRptListPlugin  extends InsRptListPlugin{
	

}
