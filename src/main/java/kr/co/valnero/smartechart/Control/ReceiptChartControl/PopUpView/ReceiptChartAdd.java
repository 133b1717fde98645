/*
 * Builds a popup form for adding a receipt chart entry. The form has a content field, a date field
 * set through a date picker, a price field that gets thousands separators as it is typed, a
 * spinner of assist entries and a black pen drawing area. The constructor inflates the layout,
 * wires the listeners, writes today's date and starts a background multipart request. The JSON
 * reply from that request fills the spinner with names, while a parallel list keeps the codes at
 * the same indexes. Save and Close store nothing here: they pass the values to the hosting
 * context, which must implement SSignViewInterface.
 */
package kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingViewOnTouchEventListener;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.ReceiptChartSaveInterface;
import kr.co.valnero.smartechart.Tx.Interface.SSignViewInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptChartAdd extends LinearLayout implements SSignViewInterface, TextWatcher, ReceiptChartSaveInterface{

    //region Variable
    Context mContext;
    AppCommonClass appCommonClass;
    LayoutInflater inflater;
    View viewCautionView;
    /**
     * Host callback taken from the constructor's context; every Save and Close result goes through
     * it.
     */
    SSignViewInterface ssignviewinterface;

    /**
     * Tags the assist request so that the shared HttpThread callback knows which reply it is
     * handling.
     */
    private final int REQUEST_CODE_DATA_ASSIST = 101;
    //endregion

    //region control
    Button btn_Save;
    Button btn_Close;
    Button btn_Assist;
    Spinner sp_PeopleCombo;
    EditText editText_Content;
    EditText editText_Date;
    EditText editText_Price;
    /**
     * Today's date as yyyy-MM-dd, set once in the constructor; the date picker always opens on
     * this value.
     */
    String strCalendar;

    /**
     * Holds the codes at the same indexes as assistListName, so a spinner position picks the
     * matching code; it stays null until a reply with at least one row arrives.
     */
    ArrayList<String> assistListCode;
    ArrayList<String> assistListName;

    private PenDrawingView mSPenDrawingView;
    //endregion

    //region Http request

    private void setAssistList(){
        String TabletRequestURLWithParams = appCommonClass.getRealURL("RequestPage.aspx");

        // The request is defined only by these multipart fields: request, requesttype and tag.
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", "TxReceiptChart");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QD");

            // From API 11 the task runs on the thread pool, so it does not queue behind other
            // AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        REQUEST_CODE_DATA_ASSIST, TabletRequestURLWithParams, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_ASSIST, TabletRequestURLWithParams, params);
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the error is only logged; no request is sent and the spinner
            // stays empty.
            e.printStackTrace();
        }
    }

    /**
     * Parameters must come in this order: request code (int), URL (String), MultipartParams.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                mAtRequestCode = (int) params[0];
            }
            // Runs off the UI thread and returns the response stream, or null when the post yields
            // nothing.
            return MultipartPost.executeMultipartPost((MultipartParams) params[2],
                    (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {

            // onPostExecute runs on the UI thread; a null stream leaves the spinner unchanged.
            if (result == null) {
                return;
            }

            if (mAtRequestCode == REQUEST_CODE_DATA_ASSIST) {
                //setting assist
                setAssistList(result);
            }
        }
    }
    //endregion

    //region Data assist

    private void setAssistList(InputStream result) {
        try {

            JSONObject json;
            // Reads the whole response stream into one string before parsing.
            String resultStr = ConvertUtilClass.getString(result);
            if (resultStr == "") return;

            json = new JSONObject(resultStr);
            // The table is read only when the reply's Result flag is true.
            if (json.getBoolean("Result")) {

                JSONArray jArray = json.getJSONArray("Table");
                JSONObject jObject;
                int count = jArray.length();
                // A reply with zero rows keeps any earlier lists and adapter.
                if (count > 0) {

                    // Each reply builds fresh lists, so codes and names never mix between replies.
                    assistListCode = new ArrayList<String>();
                    assistListName = new ArrayList<String>();

                    for (int i = 0; i < count; i++) {

                        jObject = jArray.getJSONObject(i);
                        assistListName.add(jObject.getString("CodeName"));
                        assistListCode.add(jObject.getString("Code"));
                    }
                    // The adapter shows only names; the spinner position indexes into
                    // assistListCode at save time.
                    ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, assistListName) ;
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    sp_PeopleCombo.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            // Any JSON or stream error is logged and leaves the spinner as it was.
            e.printStackTrace();
        }
    }
    //endregion

    //region Initialize

    /**
     * 페인트 화면초기화
     *
     * @param context
     * @param attrs
     * @param content
     */

    public ReceiptChartAdd(Context context, AttributeSet attrs, String content) {
        super(context, attrs);
        mContext = context;

        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent but without attaching gives the layout its params; addView
        // then attaches it, so the findViewById calls below can find its children.
        viewCautionView = inflater.inflate(R.layout.ct_receiptchart_add, this, false);
        addView(viewCautionView);

        // Throws ClassCastException when the hosting context does not implement
        // SSignViewInterface.
        ssignviewinterface = (SSignViewInterface) context;

        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        sp_PeopleCombo = (Spinner)findViewById(R.id.spinner1);

        editText_Content = (EditText) findViewById(R.id.EditText_Content);
        editText_Date = (EditText) findViewById(R.id.EditText_ReceiptDate);
        editText_Price = (EditText) findViewById(R.id.EditText_ReceiptPrice);

        btn_Save.setOnClickListener(save_OnClickListener);
        btn_Close.setOnClickListener(close_OnClickListener);
        editText_Date.setOnClickListener(calendar_OnClickListner);

        sp_PeopleCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen position for the Save handler.
                rownum=position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One listener serves all three fields, and its only effect is to set bolkeyboard back to
        // true.
        editText_Date.setOnFocusChangeListener(FocuseChange_OnClickListner);
        editText_Price.setOnFocusChangeListener(FocuseChange_OnClickListner);
        editText_Content.setOnFocusChangeListener(FocuseChange_OnClickListner);

        // Reformat the price with thousands separators while typing
        editText_Price.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // setText below fires onTextChanged again; because the new text then equals
                // result, the nested call stops. Example: typing makes "1234", commas are
                // stripped, it becomes "1,234", and the re-entry sees "1,234" equal to result and
                // returns.
                if (!s.toString().equals(result)) {
                    result = makeStringComma(s.toString().replace(",", ""));
                    editText_Price.setText(result);
                    // setText moves the cursor to the start, so it is put back at the end.
                    editText_Price.setSelection(result.length());

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        editText_Content.setText(content);

        // The same formatted date goes into strCalendar and into the date field.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        Date date = new Date();
        strCalendar = df.format(date);
        editText_Date.setText(df.format(date));

        mSPenDrawingView = (PenDrawingView) findViewById(R.id.SPenDrawingView);

        // Only the plain drawing surface is shown, drawing in black.
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisibleCommandBar(false);
        mSPenDrawingView.setDrawColor(Color.BLACK);

        // Asynchronous; the spinner fills later, and Save works before then with an empty assist
        // code.
        setAssistList();
        editText_Price.requestFocus();
        editText_Price.setCursorVisible(true);
    }
    //endregion

    //region Listener

    private int rownum = 0;
    /**
     * The last price text this view formatted; used as the re-entry guard in the price watcher.
     */
    String result="";
    /**
     * True until the drawing touch listener first reports to the host; a focus change on any field
     * sets it back to true.
     */
    boolean bolkeyboard = true;

    private OnClickListener save_OnClickListener = new OnClickListener() {
        public void onClick(View v) {
            Bitmap bm = mSPenDrawingView.getCaptureBitmap(false);
            // Save proceeds when at least one of these holds: the price is neither "0" nor empty,
            // the content is non-empty, or a drawing bitmap was captured.
            if((!editText_Price.getText().toString().equals("0") && !editText_Price.getText().toString().equals(""))||!editText_Content.getText().toString().equals("")||bm!=null) {
                // rownum starts at 0, so the first assist code is sent when no spinner item has
                // been selected. Without a loaded assist list no assist code is sent.
                String assistCode = (assistListCode != null && rownum < assistListCode.size()) ? assistListCode.get(rownum) : "";
                // Date text, formatted price text, assist code, bitmap, content, an empty string
                // and true are passed in that order.
                ssignviewinterface.insertReceiptChart(editText_Date.getText().toString(), editText_Price.getText().toString(), assistCode, bm, editText_Content.getText().toString(), "", true);
            }else{
                // With nothing entered, a non-cancelable warning dialog is shown, and its only
                // button closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("경고");
                builder.setMessage("내용을 입력해주세요.").setCancelable(
                        false).setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();



            }

        }
    };
    private OnClickListener close_OnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Close reports an empty memo with true to the host and sends no form data.
            ssignviewinterface.insertMemoDatas("", true);
        }
    };


    private OnFocusChangeListener FocuseChange_OnClickListner = new OnFocusChangeListener() {

        public void onClick(View v) {

        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // Re-arms the drawing touch listener, so its next touch reports to the host again.
            if(!bolkeyboard) {
                bolkeyboard = true;
            }

        }
    };

    private OnClickListener calendar_OnClickListner = new OnClickListener() {

        public void onClick(View v) {
            // Year, month and day come from strCalendar with dashes removed, so the picker opens
            // on the constructor's date, not the last date picked.
            DatePickerDialog dialog = new DatePickerDialog(mContext, dateSetListener, getYear(strCalendar.replace("-", "")), getMonthOfYear(strCalendar.replace("-", "")), getDayOfMonth(strCalendar.replace("-", "")));
            dialog.show();
        }
    };

    private SPenDrawingViewOnTouchEventListener Sdraw_OnClickListner = new SPenDrawingViewOnTouchEventListener() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            // Only the first touch after arming calls the host with false; later touches do
            // nothing until a focus change sets bolkeyboard again.
            if(bolkeyboard) {
                ssignviewinterface.insertMemoDatas("", false);
                bolkeyboard = false;
            }

        }
    };


    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months start at 0, so 1 is added; %02d pads, so month index 2 and day 5
            // give "-03-05".
            editText_Date.setText(String.valueOf(year) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
        }

    };

    /**
     * Expects digits only, because callers strip commas first; "" returns "", and "1234567"
     * returns "1,234,567".
     */
    public String makeStringComma(String str) {

        if (str.length() == 0)
            return "";
        long value = Long.parseLong(str);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    private int getYear(String value){
        int year =2000;

        // Any value that is not exactly 8 characters (YYYYMMDD) falls back to year 2000.
        if(value == null || value.equals("") || value.length() != 8)
                return year;
        year = Integer.parseInt(value.substring(0, 4));
        return year;
    }

    private int getMonthOfYear(String value){

        int month = 0;

        if(value == null || value.equals("") || value.length() != 8)
            return month;

        // "03" in the month position gives 2, because DatePickerDialog expects a 0-based month.
        month = Integer.parseInt(value.substring(4, 6))-1;
        return month;
    }

    private int getDayOfMonth(String value){
        int date = 1;

        // Falls back to day 1 under the same 8-character rule.
        if(value == null || value.equals("") || value.length() != 8)
            return date;

        date = Integer.parseInt(value.substring(6, 8));

        return date;
    }
    //endregion

    //region Data assist
    /**
     * 진료 보조 데이터 받는 함수.
     *
     * @param name 보조의 이름
     * @param code 보조의 코드
     */
    @Override
    public void insertpeopleDatas(String name, String code) {
        btn_Assist.setText(name);
    }
    //endregion
    @Override
    public void insertReceiptChart(String dBirth, String name, String strPID, Bitmap pidBitmap, String strAddress, String strCitizen, boolean isBack) {

    }

    /**
     * No-op; this view only calls the interface on its host and ignores calls made to itself.
     */
    @Override
    public void insertMemoDatas(String memoData, boolean bool) {}

    @Override
    public void insertPaintDatas(Bitmap paintBitmap, boolean bool) {}

    //region
    @Override
    public void afterTextChanged(Editable s) {}
    /**
     * Empty TextWatcher methods; the price field uses its own anonymous watcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    //endregion

}
