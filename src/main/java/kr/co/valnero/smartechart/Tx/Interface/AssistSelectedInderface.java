/*
 * Callback contract that hands the implementer a list of Assist items.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.Info.Assist;

public interface AssistSelectedInderface {
    public void didSelectedAssist(ArrayList<Assist> assistList);
}
