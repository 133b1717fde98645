/*
 * Callback contract with a single argumentless call that asks the implementer to reload its treat
 * list.
 */
package kr.co.valnero.smartechart.Tx.Interface;

public interface ChartViewInterface {
    public void reloadTreatList();
}
