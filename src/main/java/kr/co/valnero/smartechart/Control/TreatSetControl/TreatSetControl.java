/*
 * Lists treat sets fetched from the server, lets the user switch the kind filter through a popup,
 * deletes a set after a permission check and confirmation, and hands a long-pressed set back to
 * the calling activity through setResult. Every server call builds multipart parts and runs
 * through HttpThread, which posts off the main thread and routes the returned stream to the
 * matching response handler by request code. Intent extras mtreatKindNo and mtreatDoctorId feed
 * the requests. currentIndex links a delete click to its response, and settingDataList is filled
 * by the settings response and feeds the kind popup. Each row's image is loaded by its own
 * TreatSetImageThread.
 */
package kr.co.valnero.smartechart.Control.TreatSetControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Info.TreatSet;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatKindSelectedInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.TreatDoctorList;
import kr.co.valnero.smartechart.Tx.PopoverView.TreatKindList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 처치내용세트관리
 */
public class TreatSetControl extends Activity implements QuickActionDialogInterface , TreatKindSelectedInterface, TreatDoctorSelectedInderface{

    /**
     * Each request code travels as the first AsyncTask parameter into HttpThread, and
     * onPostExecute switches on it to pick the response handler, so the three values must stay
     * distinct.
     */
    private final int   REQUEST_CODE_DATA_TREATSETLIST = 101;           // 처치내용 세트관리 목록조회
    private final int   REQUEST_CODE_DATA_TREATSETDELETE = 102;         // 처치내용 세트관리 삭제
    private final int   REQUEST_CODE_DATA_CHARTSETTING_INFO = 103;     // 차트설정/차트필터설정 조회

    /**
     * The activity itself, set in onCreate and used for dialogs, the layout inflater, Glide and
     * new adapters.
     */
    Context             mContext;
    Intent              intentRecieved;

    /* XmlResource Object*/
    Button              btn_Close;
    /**
     * Opens the kind popup and also shows the current kind's name, set either by the settings
     * response or by a popup selection.
     */
    Button              btn_TreatKind;
    ListView            lstView_TreatSet;

    //각종 Object
    AppCommonClass      appCommonClass;
    /**
     * Backing list of the adapter, rebuilt by each list response. After a response without rows it
     * is left null or empty, and a successful delete removes one entry from it.
     */
    ArrayList<TreatSet> mTreatSetList;
    /**
     * Row position captured when the delete button is clicked. The delete response removes by this
     * index rather than by key.
     */
    int                 currentIndex;
    /**
     * Holds only entries with Gubun "M" and UseYn "Y". It is rebuilt by every settings response,
     * and the kind popup opens only when it is non-empty.
     */
    ArrayList<SettingData>  settingDataList;
    /**
     * Current adapter; list and delete responses replace it with a new instance instead of
     * updating it in place.
     */
    TreatSetListRow     treatSetListRow;
    TreatDoctor         mTreatDoctor;

    //Query 변수 factor
    String             mtreatKindNo;            // 차트설정리스트(과전체) 요청시.... "", 과세트목록요청시  kindNo
    /**
     * Sent as "doctorid" in the list and settings requests and as "userid" in the delete request.
     */
    String             mtreatDoctorId;               // 처치내용세트 목록요청시 리스트상단에 필요


    /**
     * One holder per inflated row view, stored as the tag of both the row and its delete button so
     * the listeners can recover the bound set and position from the clicked view.
     */
    public class  TreatSetViewHolder {
        TextView  txtView_KindName;
        ImageButton imageBtn_Delete;
        ImageView imageView_TreatSet;

        /**
         * Rebound on every getView call, because ListView recycles row views for other positions.
         */
        TreatSet treatSet;
        int position;
    }

