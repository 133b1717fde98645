/*
 * Shows the text passed in the launching Intent's "msg" extra on a button inside a
 * semi-transparent, title-less window styled as a dialog, and closes when the user taps either
 * that message button or the close button. onCreate has to set the window up before the layout is
 * inflated, and bind the buttons before the message text is written into one of them.
 */
package kr.co.valnero.smartechart.Control.NotificationViewer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

public class NotificationViewer extends Activity
{
	private Intent intentRecieved;
	
	private String mMessage;
	
	Button btn_Title;
	Button btn_Msg;
	Button btn_Close;
	
	private AppCommonClass appCommonClass;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView; Android throws if this call
        // comes after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        // An alpha of 0.7 draws the whole window at 70% opacity, so the screen behind stays partly
        // visible.
        lpWindow.alpha = (float) 0.7;
        getWindow().setAttributes(lpWindow);
        
        setContentView(R.layout.ct_notificationviewer);
        
        appCommonClass = (AppCommonClass)getApplicationContext();
        
        // Must run after setContentView so findViewById can find the buttons, and before
        // btn_Msg.setText, which needs btn_Msg to be bound.
        initialize();
        
        intentRecieved = getIntent();
        mMessage = intentRecieved.getStringExtra("msg");
        
        btn_Msg.setText(mMessage);
    }
    
	/**
	* Shows the activity as a dialog.
	*/
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first)
	{
	   super.onApplyThemeResource(theme, resid, first);
	   // Applying the dialog theme with force set to true overrides the matching attributes of the
	   // theme already applied, so the activity floats as a dialog.
	   theme.applyStyle(android.R.style.Theme_Dialog, true);
	}
    
	private void initialize()
	{
		btn_Close = (Button)findViewById(R.id.Button_Close);
		btn_Msg = (Button)findViewById(R.id.Button_Msg);
		
		btn_Msg.setOnClickListener(onClickEvent_Close);
		btn_Close.setOnClickListener(onClickEvent_Close);
	}
	
	/**
	 * One listener serves both the message button and the close button, so tapping either one ends
	 * the activity.
	 */
	private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	
	
}
