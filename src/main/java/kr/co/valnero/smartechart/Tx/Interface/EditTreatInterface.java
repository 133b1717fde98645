/*
 * Callback contract that passes one int position to the implementer.
 */
package kr.co.valnero.smartechart.Tx.Interface;

public interface EditTreatInterface {
    void didSelectedPosition(int positon);
}
