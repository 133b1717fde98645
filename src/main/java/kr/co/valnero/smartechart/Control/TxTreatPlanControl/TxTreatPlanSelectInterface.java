package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

/**
 * Called with the code, name and price of the treatment plan item the user picked.
 */
public interface TxTreatPlanSelectInterface {
	
	// Callback method
	public void didSelectTxTreatPlan(String txRealCode, String txName, String txPrice);

}
