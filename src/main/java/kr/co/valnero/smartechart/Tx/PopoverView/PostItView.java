/*
 * Shows a patient's notes in a list and lets the user create, edit, save and delete them against a
 * server page. The constructor inflates the layout, wires the listeners and starts the first list
 * request. Each request runs on an HttpThread tagged with a request code, and onPostExecute routes
 * the response to the matching InputStream overload. A successful save or delete re-requests the
 * list, and every list load ends by resetting the editor to a blank new note. The shared state is
 * currentPostItInfo and isNew: the text watchers write into the current note, and save and delete
 * read from it.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.PostItInfo;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostItView extends LinearLayout implements QuickActionDialogInterface {
    /**
     * These codes travel as the first AsyncTask argument and come back in onPostExecute to pick
     * the response handler, so each code must stay distinct.
     */
    private final int REQUEST_CODE_DATA_POSTIT = 101;
    private final int REQUEST_CODE_DATA_POSTIT_SAVE = 102;
    private final int REQUEST_CODE_DATA_POSTIT_DELETE = 103;

    Context mContext;
    AppCommonClass appCommonClass;
    QuickActionDialogInterface quickActionDialogInterface;

    LayoutInflater inflater;
    View viewPostItView;

    String patientId;
    String userId;

    Button btn_Date;
    Button btn_New;
    Button btn_Save;
    Button btn_Delete;

    EditText editText_Content;

    ListView lstView_PostIt;

    ArrayList<PostItInfo> mPostItInfoList;
    PostItViewRow postItViewRow;

    /**
     * The note being edited: either a fresh note with an empty seq or one built from a tapped row.
     * isNew picks the save tag ("A" or "U") and blocks delete for fresh notes.
     */
    PostItInfo currentPostItInfo;
    boolean isNew;

    public PostItView(Context context, AttributeSet attrs, String patientid) {
        super(context, attrs);

        this.mContext = context;
        // The application object supplies the doctor id and builds the request URLs.
        appCommonClass = (AppCommonClass)mContext.getApplicationContext();
        // The hosting context must implement QuickActionDialogInterface; any other context makes
        // this cast throw ClassCastException.
        quickActionDialogInterface = (QuickActionDialogInterface)context;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without attaching, then added explicitly as this view's only
        // child, so the findViewById calls below search inside it.
        viewPostItView = inflater.inflate(R.layout.tx_postitview, this, false);
        addView(viewPostItView);

        this.patientId = patientid;
        // The user id is read once here, so a later change to currentDoctorID does not reach
        // requests from this view.
        this.userId = appCommonClass.currentDoctorID;

        mPostItInfoList = new ArrayList<PostItInfo>();

        btn_Date = (Button)findViewById(R.id.Button_Date);
        btn_New = (Button)findViewById(R.id.Button_New);
        btn_Save = (Button)findViewById(R.id.Button_Save);
        btn_Delete = (Button)findViewById(R.id.Button_Delete);

        editText_Content = (EditText)findViewById(R.id.EditText_Content);

        lstView_PostIt = (ListView)findViewById(R.id.ListView_PostIt);

        btn_Date.setOnClickListener(date_OnClickListener);
        btn_New.setOnClickListener(new_OnClickListener);
        btn_Save.setOnClickListener(save_OnClickListener);
        btn_Delete.setOnClickListener(delete_OnClickListener);

        // Whenever the date button's text changes (from the picker or from setButtonDatePicker),
        // the text is copied into the current note. Empty text is ignored.
        btn_Date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if((currentPostItInfo != null)
                        && (btn_Date.getText() != null)
                        && (btn_Date.getText().toString().length() > 0))
                    currentPostItInfo.setPostItDate(btn_Date.getText().toString());
            }
        });

        // Typing is mirrored into the current note. Because empty text is skipped, clearing the
        // field leaves the last non-empty text in the note. This also means setText("") in
        // setNewPostItInfo does not blank the previous note.
        editText_Content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if((currentPostItInfo != null)
                        && (editText_Content.getText() != null)
                        && (editText_Content.getText().toString().length() > 0))
                    currentPostItInfo.setPostIt(editText_Content.getText().toString());
            }
        });

        lstView_PostIt.setOnItemClickListener(postIt_OnItemClickListener);

        // Loading is asynchronous, so until the response arrives currentPostItInfo stays null and
        // Save does nothing.
        setPostItInfoList();

    }

    private View.OnClickListener date_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker always opens on today's date, not on the date of the current note.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int monthOfYear = c.get(Calendar.MONTH);
            int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

            new DatePickerDialog( mContext, onDateChangedListener, year, monthOfYear, dayOfMonth).show();
        }
    };

    private DatePickerDialog.OnDateSetListener onDateChangedListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, so 1 is added and both parts are zero-padded;
            // monthOfYear 2 and dayOfMonth 5 give "-03-05".
            btn_Date.setText(String.valueOf(year) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
        }
    };

    private View.OnClickListener new_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setNewPostItInfo();
        }
    };

    /**
     * Starts a blank note dated today. It enables the date button, which existing notes disable,
     * and gives the note an empty seq so save sends it as new.
     */
    private void setNewPostItInfo() {
        isNew = true;

        btn_Date.setEnabled(true);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based; setButtonDatePicker and the date string below expect a
        // 1-based month.
        monthOfYear += 1;

        // Default 날짜 설정 (오늘 날짜)
        setButtonDatePicker(year, monthOfYear, dayOfMonth);

        editText_Content.setText("");

        PostItInfo newPostItInfo = new PostItInfo();
        newPostItInfo.setPostIt(editText_Content.getText().toString());
        // This date string is not zero-padded, so month 3 day 5 gives "-3-5", while the button
        // shows "-03-05".
        newPostItInfo.setPostItDate(String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth));
        newPostItInfo.setSeq("");

        this.currentPostItInfo = newPostItInfo;
    }
    private View.OnClickListener save_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save does nothing until the first list load or a New tap has created a current note.
            if(currentPostItInfo != null) {
                savePostItInfo();
            }
        }
    };
    private View.OnClickListener delete_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete needs a note that came from the server list; fresh notes have no seq to
            // delete.
            if((isNew == false) && (currentPostItInfo != null)) {
                deletePostItInfo();
            }
        }
    };

    AdapterView.OnItemClickListener postIt_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
            // The tag is the holder set in getView. Click toggles the row between one line and its
            // full line count.
            PostItViewHolder postItViewHolder = (PostItViewHolder)view.getTag();
            postItViewHolder.Click();

            // A new PostItInfo built from the row's item becomes the editing target, so the
            // watchers write into that object.
            currentPostItInfo = new PostItInfo(postItViewHolder.getPostItInfo());

            isNew = false;
            // Existing notes keep their date: the disabled button cannot open the picker.
            btn_Date.setEnabled(false);

            // Setting the text fires the content watcher, which writes the same text back into the
            // note.
            editText_Content.setText(currentPostItInfo.getPostIt());
            // The date must have at least three '-' separated numeric parts. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException; nothing
            // here catches either on the UI thread.
            String[] dateParts = currentPostItInfo.getPostItDate().split("-");
            int year = Integer.valueOf(dateParts[0]);
            int month = Integer.valueOf(dateParts[1]);
            int day = Integer.valueOf(dateParts[2]);
            // The button text change fires the date watcher, which stores the padded form back in
            // the note; a stored "-3-5" becomes "-03-05".
            setButtonDatePicker(year, month, day);
        }
    };

    /**
     * Expects a 1-based month and pads month and day to two digits.
     */
    private void setButtonDatePicker(int year, int month, int day) {
        String date = String.valueOf(year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
        btn_Date.setText(date);
    }

    private void setPostItInfoList() {
        // List, save and delete all post to the same page; the "tag" part tells the requests
        // apart.
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxPostItView");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q");
            params.addMultipartContent("patientid", patientId);

            // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
            // executor is used to let requests overlap. Older platforms fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // Argument order is request code, URL, params; doInBackground reads them by index
                // 0, 1 and 2.
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_POSTIT, url, params);
            }
            else
            {
                new HttpThread().execute(REQUEST_CODE_DATA_POSTIT, url, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finally {
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. It rebuilds the list from the "Table" rows of the
     * response and resets the editor.
     */
    private void setPostItInfoList(InputStream inStream) {
        try{
            String tmpStr = ConvertUtilClass.getString(inStream);

            if(tmpStr == "")
                return;

            JSONObject jsonObject = new JSONObject(tmpStr);

            // Only a true "Result" replaces the list. Otherwise the current list is re-bound
            // unchanged below.
            if(jsonObject.getBoolean("Result") == true)
            {
                PostItInfo postItInfo;
                JSONObject rowJsonObject;

                JSONArray rowJsonArray = jsonObject.getJSONArray("Table");
                int jsonCount = rowJsonArray.length();

                // clearList may set the field to null, so a new list is allocated right after it.
                this.clearList();
                mPostItInfoList = new ArrayList<PostItInfo>();

                if(jsonCount > 0) {

                    for (int i = 0; i < jsonCount; i++) {
                        // Each row needs "Seq", "PostItDate" and "PostIt". A missing key throws,
                        // and the catch keeps only the rows parsed before it.
                        rowJsonObject = rowJsonArray.getJSONObject(i);

                        postItInfo = new PostItInfo();

                        postItInfo.setSeq(rowJsonObject.getString("Seq"));
                        postItInfo.setPostItDate(rowJsonObject.getString("PostItDate"));
                        postItInfo.setPostIt(rowJsonObject.getString("PostIt"));

                        mPostItInfoList.add(postItInfo);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The adapter is rebuilt even after a failed parse. After destroyDrawingCache has nulled
        // mContext, this step is skipped.
        if (mContext != null) {
            postItViewRow = new PostItViewRow(mContext, R.layout.tx_postitrow, mPostItInfoList);
            lstView_PostIt.setAdapter(postItViewRow);
        }

        // 메모 저장후 최신정보 갱신 후 신규 메모 등록정보 세팅
        setNewPostItInfo();
    }

    /**
     * The request carries tag "A" with an empty seq for a new note, or tag "U" with the note's seq
     * for an edit. The text and date come from the current note.
     */
    private void savePostItInfo() {
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxPostItView");
            params.addMultipartContent("requesttype", "json");
            if(isNew == true) {
                params.addMultipartContent("tag", "A");
                params.addMultipartContent("seq", "");
            }
            else {
                params.addMultipartContent("tag", "U");
                params.addMultipartContent("seq", currentPostItInfo.getSeq());
            }
            params.addMultipartContent("patientid", patientId);
            params.addMultipartContent("userid", userId);
            params.addMultipartContent("text", currentPostItInfo.getPostIt());
            params.addMultipartContent("date", currentPostItInfo.getPostItDateShortString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_POSTIT_SAVE, url, params);
            }
            else
            {
                new HttpThread().execute(REQUEST_CODE_DATA_POSTIT_SAVE, url, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finally {
        }
    }

    /**
     * On success the list is requested again; that load then resets the editor to a new note. On
     * failure the server's "Message" is shown in a one-button dialog.
     */
    private void savePostItInfo(InputStream inStream) {
        try {
            String tmpStr = ConvertUtilClass.getString(inStream);

            if (tmpStr == "")
                return;

            JSONObject jsonObject = new JSONObject(tmpStr);

            if(jsonObject.getBoolean("Result") == true)
            {
                setPostItInfoList();
            }
            else {
                // The dialog is built on mContext, so it needs the hosting context still set.
                AlertDialog.Builder dlgWarning = new AlertDialog.Builder(mContext);
                dlgWarning.setTitle("경고");
                dlgWarning.setMessage(jsonObject.getString("Message"));
                dlgWarning.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlgWarning.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally
        {
        }
    }

    /**
     * Deletes by seq; patient, user and date are sent along with it.
     */
    private void deletePostItInfo() {
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxPostItView");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "D");
            params.addMultipartContent("seq", currentPostItInfo.getSeq());
            params.addMultipartContent("patientid", patientId);
            params.addMultipartContent("userid", userId);
            params.addMultipartContent("date", currentPostItInfo.getPostItDateShortString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_POSTIT_DELETE, url, params);
            }
            else
            {
                new HttpThread().execute(REQUEST_CODE_DATA_POSTIT_DELETE, url, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finally {
        }
    }

    /**
     * Handled the same way as a save response: reload the list on success, otherwise show the
     * server message.
     */
    private void deletePostItInfo(InputStream inStream) {
        try {
            String tmpStr = ConvertUtilClass.getString(inStream);

            if (tmpStr == "")
                return;

            JSONObject jsonObject = new JSONObject(tmpStr);

            if(jsonObject.getBoolean("Result") == true)
            {
                setPostItInfoList();
            }
            else {
                AlertDialog.Builder dlgWarning = new AlertDialog.Builder(mContext);
                dlgWarning.setTitle("경고");
                dlgWarning.setMessage(jsonObject.getString("Message"));
                dlgWarning.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlgWarning.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally
        {
        }
    }

    /**
     * The adapter is emptied and unbound only when the list view currently has rows; the backing
     * list is then emptied and dropped.
     */
    private void clearList() {
        if(lstView_PostIt.getChildCount() > 0)
        {
            postItViewRow.clear();
            postItViewRow = null;
            lstView_PostIt.setAdapter(postItViewRow);
        }

        if((mPostItInfoList != null)
                && (mPostItInfoList.size() > 0)) {
            // removeAll with the list itself empties it, the same result as clear.
            mPostItInfoList.removeAll(mPostItInfoList);
            mPostItInfoList.clear();
            mPostItInfoList = null;
        }
    }

    /**
     * 비동기 방식으로 HTTP 통신을 수행
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        /**
         * This field is written in doInBackground and read in onPostExecute; AsyncTask makes the
         * background write visible to the UI thread.
         */
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... params) {
            // Index 0 is read only after the guard, but indexes 1 and 2 are read unconditionally,
            // so callers must always pass all three arguments.
            if(params != null && params.length > 0) {
                mAtRequestCode = (Integer)params[0];
            }

            return MultipartPost.executeMultipartPost( (MultipartParams) params[2], (String)params[1] );
        }

        @Override
        protected void onPostExecute(InputStream inStream) {
            // A null stream skips every handler, so a failed request leaves the view unchanged and
            // shows nothing to the user.
            if(inStream != null) {
                switch (mAtRequestCode){
                    case REQUEST_CODE_DATA_POSTIT:
                        setPostItInfoList(inStream);
                        break;
                    case REQUEST_CODE_DATA_POSTIT_SAVE:
                        savePostItInfo(inStream);
                        break;
                    case REQUEST_CODE_DATA_POSTIT_DELETE:
                        deletePostItInfo(inStream);
                        break;
                }
            }
        }
    }

    /**
     * Releases the adapter's fields, the list and the held references. A response arriving
     * afterwards finds mContext null and skips re-binding the adapter.
     */
    @Override
    public void destroyDrawingCache() {
        if(postItViewRow != null) {
            postItViewRow.postItViewHolder = null;
            postItViewRow.inflater = null;
            postItViewRow.mItems = null;
            postItViewRow.mLayoutResourceId = null;
            postItViewRow.inStream = null;
        }

        clearList();

        if ( mContext != null ) {
            mContext = null;
        }

        if ( appCommonClass != null ) {
            appCommonClass = null;
        }

        if ( inflater != null ) {
            inflater = null;
        }

        if ( viewPostItView != null ) {
            viewPostItView = null;
        }

        if ( lstView_PostIt != null ) {
            lstView_PostIt = null;
        }

        if ( postItViewRow != null ) {
            postItViewRow = null;
        }

        if ( mPostItInfoList != null ) {
            mPostItInfoList = null;
        }

        System.gc();
        super.destroyDrawingCache();
    }

    /**
     * Ties a row's two TextViews to the item it currently shows. Both getView and the item click
     * use it.
     */
    public class PostItViewHolder {
        private PostItInfo postItInfo;

        public PostItInfo getPostItInfo() {
            return this.postItInfo;
        }

        public void setPostItInfo(PostItInfo postItInfo) {
            this.postItInfo = postItInfo;
        }

        TextView txtView_PostItDate;
        TextView txtView_PostIt;

        public void Click() {
            // An expanded item collapses to one line; otherwise the row is set to its current line
            // count. check() is then called on the item, and getView reads isExpanded() when the
            // row is rebound.
            int limit = this.postItInfo.isExpanded() ? 1 : txtView_PostIt.getLineCount();
            this.txtView_PostIt.setLines(limit);
            this.postItInfo.check();
        }
    }
    /**
     * Array adapter that renders each note as a date line and a text line, reusing rows through
     * PostItViewHolder.
     */
    public class PostItViewRow extends ArrayAdapter<PostItInfo> {
        PostItViewHolder postItViewHolder;

        Integer mLayoutResourceId;
        ArrayList<PostItInfo> mItems;
        LayoutInflater inflater;

        InputStream inStream;

        public PostItViewRow(Context context, int layoutResourceId, ArrayList<PostItInfo> items) {
            super(context, layoutResourceId, items);
            // These assignments write the outer view's mContext and appCommonClass fields, since
            // the inner class has none of its own.
            mContext = context;
            appCommonClass = (AppCommonClass)mContext.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostItInfo postItInfo = mItems.get(position);

            // A row is inflated only when there is no recycled view. The tag keeps the holder both
            // for reuse and for the item click handler.
            if(convertView == null)
            {
                postItViewHolder = new PostItViewHolder();

                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, null);

                postItViewHolder.txtView_PostItDate = (TextView)convertView.findViewById(R.id.TextView_PostItDate);
                postItViewHolder.txtView_PostIt = (TextView)convertView.findViewById(R.id.TextView_PostIt);

                convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                convertView.setTag(postItViewHolder);
            }
            else
            {
                postItViewHolder = (PostItViewHolder)convertView.getTag();
            }

            // Recycled rows must point at the item now shown
            postItViewHolder.setPostItInfo(postItInfo);

            // PostIt 정보
            postItViewHolder.txtView_PostItDate.setText(postItInfo.getPostItDate());
            postItViewHolder.txtView_PostIt.setText(postItInfo.getPostIt());
            // Both branches set the line limits because a recycled row keeps the limits of the
            // item it showed before.
            if (postItInfo.isExpanded()) {
                postItViewHolder.txtView_PostIt.setMinLines(1);
                postItViewHolder.txtView_PostIt.setMaxLines(Integer.MAX_VALUE);
            } else {
                postItViewHolder.txtView_PostIt.setLines(1);
            }

            return convertView;
        }
    }

    /**
     * Passes the dismiss request on to the hosting context that was cast in the constructor.
     */
    @Override
    public void dialogDismiss() {
        this.quickActionDialogInterface.dialogDismiss();
    }
}
