/*
 * Callback contract that hands a string of assist codes to the implementer.
 */
package kr.co.valnero.smartechart.Tx.Interface;

public interface AssistChangedInderface {
    public void didChangedAssist(String strAssistCodes);
}
