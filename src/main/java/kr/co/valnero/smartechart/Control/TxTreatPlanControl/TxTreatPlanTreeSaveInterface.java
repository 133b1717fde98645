/*
 * Callback through which a save form hands memo, price and continue flag to its host.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

public interface TxTreatPlanTreeSaveInterface {
    void didSaveTxTreatPlanTree(String subMemo, String price, boolean boolCountinueSave);
}
