package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

/**
 * Receives the chosen cavity and surface strings in one call.
 */
public interface JX999forResinSelectedInterface {
    void didSelectedJX999forResin(String cavity, String surface);
}
