package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

/**
 * Called with the three keys of the treatment plan item the user picked.
 */
public interface TxTreatPlanSelectInterface {
	
	// Callback method
	public void didSelectTxTreatPlan(String aResidkey, String aRemasterkey, String aRedetailkey);

}
