package kr.co.valnero.smartechart.Control.Pen;

import android.view.View;

/**
 * 묶음처방(TreatSet) 버튼 클릭 전달용.
 * Not View.OnClickListener; implementers must use the capitalized OnClick.
 */
public interface TreatSetOnClickEventListener {
    public void OnClick(View view);
}
