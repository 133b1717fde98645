package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

/**
 * Receives the chosen codeCD and codeNM strings in one call.
 */
public interface JX999forResinSelectedInterface {
    void didSelectedJX999forResin(String codeCD, String codeNM);
}
