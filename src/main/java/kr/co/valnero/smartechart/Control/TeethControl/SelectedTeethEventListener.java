/*
 * Declares one callback method, onTeethSelectListener, taking no arguments and returning nothing.
 */
package kr.co.valnero.smartechart.Control.TeethControl;

public interface SelectedTeethEventListener {
    public void onTeethSelectListener();
}
