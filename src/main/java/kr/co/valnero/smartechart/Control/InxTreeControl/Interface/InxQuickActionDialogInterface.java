/*
 * Callback that asks the implementer to dismiss a dialog; both popup lists pass it on to their
 * Context.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

public interface InxQuickActionDialogInterface {
    void dialogDismiss();
}