    /**
     * [Event Initializing Block]
     */
    /*닫기버튼 이벤트*/
    private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing without setResult leaves the caller with Android's default
            // RESULT_CANCELED.
            finish();
        }
    };

    /*상단 팝업버튼 사용시 이벤트*/
    private View.OnClickListener onClickEvent_ComboButton = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both popup buttons, so the branch is chosen by the clicked
            // view's id.
            if(v.getId() == R.id.Button_TreatKind)
            {
                // Until a settings response has produced at least one entry, clicking the kind
                // button does nothing.
                if(settingDataList != null && settingDataList.size() > 0)
                {
                    // The popup gets its own list object; the clone is shallow, so the SettingData
                    // elements are shared with settingDataList.
                    ArrayList<SettingData> treatKindList = (ArrayList<SettingData>)settingDataList.clone();
                    //진료종류 조회
                    qa = new QuickAction(v);
                    qa.setActionView(new TreatKindList(mContext, null, treatKindList));
                    qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    qa.show();
                }

            }
            else if(v.getId() == R.id.Button_TreatDoctor)
            {
                //진료의 조회
                qa = new QuickAction(v);
                qa.setActionView(new TreatDoctorList(mContext, null, mTreatDoctor));
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                qa.show();
            }
        }
    };


    /*저장버튼 이벤트*/
    private View.OnClickListener onClickEvent_Save = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };


    /*삭제버튼 이벤트*/
    private View.OnClickListener onClickEvent_Delete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the row holder attached in getView; a view without one is ignored.
            TreatSetViewHolder treatSetViewHolder = (TreatSetViewHolder)v.getTag();
            if(treatSetViewHolder == null) return;

            // Only the exact value "N" blocks deletion; any other value goes on to the
            // confirmation dialog.
            if(appCommonClass.authorDelete.equals("N") )
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("경고");
                builder.setMessage("삭제권한이 없습니다.");
                builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }

            // Stored before confirmation because the response handler removes by index. For
            // example, deleting the third row stores 2, and a successful response calls
            // mTreatSetList.remove(2).
            currentIndex = treatSetViewHolder.position;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Dialog_Alert);
            builder.setTitle("삭제 경고");
            builder.setMessage("삭제 하시겠습니까?");
            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request identifies the set on the server by the master key of the
                    // holder's bound set.
                    deleteTreatSett(treatSetViewHolder.treatSet);
                }
            });
            builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    };

    /**
     * [Control Initialize]
     */
    private QuickAction qa;

    /**
     * A long press returns the row's set to the caller and closes this screen. Returning false
     * reports the long click as not consumed.
     */
    View.OnLongClickListener onLongClickEvent_TreatSet = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            TreatSetViewHolder treatSetViewHolder = (TreatSetViewHolder)v.getTag();
            if(treatSetViewHolder == null) return false;

            didSelectedTreatSet(treatSetViewHolder.treatSet);
            return false;
        }
    };

    /**
     * Inherit Method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_treatsetcontrol);
        mContext = this;
        // The application object must be an AppCommonClass; it supplies the server URL builder and
        // the delete permission flag.
        appCommonClass = (AppCommonClass)getApplicationContext();

        intentRecieved = getIntent();

        // Missing extras come back as null from getStringExtra, and these fields are passed to the
        // requests as they are.
        mtreatKindNo  = intentRecieved.getStringExtra("KindCode");                // 차트설정리스트요청시는 ""
        mtreatDoctorId                   = intentRecieved.getStringExtra("TreatDoctorId");           // 처치내용세트목록 요청시 필요


        /*XmlResource */
        btn_Close = (Button) this.findViewById(R.id.Button_Close);                      /* Actionbar Object */
        btn_TreatKind = (Button) this.findViewById(R.id.Button_TreatKind);              /* Actionbar Object */
        lstView_TreatSet = (ListView) this.findViewById(R.id.Listview_TreatSet);


        /*Event Listener Set*/
        btn_Close.setOnClickListener(onClickEvent_Close);

        // Only the close and kind buttons get listeners here.
        btn_TreatKind.setOnClickListener(onClickEvent_ComboButton);

        /*Thread Start*/
        setChartSettingAndFilterList();
        setTreatSettList();
    }


    private void setTreatSettList()
    {
        // All three requests post to the same page and are told apart by the "request" and "tag"
        // parts.
        String realURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams multipartParams = new MultipartParams();
        try {
            multipartParams.addMultipartContent("request", "TxChartView");
            multipartParams.addMultipartContent("requesttype", "json");
            // Tag "TS" requests the set list filtered by the doctor and kind parts.
            multipartParams.addMultipartContent("tag", "TS");
            multipartParams.addMultipartContent("doctorid", mtreatDoctorId);
            multipartParams.addMultipartContent("kind", mtreatKindNo);
            // From Honeycomb on, plain execute runs AsyncTasks one after another on a serial
            // executor. THREAD_POOL_EXECUTOR lets these requests run in parallel.
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATSETLIST, realURL, multipartParams);
            else
                new HttpThread().execute(REQUEST_CODE_DATA_TREATSETLIST, realURL, multipartParams);

        } catch (UnsupportedEncodingException e) {
            // If building the parts fails, no request is sent and the list stays as it was.
            e.printStackTrace();
        }
    }


    /**
     * Sends the delete request, with tag "DT" and the set's master key. The InputStream overload
     * of the same name handles the reply.
     */
    private void deleteTreatSett(TreatSet treatSet_select)
    {
        String realURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams multipartParams = new MultipartParams();
        try {
            multipartParams.addMultipartContent("request", "TxChartView");
            multipartParams.addMultipartContent("requesttype", "json");
            multipartParams.addMultipartContent("tag", "DT");
            multipartParams.addMultipartContent("userid", mtreatDoctorId);
            multipartParams.addMultipartContent("masterkey", treatSet_select.getMasterKey());
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATSETDELETE, realURL, multipartParams);
            else
                new HttpThread().execute(REQUEST_CODE_DATA_TREATSETDELETE, realURL, multipartParams);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 차트설정 및 필터 리스트 서버 요청메소드
     */
    private void setChartSettingAndFilterList()
    {
        String realURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams multipartParams = new MultipartParams();
        try {
            multipartParams.addMultipartContent("request", "CommonDatas");
            multipartParams.addMultipartContent("requesttype", "json");
            // Tag "QL" under the "CommonDatas" request asks for the chart setting and filter
            // entries for the doctor.
            multipartParams.addMultipartContent("tag", "QL");
            multipartParams.addMultipartContent("doctorid", mtreatDoctorId);

            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CHARTSETTING_INFO, realURL, multipartParams);
            else
                new HttpThread().execute(REQUEST_CODE_DATA_CHARTSETTING_INFO, realURL, multipartParams);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 차트 설정 및 필터 리스트 응답 처리 메소드
     * @param inStream
     */
    private void setChartSettingAndFilterList(InputStream inStream)
    {
        // Old entries are dropped and an empty list is assigned before parsing. If parsing fails,
        // the popup sees an empty list and will not open.
        if(settingDataList != null && settingDataList.size() > 0 )
        {
            settingDataList.removeAll(settingDataList);
            settingDataList.clear();
            settingDataList = null;
        }

        settingDataList = new ArrayList<SettingData>();

        try{
            // The whole stream is read into a string and then closed; an empty reply leaves
            // settingDataList empty.
            String itemValueString = ConvertUtilClass.getString(inStream);
            inStream.close();
            if(itemValueString == "") return;
            JSONObject jsonObject = new JSONObject(itemValueString);
            // A missing "Result" key throws and lands in the generic catch. A false result adds
            // nothing.
            boolean result = jsonObject.getBoolean("Result");

            if(result)
            {
                JSONArray tableArray =  jsonObject.getJSONArray("Table");
                int dataCount = tableArray.length();

                if(dataCount > 0)
                {
                    for(int i = 0; i<dataCount; i++)
                    {
                        JSONObject object = tableArray.getJSONObject(i);
                        SettingData settingData = new SettingData();
                        settingData.setCode(object.getString("Code"));
                        settingData.setCodeName(object.getString("CodeName"));
                        settingData.setGubunUseYn(object.getString("GubunUseYn"));
                        // The color fields arrive as decimal strings. A non-numeric value throws
                        // NumberFormatException, which stops parsing but keeps the rows already
                        // added.
                        settingData.setKindColor(Integer.valueOf(object.getString("KindColor")));
                        settingData.setListColor(Integer.valueOf(object.getString("ListColor")));
                        settingData.setFilterCk(object.getString("FilterCk"));
                        settingData.setDefaultYN(object.getString("DefaultYn"));
                        settingData.setUseYN(object.getString("UseYn"));
                        settingData.setGubun(object.getString("Gubun"));
                        settingData.setDisSeq(object.getString("DisSeq"));

                        // Rows with any other Gubun or UseYn are skipped. The button is labelled
                        // only when an entry's Code equals mtreatKindNo; otherwise it keeps its
                        // current text.
                        if(settingData.getGubun().equals("M") && settingData.getUseYN().equals("Y"))
                        {
                            settingDataList.add(settingData);
                            if(settingData.getCode().equals(mtreatKindNo))
                                btn_TreatKind.setText(settingData.getCodeName());

                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 처치내용 확정시 지정영상불러오기 되돌아기기
     * @param treatSet
     */
    private void didSelectedTreatSet(TreatSet treatSet)
    {
        // A null set is ignored and the screen stays open.
        if(treatSet ==  null) return;
        Intent resultIntent = new Intent();
        // The caller receives the annotation name and size as parsed from the list response fields
        // C55 and C90.
        resultIntent.putExtra("AnnotationFileName", treatSet.getAnnotationFtpName());
        resultIntent.putExtra("Size", treatSet.getSize());
        // The result must be set before finish so onActivityResult sees RESULT_OK with these
        // extras.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * QuickActionDialogInterface - 다이얼로그 Dismiss Interface Event
     */
    @Override
    public void dialogDismiss() {

        // The null check makes repeated calls harmless, and clearing the field lets the next
        // button press build a fresh popup. System.gc is only a hint to the runtime.
        if(qa != null)
        {
            qa.dismiss();
            qa = null;
            System.gc();
        }
    }


    /**
     * 진료 종류 선택시 Quick Action  종료 이벤트 메소드
     * @param settingData 접수 설정 및 필터 정보
     */
    @Override
    public void didSelectedTreatKind(SettingData settingData)
    {
        // A null selection changes nothing. Otherwise the label and kind code are updated and the
        // list is requested again with the new kind.
        if(settingData != null)
        {
            btn_TreatKind.setText(settingData.getCodeName());
            mtreatKindNo = settingData.getCode();

            //처치리스트 재 요청.....
            setTreatSettList();
        }
    }

    /**
     * 진료의 선택 이벤트
     * @param treatDoctor
     */
    @Override
    public void didSelectedTreatDoctor(TreatDoctor treatDoctor)
    {

    }


    /**
     * Expects two parameters in order: the master key string and the target ImageView. Glide's
     * get() blocks until the bitmap arrives, so it is called in doInBackground.
     */
    private class TreatSetImageThread extends AsyncTask<Object, Void, Bitmap> {

        String mAtMasterKey = null;
        ImageView mAtImageView;

        @Override
        protected Bitmap doInBackground(Object... params) {

            //마스터키, 이미지뷰
            if (params != null && params.length > 0) {
                mAtMasterKey = (String)params[0];
                mAtImageView = (ImageView)params[1];

            }

            // The image is fetched with a GET query whose requesttype is "binary" and whose tag is
            // "QT", keyed by the set's master key.
            String baseURL = appCommonClass.getRealURL("RequestPage.aspx")
                            + "?request=TxChartView"
                            + "&requesttype=binary"
                            + "&tag=QT"
                            + "&masterkey=" + mAtMasterKey;

            try {

                Bitmap aBit = Glide.with(mContext)
                        .load(baseURL)
                        .asBitmap()
                        .into(-1, -1)
                        .get();
                return aBit;
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }


        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            // getView retags the ImageView with each new master key before starting a load, so a
            // late result for an older key fails this check and is dropped. For example, a view
            // loading key A that is rebound to key B discards A's bitmap.
            if(mAtMasterKey != null && mAtMasterKey.equals(mAtImageView.getTag()))
                mAtImageView.setImageBitmap(bm);
        }
    }

    /**
     * 처치내용 소세트 리스트 커스컴 아답타
     */
    public class TreatSetListRow extends ArrayAdapter<TreatSet>{
        //각종 오브제
        Integer mLayoutResourceId;
        /**
         * Shared across getView calls and reassigned on each one; it only refers to the row
         * currently being bound.
         */
        TreatSetViewHolder treatSetViewHolder;
        LayoutInflater inflater;
        ArrayList<TreatSet> mItems;      //공통리스트정보

        InputStream inStream;

        public TreatSetListRow(Context context, int layoutResourceId, ArrayList<TreatSet> data)
        {
            super(context, layoutResourceId, data);
            // Also sets the outer activity's appCommonClass from the given context's application.
            TreatSetControl.this.appCommonClass = (AppCommonClass)context.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            // Keeps the caller's list object, so removing items from mTreatSetList changes this
            // adapter's data.
            mItems = data;


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TreatSet treatSet = mItems.get(position);

            // New views are inflated, given a holder and wired to listeners once. Recycled views
            // reuse the holder from their tag and only rebind position and set.
            if(convertView == null)
            {
                treatSetViewHolder = new TreatSetViewHolder();

                inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, null);

                treatSetViewHolder.position = position;
                treatSetViewHolder.txtView_KindName = (TextView)convertView.findViewById(R.id.TextView_KindName);
                treatSetViewHolder.imageView_TreatSet = (ImageView)convertView.findViewById(R.id.ImageView_TreatSet);
                treatSetViewHolder.imageBtn_Delete  = (ImageButton)convertView.findViewById(R.id.ImageButton_Delete);
                treatSetViewHolder.treatSet = treatSet;

                // Every row hides the kind name label, even though its text is set below.
                treatSetViewHolder.txtView_KindName.setVisibility(View.GONE);

                convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                convertView.setTag(treatSetViewHolder);
                // The delete button carries the same holder, so onClickEvent_Delete reads the
                // row's current binding.
                treatSetViewHolder.imageBtn_Delete.setTag(treatSetViewHolder);
                convertView.setOnLongClickListener(onLongClickEvent_TreatSet);
                treatSetViewHolder.imageBtn_Delete.setOnClickListener(onClickEvent_Delete);
            }
            else{
                treatSetViewHolder = (TreatSetViewHolder)convertView.getTag();
                treatSetViewHolder.position = position;
                treatSetViewHolder.treatSet = treatSet;
            }

            // Each bind, including a rebind of a recycled view, starts a new image load.
            TreatSetImageThread treatSetImageThread = new TreatSetImageThread();
            // The tag must be set before the load starts, because onPostExecute compares against
            // it.
            treatSetViewHolder.imageView_TreatSet.setTag(treatSet.getMasterKey());
            treatSetImageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, treatSet.getMasterKey(), treatSetViewHolder.imageView_TreatSet);

            treatSetViewHolder.txtView_KindName.setText(treatSet.getKindName());

            return convertView;
        }
    }

    /**
     * 처치내용 세트 목록 응답 처리
     * @param inStream
     */
    private void setTreatSettList(InputStream inStream)
    {
        // The old rows are cleared and the adapter notified first, so the list shows nothing while
        // the new reply is parsed and stays empty if parsing fails.
        if(mTreatSetList != null && mTreatSetList.size() > 0 )
        {
            mTreatSetList.removeAll(mTreatSetList);
            mTreatSetList.clear();
            if(treatSetListRow != null)
                treatSetListRow.notifyDataSetChanged();
            mTreatSetList = null;
        }

        try {

            String itemValueString = ConvertUtilClass.getString(inStream);
            // On an empty reply the list was already cleared above, so no rows are shown.
            if(itemValueString == "") return;

            JSONObject jsonObject = new JSONObject(itemValueString);

            boolean result = jsonObject.getBoolean("Result");
            if (result)
            {

                JSONArray tableArray =  jsonObject.getJSONArray("Table");
                int tableRowCount = tableArray.length();
                if(tableRowCount > 0)
                {
                    // A new list is built only when rows exist; zero rows detach the adapter
                    // instead.
                    mTreatSetList = new ArrayList<TreatSet>();
                    for(int i = 0; i< tableRowCount; i++)
                    {
                        TreatSet treatSet = new TreatSet();
                        JSONObject object = tableArray.getJSONObject(i);
                        // KeyID becomes the master key used for deletion and image loading; the
                        // other columns are copied as they are.
                        treatSet.setMasterKey(object.getString("KeyID"));
                        treatSet.setDoctor(object.getString("C23"));
                        treatSet.setKindNo(object.getString("C45"));
                        treatSet.setAnnotationFtpName(object.getString("C55"));
                        treatSet.setSize(object.getString("C90"));
                        mTreatSetList.add(treatSet);
                    }

                    //2. 목록처리
                    treatSetListRow = new TreatSetListRow(mContext, R.layout.ct_treatsetcontrolrow, mTreatSetList);
                    lstView_TreatSet.setAdapter(treatSetListRow);

                }
                else{
                    lstView_TreatSet.setAdapter(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 처치내용세트 삭제 응답 처리
     * @param inStream
     */
    private void deleteTreatSett(InputStream inStream)
    {
        try {

            String itemValueString = ConvertUtilClass.getString(inStream);
            if(itemValueString == "") return;

            JSONObject jsonObject = new JSONObject(itemValueString);

            boolean result = jsonObject.getBoolean("Result");
            // Only a true Result removes the entry. The list is not requested again; the local
            // copy is trimmed and a new adapter is set. A false Result leaves the list unchanged
            // with no message.
            if (result)
            {
                mTreatSetList.remove(currentIndex);

                //1. 데이터처리
                treatSetListRow = new TreatSetListRow(mContext, R.layout.ct_treatsetcontrolrow, mTreatSetList);
                //3. 리스트 Array Set
                lstView_TreatSet.setAdapter(treatSetListRow);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Thread Control Class
     * 모든 요청은 비동기 처리한다.
     */

    private class HttpThread extends AsyncTask<Object, Void, InputStream>
    {
        //Member Value
        int mAtRequestCode = 0;

        /**
         * Parameter order is request code, URL, then MultipartParams, matching every call site in
         * this class.
         */
        @Override
        protected InputStream doInBackground(Object... params) {
            //Request code
            if (params != null && params.length > 0) {
                mAtRequestCode = (int)params[0];
            }
            MultipartParams parameter = (MultipartParams)params[2];
            // The returned stream is passed to onPostExecute; a null stream means no handler runs.
            return MultipartPost.executeMultipartPost(parameter, (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // Runs on the main thread, so the handlers may update views. A null stream is dropped
            // and the screen stays as it was.
            if(inputStream != null)
            {
                // Unknown codes fall to the default case and the stream is ignored.
                switch (mAtRequestCode )
                {
                    case REQUEST_CODE_DATA_TREATSETLIST:                 // 처치내용세트 목록요청
                        setTreatSettList(inputStream);
                        break;
                    case REQUEST_CODE_DATA_TREATSETDELETE:         // 처치내용세트 삭제
                        deleteTreatSett(inputStream);
                        break;
                    case REQUEST_CODE_DATA_CHARTSETTING_INFO:               // 차트설정 및 필터정보 조회
                        setChartSettingAndFilterList(inputStream);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
