/*
 * Callbacks the hosting context must implement for DivisionImageView; that class calls only
 * focusedView, when an SPen touch ends or through its own focusedView method.
 */
package kr.co.valnero.smartechart.Control.DivisionImageViewr;

import android.graphics.Bitmap;

public interface DivisionImageViewInterface {


    public void insertDivisionImageDatas(String refImagePath, Bitmap bitmap);

    public void updateDivisionImageDatas(String refImagePath, Bitmap bitmap, String tagOption);

    public void changeSettingView(boolean isPenSetting);

    public void focusedView(DivisionImageView thisView);
}
