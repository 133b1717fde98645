package kr.co.valnero.smartechart.Control.Pen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * 텍스트 입력 + 글자 모양 선택 창 (Pen.Tablet, TabletControl.Tablet 공용).
 * Opened with the text being edited, or "" for a new text. "확인" hands the text and the chosen
 * size, bold/italic/underline and colour to InsertTextObject.insertTextObject; the first argument
 * tells an edit (the picker was opened with text) from a new text. "취소" hands nothing back.
 * The dialog is built in code; it starts at size 50 and black, the Tablets' own defaults.
 */
public class TextStylePicker {
	private static final float[] FONT_SIZES = {20, 30, 40, 50, 60, 80, 100};
	private static final int DEFAULT_SIZE_INDEX = 3;
	private static final String[] COLOR_NAMES = {"검정", "빨강", "파랑", "초록"};
	private static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.rgb(0, 128, 0)};

	private final Context mContext;
	private final InsertTextObject mInsertTextObject;
	private final String mText;
	private final boolean mTextEdit;

	public TextStylePicker(Context context, InsertTextObject insertTextObject, String text) {
		mContext = context;
		mInsertTextObject = insertTextObject;
		mText = (text == null) ? "" : text;
		mTextEdit = mText.length() > 0;
	}

	public void show() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 16, 24, 0);

		// 입력 텍스트
		final EditText edtText = new EditText(mContext);
		edtText.setText(mText);
		edtText.setSelection(mText.length());
		root.addView(edtText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 글자 크기
		LinearLayout sizeRow = new LinearLayout(mContext);
		sizeRow.setOrientation(LinearLayout.HORIZONTAL);
		TextView txtSize = new TextView(mContext);
		txtSize.setText("크기");
		sizeRow.addView(txtSize);
		String[] sizeNames = new String[FONT_SIZES.length];
		for (int i = 0; i < FONT_SIZES.length; i++) {
			sizeNames[i] = String.valueOf((int) FONT_SIZES[i]);
		}
		final Spinner spinSize = new Spinner(mContext);
		ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, sizeNames);
		sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSize.setAdapter(sizeAdapter);
		spinSize.setSelection(DEFAULT_SIZE_INDEX);
		sizeRow.addView(spinSize);
		root.addView(sizeRow);

		// 굵게 / 기울임 / 밑줄
		LinearLayout styleRow = new LinearLayout(mContext);
		styleRow.setOrientation(LinearLayout.HORIZONTAL);
		final CheckBox chkBold = new CheckBox(mContext);
		chkBold.setText("굵게");
		final CheckBox chkItalic = new CheckBox(mContext);
		chkItalic.setText("기울임");
		final CheckBox chkUnderLine = new CheckBox(mContext);
		chkUnderLine.setText("밑줄");
		styleRow.addView(chkBold);
		styleRow.addView(chkItalic);
		styleRow.addView(chkUnderLine);
		root.addView(styleRow);

		// 글자 색상 (each choice is written in its own colour)
		final RadioGroup grpColor = new RadioGroup(mContext);
		grpColor.setOrientation(RadioGroup.HORIZONTAL);
		for (int i = 0; i < COLORS.length; i++) {
			RadioButton rdoColor = new RadioButton(mContext);
			rdoColor.setId(i + 1);
			rdoColor.setText(COLOR_NAMES[i]);
			rdoColor.setTextColor(COLORS[i]);
			grpColor.addView(rdoColor);
		}
		grpColor.check(1);
		root.addView(grpColor);

		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("텍스트 입력")
				.setView(root)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int colorIndex = grpColor.getCheckedRadioButtonId() - 1;
						mInsertTextObject.insertTextObject(mTextEdit, edtText.getText().toString(),
								FONT_SIZES[spinSize.getSelectedItemPosition()],
								chkBold.isChecked(), chkItalic.isChecked(), chkUnderLine.isChecked(),
								COLORS[colorIndex]);
					}
				})
				.setNegativeButton("취소", null)
				.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}
}
