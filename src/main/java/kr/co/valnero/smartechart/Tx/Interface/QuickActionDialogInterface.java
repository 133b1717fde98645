/*
 * Callback contract with one argumentless call asking the implementer to dismiss a dialog.
 */
package kr.co.valnero.smartechart.Tx.Interface;

public interface QuickActionDialogInterface {
    void dialogDismiss();
}
