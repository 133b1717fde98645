/*
 * Single-method callback that receives the View that was clicked.
 */
package kr.co.valnero.smartechart.Control.Spen;

import android.view.View;

public interface InsertObjectOnClickEventListener {
    public void OnClick(View view);
}
