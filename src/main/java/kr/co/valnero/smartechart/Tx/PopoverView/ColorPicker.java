/*
 * Dialog that offers a grid of preset colors in one of two modes chosen by the key. With any key
 * other than "-1" it shows two option checkboxes; tapping a color reports it at once with a
 * composite key built from those checkboxes, then closes. With key "-1" it hides the checkboxes
 * and shows a line-width control instead; tapping a color only records it, and the Close button
 * reports the last color and width with key "-1". The adapter fills the colorList that the click
 * handlers index by grid position, so it is built in onCreate before any tap can happen.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.valnero.smartechart.R;

public class ColorPicker extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color, float lineWidth);
	}

	private OnColorChangedListener mListener;
	private List<Integer> colorList;
	private CheckBox chkBox_Gubun, chkBox_Medical;
	private Button btn_Close;
	private ImageButton imgBtn_Decrease, imgBtn_Increase;
	private TextView txtView_Title, txtView_Value;
	private SeekBar seekbar;
	private LinearLayout linLayout_LineWidth;

	private int mInitialColor, mDefaultColor;
	private String mKey;
	/**
	 * True selects the checkbox mode; only a key of "-1" sets it false.
	 */
	private boolean iCheckBoxVisible = true;
	private boolean iUseGubun = true;
	private boolean iUSeMedical = true;
	/**
	 * Line width as tracked by the seek bar; starts at the constructor's value and is reported on
	 * Close in line-width mode.
	 */
	private float defaultWidth = 10;
	/**
	 * Color recorded by the last grid tap in line-width mode; stays 0 if Close is pressed before
	 * any tap.
	 */
	private int selectedColor = 0;

	public ColorPicker(Context context, OnColorChangedListener listener, String key, int useGubun, int useMedical, float lineWidth) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (key.equals("-1")) {	// 선택한 KEY가 "-1"일 경우 라인 굵기 조절 가능하게 한다.
			iCheckBoxVisible = false;
		} else {
			mKey = key;
			// Only the value 1 turns an option on; any other value turns it off.
			if (useGubun == 1) {
				this.iUseGubun = true;
			} else {
				this.iUseGubun = false;
			}
			if (useMedical == 1) {
				this.iUSeMedical = true;
			} else {
				this.iUSeMedical = false;
			}
		}
		defaultWidth = lineWidth;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tx_colorpicker);

		GridView gridView = (GridView) findViewById(R.id.gridViewColors);
		chkBox_Gubun = (CheckBox) findViewById(R.id.CheckBox_Gubun);
		chkBox_Medical = (CheckBox) findViewById(R.id.CheckBox_Medical);
		txtView_Title = (TextView)findViewById(R.id.TextView_Title);
		linLayout_LineWidth = (LinearLayout)findViewById(R.id.LinearLayout_LineWidth);
		ColorPickerAdapter cpAdapter = new ColorPickerAdapter(
				getContext());
		gridView.setAdapter(cpAdapter);
		
		if (iCheckBoxVisible) {
			linLayout_LineWidth.setVisibility(View.GONE);
			txtView_Title.setText("색상변경");
			// A disabled option is shown unchecked and made unclickable, so the key always carries
			// the "C" form for it.
			if (this.iUseGubun) {
				chkBox_Gubun.setChecked(true);
			} else {
				chkBox_Gubun.setChecked(false);
				chkBox_Gubun.setClickable(false);
			}
			if (this.iUSeMedical) {
				chkBox_Medical.setChecked(true);
			} else {
				chkBox_Medical.setChecked(false);
				chkBox_Medical.setClickable(false);
			}
		} else {
			initLineWidthControl();
			linLayout_LineWidth.setVisibility(View.VISIBLE);
			txtView_Title.setText("색상선택");
			chkBox_Gubun.setVisibility(View.GONE);
			chkBox_Medical.setVisibility(View.GONE);
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (iCheckBoxVisible) {
					String gubun = null;
					if (iUseGubun)	{	// Gubun사용 일 때
						if (chkBox_Gubun.isChecked()) {
							gubun = "GO/";
						} else {
							gubun = "GC/";
						}
					} else {
						gubun = "GC/";
					}
					if (iUSeMedical)	{	// 디폴트 진료사용 일 때
						if (chkBox_Medical.isChecked()) {
							gubun = gubun + "MO";
						} else {
							gubun = gubun + "MC";
						}
					} else {
						gubun = gubun + "MC";
					}
					
					// The key has the form "O/" + "GO/" or "GC/" + "MO" or "MC"; e.g. with the
					// first option enabled and checked and the second disabled, the key is
					// "O/GO/MC". Line width is reported as 0 in this mode.
					gubun = "O/" + gubun;
					mListener.colorChanged(gubun, colorList.get(position), 0);
					ColorPicker.this.dismiss();
				} else {	// 선굵기조절
					selectedColor = colorList.get(position);
				}
			}
		});
	}

	private void initLineWidthControl() {
		
		btn_Close = (Button)findViewById(R.id.Button_Close);
		txtView_Value = (TextView) findViewById(R.id.TextView_Value);
		seekbar = (SeekBar) findViewById(R.id.SeekBar_lineWidth);
		imgBtn_Decrease = (ImageButton)findViewById(R.id.ImageButton_Decrease);
		imgBtn_Increase = (ImageButton)findViewById(R.id.ImageButton_Increase);
		
		imgBtn_Decrease.setOnClickListener(lineWidthButtonOnClickListener);
		imgBtn_Increase.setOnClickListener(lineWidthButtonOnClickListener);
		seekbar.setMax(50);
		// The width is cut to an int for the bar, e.g. 10.7 shows as 10, and the bar's range is 0
		// to 50.
		seekbar.setProgress(Float.valueOf(defaultWidth).intValue());
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Keeps defaultWidth in step with the bar, including changes made in code by the
				// minus and plus buttons.
				defaultWidth = progress;
			}
		});
		
		btn_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.colorChanged("-1", selectedColor, defaultWidth);
				ColorPicker.this.dismiss();
			}
		});
	}
	
	View.OnClickListener lineWidthButtonOnClickListener =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ImageButton_Decrease) {
				// SeekBar clamps the value to its range, so decreasing at 0 or increasing at 50
				// leaves it unchanged.
				seekbar.setProgress(seekbar.getProgress() - 1);
			} else {
				seekbar.setProgress(seekbar.getProgress() + 1);
			}
			defaultWidth = seekbar.getProgress();
		}
		
	};

	public class ColorPickerAdapter extends BaseAdapter {
		private Context context;
		int colorGridColumnWidth;

		public ColorPickerAdapter(Context context) {
			this.context = context;
			// Cell side in pixels, passed straight to the cell layout params.
			colorGridColumnWidth = 40; // 그리드뷰의 colorbox 크기

			String[][] hex_color = { 
					{ "FF0000", "AC2B16", "CC3A21","E66550","EFA093","F6C5BE" }, 
					{ "FF7F00", "CF8933", "EAA041","FFBC6B","FFD6A2","FFE6C7" }, 
					{ "FFFE00", "D5AE49", "F2C960","FCDA83","FCE8B3","FEF1D1" }, 
					{ "008000", "0B804B", "149E60","44B984","89D3B2","B9E4D0" }, 
					{ "0080FF", "285BAC", "3C78D8","6D9EEB","A4C2F4","C9DAF8" }, 
					{ "41236D", "653E9B", "8E63CE","B694E8","D0BCF1","E4D7F5" }, 
					{ "FF69B4", "B65775", "E07798","F7A7C0","FBC8D9","FCDEE8" }, 
					{ "000000", "434343", "666666","999999","CCCCCC","EFEFEF" }, };

			//본격적인 색깔 설정
			colorList = new ArrayList<Integer>();

			// Rows are appended in order, giving 48 colors where position = row * 6 + column; e.g.
			// position 7 is row 1, column 1.
			for (int i = 0; i < hex_color.length; i++) {
				for (int j = 0; j < hex_color[i].length; j++) {
					colorList.add(Color.parseColor("#" + hex_color[i][j]));
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;

			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth));
			} else {
				imageView = (ImageView) convertView;
			}

			int nColor = colorList.get(position);
			imageView.setBackgroundColor(nColor);
			
			// Each cell's view id is its grid position.
			imageView.setId(position);
			
			return imageView;
		}

		@Override
		public int getCount() {
			return colorList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the click handlers read colorList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
