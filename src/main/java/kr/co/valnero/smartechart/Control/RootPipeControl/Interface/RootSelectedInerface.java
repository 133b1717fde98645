/*
 * Callback contract through which a chosen root string is handed to a listener.
 */
package kr.co.valnero.smartechart.Control.RootPipeControl.Interface;

public interface RootSelectedInerface {
    public void didSelectedRoot(String strRoot);
}
