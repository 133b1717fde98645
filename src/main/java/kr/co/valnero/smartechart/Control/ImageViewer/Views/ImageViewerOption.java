/*
 * A filter panel for an image viewer, inflated into this LinearLayout: seven category checkboxes,
 * a radio group for the date range and two date buttons, all turned into one ImageOption. The
 * constructor inflates the layout and calls initialize, which looks up the views and uses
 * appCommonClass.isVersionImage to choose which boxes show and what they say. The radio listener
 * records the date option, and the date buttons open a DatePickerDialog that writes "yyyy-MM-dd"
 * text back onto the button. loadLastOptions and saveCurrentOptions move this state to and from
 * SharedPreferences, and getImageOption reads it into the shared imageOption. loadLastOptions must
 * run before saveCurrentOptions, because only it assigns pref.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.ImageOption;
import kr.co.valnero.smartechart.R;

public class ImageViewerOption extends LinearLayout {

	LayoutInflater inflater;
	View thisView;
	AppCommonClass appCommonClass;
	/**
	 * Holds the id of the date button that opened the dialog, so the one shared dateSetListener
	 * knows which button's text to replace. onClick sets it just before showing the dialog.
	 */
	int mDatePickerCallbackID;
	Context mContext;

	CheckBox chkBox_PA;
	CheckBox chkBox_CE;
	CheckBox chkBox_IO;
	CheckBox chkBox_VI;
	CheckBox chkBox_CT;
	CheckBox chkBox_CA;
	CheckBox chkBox_IM;
	RadioGroup rdoGroup_DateOption; //날짜선택
	RelativeLayout relLayout_SetDate;
	Button btn_DateFrom;
	Button btn_DateTo;

	/**
	 * One instance is made in initialize and filled in over time: the radio listener sets its date
	 * option and getImageOption sets the rest. Every call to getImageOption returns this same
	 * object.
	 */
	ImageOption imageOption;
	/**
	 * Assigned only in loadLastOptions; saveCurrentOptions dereferences it, so it is null until a
	 * load has happened.
	 */
	SharedPreferences pref;

	public ImageViewerOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false and then calling addView makes thisView a child of
		// this layout.
		thisView = inflater.inflate(R.layout.ct_imagevieweroption, this, false);
		this.addView(thisView);
		// Must come before the listener calls below, because initialize is what assigns
		// rdoGroup_DateOption and the two buttons.
		initialize();
		rdoGroup_DateOption.setOnCheckedChangeListener(dateOptionCheckedChangeListener);
		btn_DateFrom.setOnClickListener(dateOnClickListener);
		btn_DateTo.setOnClickListener(dateOnClickListener);
	}

	/**
	 * findViewById runs on this layout, so it searches the inflated thisView child. The branch
	 * taken here must match the branches in loadLastOptions, saveCurrentOptions and
	 * getImageOption, which read only the boxes shown here.
	 */
	private void initialize() {
		chkBox_PA = (CheckBox)findViewById(R.id.CheckBox_PA);
		chkBox_CE = (CheckBox)findViewById(R.id.CheckBox_CE);
		chkBox_IO = (CheckBox)findViewById(R.id.CheckBox_IO);
		chkBox_VI = (CheckBox)findViewById(R.id.CheckBox_VI);
		chkBox_CT = (CheckBox)findViewById(R.id.CheckBox_CT);
		chkBox_CA = (CheckBox)findViewById(R.id.CheckBox_CA);
		chkBox_IM = (CheckBox)findViewById(R.id.CheckBox_IM);
		rdoGroup_DateOption= (RadioGroup)findViewById(R.id.RadioGroup_DateOption);
		relLayout_SetDate = (RelativeLayout)findViewById(R.id.RelativeLayout_SetDate);
		btn_DateFrom = (Button)findViewById(R.id.Button_DateFrom);
		btn_DateTo = (Button)findViewById(R.id.Button_DateTo);
		imageOption = new ImageOption();

		// 이미지 버전에 따라 표시할 체크박스가 달라짐
		if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageDentian || appCommonClass.isVersionImage==AppCommonClass.kVersionImageEasydent){
			chkBox_PA.setVisibility(View.VISIBLE);
			chkBox_CE.setVisibility(View.VISIBLE);
			chkBox_IO.setVisibility(View.VISIBLE);
			chkBox_VI.setVisibility(View.VISIBLE);
			chkBox_CT.setVisibility(View.VISIBLE);
			chkBox_CA.setVisibility(View.VISIBLE);
			chkBox_IM.setVisibility(View.VISIBLE);
		}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageRamy){
			chkBox_PA.setVisibility(View.VISIBLE);
			chkBox_CE.setVisibility(View.VISIBLE);
			chkBox_IO.setVisibility(View.VISIBLE);
			chkBox_VI.setVisibility(View.VISIBLE);
			chkBox_CT.setVisibility(View.VISIBLE);
			chkBox_CA.setVisibility(View.GONE);
			chkBox_IM.setVisibility(View.GONE);

			// In this version only the label text changes. The same strings ("PX", "DX", "OT",
			// "기타") are used as preference keys and device-type values further down, so a label
			// change must be repeated in those three methods.
			chkBox_PA.setText("PX");
			chkBox_CE.setText("DX");
			chkBox_IO.setText("IO");
			chkBox_VI.setText("OT");
			chkBox_CT.setText("기타");
		}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageGenoray){
			chkBox_PA.setVisibility(View.VISIBLE);
			chkBox_CE.setVisibility(View.VISIBLE);
			chkBox_IO.setVisibility(View.VISIBLE);
			chkBox_VI.setVisibility(View.GONE);
			chkBox_CT.setVisibility(View.GONE);
			chkBox_CA.setVisibility(View.VISIBLE);
			chkBox_IM.setVisibility(View.GONE);
		}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageCDX || appCommonClass.isVersionImage==AppCommonClass.kVersionImgaeDentium){
			chkBox_PA.setVisibility(View.VISIBLE);
			chkBox_CE.setVisibility(View.VISIBLE);
			chkBox_IO.setVisibility(View.VISIBLE);
			chkBox_VI.setVisibility(View.GONE);
			chkBox_CT.setVisibility(View.VISIBLE);
			chkBox_CA.setVisibility(View.VISIBLE);
			chkBox_IM.setVisibility(View.GONE);
		}else{
			chkBox_PA.setVisibility(View.VISIBLE);
			chkBox_CE.setVisibility(View.VISIBLE);
			chkBox_IO.setVisibility(View.VISIBLE);
			chkBox_VI.setVisibility(View.VISIBLE);
			chkBox_CT.setVisibility(View.VISIBLE);
			chkBox_CA.setVisibility(View.VISIBLE);
			chkBox_IM.setVisibility(View.VISIBLE);
		}
	}

	private RadioGroup.OnCheckedChangeListener dateOptionCheckedChangeListener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Hidden first, so only the set-date choice shows the from/to buttons. Any other id,
			// including the -1 that clearCheck sends, leaves them hidden and does not change the
			// date option.
			relLayout_SetDate.setVisibility(View.INVISIBLE);
			switch (checkedId) {
			case R.id.RadioButton_All:
				imageOption.setDataOption(ImageOption.DATEOPTION_ALL);
				break;

			case R.id.RadioButton_Today:
				imageOption.setDataOption(ImageOption.DATEOPTION_TODAY);
				break;

			case R.id.RadioButton_Last30:
				imageOption.setDataOption(ImageOption.DATEOPTION_LAST30);
				break;

			case R.id.RadioButton_SetDate:
				imageOption.setDataOption(ImageOption.DATEOPTION_SETDATE);
				relLayout_SetDate.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Pads to two digits for the date text: 3 becomes "03" and 12 stays "12".
	 */
	private String checkDate(int nValue){
		String sDate = String.valueOf(nValue);
		if(sDate.length() ==1)
			sDate = "0" + sDate;
		return sDate;
	}

	/**
	 * Drops one leading zero before parsing: "07" gives 7, "0" gives 0, "12" gives 12. An empty
	 * string makes charAt(0) throw.
	 */
	private int checkDate(String sValue){
		int nValue = 0;
		if(sValue.charAt(0)=='0'){
			if(sValue.equals("0"))
				nValue = Integer.valueOf(sValue);
			else
				nValue = Integer.valueOf(sValue.substring(1));
		}else
			nValue = Integer.valueOf(sValue);

		return nValue;
	}
	//날짜 선택 콜백함수
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added: a picker month of 0 is written as "01".
			// The text keeps the "yyyy-MM-dd" shape that onClick splits later.
			switch (mDatePickerCallbackID) {
			case R.id.Button_DateFrom:
				btn_DateFrom.setText((new StringBuilder()
				.append(year).append("-")
				.append(checkDate(monthOfYear+1)).append("-")
				.append(checkDate(dayOfMonth))));
				break;
			case R.id.Button_DateTo:
				btn_DateTo.setText((new StringBuilder()
				.append(year).append("-")
				.append(checkDate(monthOfYear+1)).append("-")
				.append(checkDate(dayOfMonth))));
				break;
			}
		}};

		//날짜 버튼 클릭시 DatePickerDialog생성
		private OnClickListener dateOnClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button's own text is the only store of its date. It must have three
				// '-'-separated numeric parts, or split or Integer.valueOf throws. A leading zero
				// such as "05" parses to 5.
				Button button = (Button)v;
				String sTime = button.getText().toString();
				String[] sItem = sTime.split("-");
				int mYear = Integer.valueOf(sItem[0]);		//년
				int mMonth = Integer.valueOf(sItem[1]);	    //월
				int mDay = Integer.valueOf(sItem[2]);		//일

				switch (v.getId()) {
				case R.id.Button_DateFrom:
					// Set before show so dateSetListener can tell which button to update. The
					// month is reduced by 1 because the dialog expects it zero-based.
					mDatePickerCallbackID = R.id.Button_DateFrom;
					new DatePickerDialog(mContext, dateSetListener, mYear, mMonth-1, mDay).show();
					break;
				case R.id.Button_DateTo:
					mDatePickerCallbackID = R.id.Button_DateTo;
					new DatePickerDialog(mContext, dateSetListener, mYear, mMonth-1, mDay).show();
					break;
				default:
					break;
				}
			}};


			public void loadLastOptions(){
				// Opened in private mode. Every version shares this one file, so versions that use
				// the same key names, such as "PA", read and write the same entries.
				pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.imagevieweroption", Context.MODE_PRIVATE);
				if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageDentian || appCommonClass.isVersionImage==AppCommonClass.kVersionImageEasydent){
					chkBox_PA.setChecked(pref.getBoolean("PA", false));
					chkBox_CE.setChecked(pref.getBoolean("CE", false));
					chkBox_IO.setChecked(pref.getBoolean("IO", false));
					chkBox_VI.setChecked(pref.getBoolean("VI", false));
					chkBox_CT.setChecked(pref.getBoolean("CT", false));
					chkBox_CA.setChecked(pref.getBoolean("CA", false));
					chkBox_IM.setChecked(pref.getBoolean("IM", false));
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageRamy){
					// This version stores its boxes under its display labels and not under the
					// keys the other branches use.
					chkBox_PA.setChecked(pref.getBoolean("PX", false));
					chkBox_CE.setChecked(pref.getBoolean("DX", false));
					chkBox_IO.setChecked(pref.getBoolean("IO", false));
					chkBox_VI.setChecked(pref.getBoolean("OT", false));
					chkBox_CT.setChecked(pref.getBoolean("기타", false));
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageGenoray){
					chkBox_PA.setChecked(pref.getBoolean("PA", false));
					chkBox_CE.setChecked(pref.getBoolean("CE", false));
					chkBox_IO.setChecked(pref.getBoolean("IO", false));
					chkBox_CA.setChecked(pref.getBoolean("CA", false));
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageCDX || appCommonClass.isVersionImage==AppCommonClass.kVersionImgaeDentium){
					chkBox_PA.setChecked(pref.getBoolean("PA", false));
					chkBox_CE.setChecked(pref.getBoolean("CE", false));
					chkBox_IO.setChecked(pref.getBoolean("IO", false));
					chkBox_CT.setChecked(pref.getBoolean("CT", false));
					chkBox_CA.setChecked(pref.getBoolean("CA", false));
				}

				// RadioGroup.check does nothing when the id is already checked. Clearing first
				// makes the listener always fire for the restored id, so imageOption gets its date
				// option and the set-date panel's visibility is updated. The default is the "all"
				// button.
				rdoGroup_DateOption.clearCheck();
				rdoGroup_DateOption.check(pref.getInt("DateOptionID", R.id.RadioButton_All));
				// Runs after check, so the saved View visibility value replaces whatever the
				// listener just set. The default is INVISIBLE.
				relLayout_SetDate.setVisibility(pref.getInt("SetDateVisible", View.INVISIBLE));

				// Uses the default locale and the current time. On a first run, DateTo falls back
				// to today's date.
				final SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
				final Date time = new Date(System.currentTimeMillis());
				String sDateTo = pref.getString("DateTo", simpleDate.format(time));
				// Read before btn_DateTo is given sDateTo on the next line, so the DateFrom
				// fallback is the To button's earlier text, not today's date.
				String sDateFrom = pref.getString("DateFrom", btn_DateTo.getText().toString());
				btn_DateTo.setText(sDateTo);
				btn_DateFrom.setText(sDateFrom);
			}
			
			public void saveCurrentOptions(){
				// Needs pref from an earlier loadLastOptions call. Each branch writes the same
				// keys its loadLastOptions branch reads.
				SharedPreferences.Editor editor = pref.edit();
				
				if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageDentian || appCommonClass.isVersionImage==AppCommonClass.kVersionImageEasydent){
					editor.putBoolean("PA", chkBox_PA.isChecked());
					editor.putBoolean("CE", chkBox_CE.isChecked());
					editor.putBoolean("IO", chkBox_IO.isChecked());
					editor.putBoolean("VI", chkBox_VI.isChecked());
					editor.putBoolean("CT", chkBox_CT.isChecked());
					editor.putBoolean("CA", chkBox_CA.isChecked());
					editor.putBoolean("IM", chkBox_IM.isChecked());
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageRamy){
					editor.putBoolean("PX", chkBox_PA.isChecked());
					editor.putBoolean("DX", chkBox_CE.isChecked());
					editor.putBoolean("IO", chkBox_IO.isChecked());
					editor.putBoolean("OT", chkBox_VI.isChecked());
					editor.putBoolean("기타", chkBox_CT.isChecked());
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageGenoray){
					editor.putBoolean("PA", chkBox_PA.isChecked());
					editor.putBoolean("CE", chkBox_CE.isChecked());
					editor.putBoolean("IO", chkBox_IO.isChecked());
					editor.putBoolean("CA", chkBox_CA.isChecked());
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageCDX || appCommonClass.isVersionImage==AppCommonClass.kVersionImgaeDentium){
					editor.putBoolean("PA", chkBox_PA.isChecked());
					editor.putBoolean("CE", chkBox_CE.isChecked());
					editor.putBoolean("IO", chkBox_IO.isChecked());
					editor.putBoolean("CT", chkBox_CT.isChecked());
					editor.putBoolean("CA", chkBox_CA.isChecked());
				}

				// Saves the checked button's resource id, or -1 if none is checked.
				// loadLastOptions passes that value back to check.
				editor.putInt("DateOptionID", rdoGroup_DateOption.getCheckedRadioButtonId());
				// Stores the raw View visibility constant, and loadLastOptions gives it straight
				// back to setVisibility.
				editor.putInt("SetDateVisible", relLayout_SetDate.getVisibility());
				editor.putString("DateFrom", btn_DateFrom.getText().toString());
				editor.putString("DateTo", btn_DateTo.getText().toString());
				// commit writes synchronously. Its boolean result is not read.
				editor.commit();
			}
			
			/**
			 * Builds a comma-led list of quoted codes from the checked boxes. For example, PA and
			 * IO checked gives ",'PA','IO'", which becomes "'PA','IO'". Boxes that the current
			 * version hides are not read.
			 */
			public ImageOption getImageOption(){
				String sDeviceType = "";
				
				if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageDentian || appCommonClass.isVersionImage==AppCommonClass.kVersionImageEasydent){
					if(chkBox_PA.isChecked())
						sDeviceType += ",'PA'";
					if(chkBox_CE.isChecked())
						sDeviceType +=",'CE'";
					if(chkBox_IO.isChecked())
						sDeviceType +=",'IO'";
					if(chkBox_VI.isChecked())
						sDeviceType +=",'VI'";
					if(chkBox_CT.isChecked())
						sDeviceType +=",'CT'";
					if(chkBox_CA.isChecked())
						sDeviceType +=",'CA'";
					if(chkBox_IM.isChecked())
						sDeviceType +=",'IM'";
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageRamy){
					if(chkBox_PA.isChecked())
						sDeviceType += ",'PX'";
					if(chkBox_CE.isChecked())
						sDeviceType +=",'DX'";
					if(chkBox_IO.isChecked())
						sDeviceType +=",'IO'";
					if(chkBox_VI.isChecked())
						sDeviceType +=",'OT'";
					if(chkBox_CT.isChecked())
						sDeviceType +=",'기타'";
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageGenoray){
					if(chkBox_PA.isChecked())
						sDeviceType += ",'PA'";
					if(chkBox_CE.isChecked())
						sDeviceType +=",'CE'";
					if(chkBox_IO.isChecked())
						sDeviceType +=",'IO'";
					if(chkBox_CA.isChecked())
						sDeviceType +=",'CA'";
				}else if(appCommonClass.isVersionImage==AppCommonClass.kVersionImageCDX || appCommonClass.isVersionImage==AppCommonClass.kVersionImgaeDentium){
					if(chkBox_PA.isChecked())
						sDeviceType += ",'PA'";
					if(chkBox_CE.isChecked())
						sDeviceType +=",'CE'";
					if(chkBox_IO.isChecked())
						sDeviceType +=",'IO'";
					if(chkBox_CT.isChecked())
						sDeviceType +=",'CT'";
					if(chkBox_CA.isChecked())
						sDeviceType +=",'CA'";
				}

				if(sDeviceType.equals(""))
					sDeviceType = "";

				// 앞의 ',' 제거
				if(sDeviceType != null && !sDeviceType.equals(""))
					imageOption.setDeviceType(sDeviceType.substring(1));
				else
					imageOption.setDeviceType("");
				// The range is copied as button text in "yyyy-MM-dd" form. The date option itself
				// was set earlier by the radio listener, not here.
				imageOption.setDateFrom(btn_DateFrom.getText().toString());
				imageOption.setDateTo(btn_DateTo.getText().toString());
				return imageOption;
			}

}
