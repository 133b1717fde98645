/*
 * Loads a patient's treatment records from a network chart server and shows them in a ListView,
 * with teeth, kind name, doctor, price, text and optional images on each row. A refresh starts in
 * setTreatList(true, position), which posts a multipart request through HttpThread. The response
 * is routed by request code to setTreatListRefresh(position, stream), which parses date-keyed JSON
 * into Treat objects, keeps them in mTreatList, filters and orders them through getFilterTreatList
 * into cTreatList, and binds a new TreatListRow adapter. The adapter, the row click listeners and
 * SetTreatRowColorAt share selectedTreat, iTreatCurrentPosition, the htKindColor/htListColor
 * tables and the isView flags. settingColor has to fill the color tables, and setPatientManager
 * has to be called, before rows are drawn; without a patient manager, setTreatList only empties
 * the list.
 */
package kr.co.valnero.smartechart.Tx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.Patient;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.Common.Info.Treat;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.TeethControl.TeethView;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.ChartViewInterface;
import kr.co.valnero.smartechart.Tx.Utils.TxImageDownloader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChartViewInterface through reloadTreatList, which rebinds the cached records without
 * a network call. Most public setters only store state that is read later when rows are bound or
 * requests are built.
 */
public class TxNetworkChartView extends LinearLayout implements ChartViewInterface {
    /**
     * Request codes travel as the first HttpThread parameter, and onPostExecute uses them to
     * choose the handler for the response stream. Each code must be unique, or a response would
     * reach the wrong parser.
     */
    private final int REQUEST_CODE_DATA_TREATLIST = 100;
    private final int REQUEST_CODE_DATA_DIDFLAG = 103;
    private final int REQUEST_CODE_DATA_UPDATE_AUDIO = 111;

    /**
     * Caches one inflated row's child views so that a recycled row skips findViewById. The same
     * holder is set as the tag of the row and of its X-ray and audio buttons, so every click
     * listener can get the row's Treat and position back from the clicked view. position is
     * compared with iTreatCurrentPosition to tell which row is selected.
     */
    public class TreatViewHolder {
        int position;
        private Treat treat;
        LinearLayout linLayout_Contents, linLayout_Doctor, linLayout_Xray, linLayout_KindName;
        LinearLayout linLayout_Width, linLayout_MDate;
        TeethView teethView;
        TextView txtView_State, txtView_MDate, txtView_KindName, txtView_Doctor, txtView_Price, txtView_Contents;
        ImageView imgView_Contents;
        Button btn_Xray, btn_AudioPlay;
        public void setTreat(Treat selTreat) {
            treat = selTreat;
        } 
        public Treat getTreat() {
            return treat;
        }         
    }
    
    /**
     * Resolves the audio file for an image key on a worker thread and starts playback on the UI
     * thread. Playback starts only when SetPlayFile reports success, so a failed lookup leaves the
     * recorder idle.
     */
    private class FtpThread extends AsyncTask<Object, Void, Boolean> {
        String mAtImageKey;
        
        @Override
        protected Boolean doInBackground(Object... params) {
            // When no parameter is passed, mAtImageKey stays null and is still handed to
            // SetPlayFile.
            if (params != null && params.length > 0){
                mAtImageKey = (String) params[0];
            }
            
            return appCommonClass.audioRecorder.SetPlayFile(mAtImageKey);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result)
                appCommonClass.audioRecorder.StartPlay();
        }
    }
    
    /**
     * Runs one multipart POST off the UI thread. The parameters are positional: the request code
     * first, then the URL, then the MultipartParams, and a list position fourth only for the
     * treatment-list request.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        Intent mAtIntent; // 인텐트
        int mAtTreatPosition;
        int mAtRequestCode; // 요청코드        

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0){
                mAtRequestCode = (Integer) params[0];
            }
            
            // Only the treatment-list request passes a fourth parameter. The flag and audio
            // requests pass three, so reading the fourth for them would throw
            // ArrayIndexOutOfBoundsException.
            if (mAtRequestCode == REQUEST_CODE_DATA_TREATLIST) {
                mAtTreatPosition = (Integer) params[3];
            }
            
            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream means the request produced nothing, and the response is dropped
            // without a message to the user. Request codes that are not listed in the switch are
            // ignored as well.
            if (result != null){
                switch (mAtRequestCode) {
                case REQUEST_CODE_DATA_DIDFLAG:
                    didFlagsCheck(result); 
                    break;                    
                case REQUEST_CODE_DATA_TREATLIST:
                    setTreatListRefresh(mAtTreatPosition, result); 
                    break;                    
                case REQUEST_CODE_DATA_UPDATE_AUDIO:
                    updateAudioMemo(result);
                    break;                    
                }
            }                        
        }
    }    
    
    /**
     * Sizes an ImageView and loads its picture through Glide. The original image is downloaded on
     * the worker thread only to measure it, and only when the caller does not already know its
     * width and height.
     */
    class ImageDownTask extends AsyncTask<Void, Void, Point> {
        private String mAtUrl;
        private ImageView mAtImageView;
        private int mAtImageWith, mAtOImageWidth, mAtOImageHeight;
        
        public ImageDownTask(String url, ImageView imageView, int imageWidth, int oImagewidth, int oImageHeight) {
            mAtUrl = url;
            mAtImageView = imageView;
            mAtImageWith = imageWidth;
            mAtOImageWidth = oImagewidth;
            mAtOImageHeight = oImageHeight;
              
            // The constructor runs on the caller's thread, which is the UI thread in getView, so
            // the placeholder shows before any download starts.
            mAtImageView.setImageResource(R.drawable.placeholder);            
        }     
        
        @Override
        protected Point doInBackground(Void... params) {
            Point imageSize = new Point();
           
            // 원본 크기를 모를 때만 이미지를 받아 크기를 구한다
            if (mAtOImageWidth == 0 || mAtOImageHeight == 0) {
                imageSize = getUrlImageSize(mAtUrl);
            }
            
            return imageSize;
        }

        @Override
        protected void onPostExecute(Point imageSize) {            
            if (isCancelled()) 
                return;
            
            int imageWidth = 0, imageHeight = 0;

            // This branch runs only when measuring succeeded. A null result (a non-200 reply) or a
            // zero size (an I/O or decode failure) falls through to the plain load.
            if (imageSize != null && imageSize.x > 0 && imageSize.y > 0) {
                imageWidth = mAtImageWith;
                
                // The view width is fixed to the requested width, and the height is the measured
                // height scaled by the factor that getRate derives from the measured width and
                // that target. The aspect ratio follows from that factor.
                double rate = ConvertUtilClass.getRate(imageSize.x, mAtImageWith);
                imageHeight = (int) (imageSize.y * rate);	
                
                mAtImageView.getLayoutParams().width = imageWidth;                
                mAtImageView.getLayoutParams().height = imageHeight;
                
                // The override makes Glide decode at the view's computed size instead of the full
                // source size.
                Glide.with(mContext)
                .load(mAtUrl)
                .error(R.drawable.img_bg_noimagedata)
                .placeholder(R.drawable.placeholder)
                .override(imageWidth, imageHeight)
                .into(mAtImageView);
            } else {
                Glide.with(mContext)
                .load(mAtUrl)
                .asBitmap()
                .error(R.drawable.img_bg_noimagedata)
                .into(mAtImageView);
            }
        }
   }    
    
    /**
     * Shows a cancellable spinner dialog while setTreatList runs on a worker thread. The first
     * Boolean parameter is passed on as the refresh flag, and position -1 asks for a scroll to the
     * last row.
     */
    private class DoComplecatedJob extends AsyncTask<Boolean, Void, Void> {                
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);              
            progressDialog.setTitle("Data DownLoad");
            progressDialog.setMessage("잠시 기다려주세요.");
            progressDialog.setButton("취소", new DialogInterface.OnClickListener() {                  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                    // The cancel button cancels whatever task is stored in the doComplecatedJob
                    // field, not necessarily the instance that opened this dialog.
                    doComplecatedJob.cancel(true);  
                }  
            }); 
            progressDialog.show();
            
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Boolean... params) { 
            setTreatList(params[0], -1);
            
            return null;
        }      

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is closed on normal completion here and on cancellation in onCancelled,
            // so it does not stay on screen in either case.
            if (progressDialog != null) 
                progressDialog.dismiss();
            
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (progressDialog != null) 
                progressDialog.dismiss();

            super.onCancelled();
        }
    }     
        
    /**
     * Adapter that binds each Treat of the filtered list to a row. Image requests for rows that
     * carry images are sent through mTxImageDownloader or through ImageDownTask, depending on the
     * application's download mode.
     */
    public class TreatListRow extends ArrayAdapter<Treat> {
        LayoutInflater inflater;
        /**
         * One downloader per adapter. setTreatList clears its cache before this adapter is
         * replaced.
         */
        private final TxImageDownloader mTxImageDownloader = new TxImageDownloader();
        Integer mLayoutResourceId;
        ArrayList<Treat> mItems;           
        /**
         * Shared across getView calls, so it always refers to the holder bound most recently. It
         * is not a per-row field.
         */
        TreatViewHolder treatViewHolder;
        InputStream inStream;	
        
        public TreatListRow(Context context, int textViewResourceId, ArrayList<Treat> items) {
            super(context, textViewResourceId, items);
            // Side effect: the constructor also writes the enclosing view's appCommonClass field
            // from the context's application object.
            appCommonClass = (AppCommonClass) context.getApplicationContext();
            mLayoutResourceId = textViewResourceId;
            mItems = items;
            mTxImageDownloader.setMode(TxImageDownloader.Mode.CORRECT);	
        }

        /**
         * Returns null when position is at or past the end of the list. A negative position still
         * reaches get and throws.
         */
        public Treat getItems(int position) {
            if (mItems != null && mItems.size() > position)
                return mItems.get(position);
            else
                return null;
        }
        
        /**
         * Binds one row. A new row is inflated and wired to the shared click listeners, while a
         * recycled row reuses the holder from its tag and only swaps the Treat. After that, every
         * visible property is reset and set again from the Treat, so nothing carries over from the
         * row's previous record.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            Treat tmpTreat = mItems.get(position);
            // A null convertView is the only case in which listeners and tags are attached.
            // Recycled views keep the ones attached when they were first inflated.
            if (convertView == null) {
                treatViewHolder = new TreatViewHolder();
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(mLayoutResourceId, null);
                treatViewHolder.setTreat(tmpTreat);
                treatViewHolder.linLayout_Contents = (LinearLayout) v.findViewById(R.id.LinearLayout_Contents);
                treatViewHolder.linLayout_Doctor = (LinearLayout) v.findViewById(R.id.LinearLayout_Doctor);
                treatViewHolder.linLayout_Xray = (LinearLayout) v.findViewById(R.id.LinearLayout_Xray);
                treatViewHolder.linLayout_KindName = (LinearLayout) v.findViewById(R.id.LinearLayout_KindName);
                treatViewHolder.txtView_State = (TextView) v.findViewById(R.id.TextView_State);
                treatViewHolder.teethView = (TeethView) v.findViewById(R.id.TeethView);
                treatViewHolder.linLayout_Width = (LinearLayout) v.findViewById(R.id.LinearLayout_Width);
                treatViewHolder.linLayout_MDate = (LinearLayout) v.findViewById(R.id.LinearLayout_MDate);
                treatViewHolder.txtView_MDate = (TextView) v.findViewById(R.id.TextView_MDate);
                treatViewHolder.txtView_KindName = (TextView) v.findViewById(R.id.TextView_KindName);
                treatViewHolder.txtView_Doctor = (TextView) v.findViewById(R.id.TextView_Doctor);
                treatViewHolder.txtView_Contents = (TextView) v.findViewById(R.id.TextView_Contents);                
                treatViewHolder.txtView_Price = (TextView) v.findViewById(R.id.TextView_Price);                
                treatViewHolder.imgView_Contents = (ImageView) v.findViewById(R.id.ImageView_Contents);
                treatViewHolder.btn_Xray = (Button) v.findViewById(R.id.Button_Xray);  
                treatViewHolder.btn_AudioPlay = (Button) v.findViewById(R.id.Button_AudioPlay);     
                v.setOnClickListener(treat_OnClickListener);                
                treatViewHolder.btn_Xray.setOnClickListener(xray_OnClickListener); 
                treatViewHolder.btn_AudioPlay.setOnClickListener(audioPlay_OnClickListener); 
                // The buttons carry the holder as their tag because their listeners receive only
                // the button as the clicked view.
                treatViewHolder.btn_Xray.setTag(treatViewHolder);
                treatViewHolder.btn_AudioPlay.setTag(treatViewHolder);
                
                v.setTag(treatViewHolder);
            } else {
                treatViewHolder = (TreatViewHolder) convertView.getTag();
                treatViewHolder.setTreat(tmpTreat);
                v = convertView;
            }
            
            // Stored so that treat_OnClickListener and the selection check below can compare it
            // with iTreatCurrentPosition.
            treatViewHolder.position = position;
            
            // Values are cleared before they are set again so that a recycled row never shows its
            // previous record, even for a moment.
            treatViewHolder.teethView.setTeeth(null);
            
            treatViewHolder.txtView_MDate.setText(null);
            treatViewHolder.txtView_KindName.setText(null);
            treatViewHolder.txtView_Doctor.setText(null);
            treatViewHolder.txtView_Price.setText(null);
            treatViewHolder.txtView_Contents.setText(null);

            treatViewHolder.teethView.setTeeth(tmpTreat.getTooth(), mTxSetting.getTeethColor(), tmpTreat.getTooth1(), tmpTreat.getTooth2(), tmpTreat.getTooth3(), tmpTreat.getTooth4());
            
            treatViewHolder.txtView_MDate.setText(tmpTreat.getMDate());
            treatViewHolder.txtView_KindName.setText(tmpTreat.getKindName());
            treatViewHolder.txtView_Doctor.setText(tmpTreat.getDoctor());
            treatViewHolder.txtView_Price.setText(getPriceString(tmpTreat.getPrice()));
            
            // A row counts as selected only when both its master key and its position match the
            // selection. Another row with the same master key keeps a plain background. When
            // nothing is selected, this whole block is skipped.
            if (selectedTreat != null) {
                if (selectedTreat.getMasterKey().equals(tmpTreat.getMasterKey()) && ((TreatViewHolder)v.getTag()).position == iTreatCurrentPosition) {
                    v.setBackgroundDrawable(null);
                    v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
                    // The audio play button is offered only on the selected row and only for kind
                    // code 0900.
                    if (((TreatViewHolder)v.getTag()).getTreat().getKindNo().equals("0900"))
                        treatViewHolder.btn_AudioPlay.setVisibility(View.VISIBLE);
               } else {
                    v.setBackgroundDrawable(null);
                    treatViewHolder.btn_AudioPlay.setVisibility(View.GONE);
                }
            }    
            
            // Rows with kind codes 8000 and 4000 hide the kind-name area entirely.
            if (tmpTreat.getKindNo().equals("8000") || tmpTreat.getKindNo().equals("4000")) {
                treatViewHolder.linLayout_KindName.setVisibility(View.GONE);
            } else {
                treatViewHolder.linLayout_KindName.setVisibility(View.VISIBLE);
            } 
           
            // For kind codes 1000 and 2000, the short name (the first line of the medical name) is
            // shown unless detail view is on. All other kinds always show the full medical name.
            if (tmpTreat.getKindNo().equals("1000") || tmpTreat.getKindNo().equals("2000")) {
                if (isViewDetail == false) {
                    treatViewHolder.txtView_Contents.setText(tmpTreat.getMedicalShortName());
                } else {
                    treatViewHolder.txtView_Contents.setText(tmpTreat.getMedicalName());
                }
            } else {
                treatViewHolder.txtView_Contents.setText(tmpTreat.getMedicalName());
            }
            
            // Normalizes the kind code for the color lookup. The codes 0810, 0820 and 0830 share
            // the 0810 entry, and any code starting with 30 uses the 3010 entry: for example, 3025
            // becomes 3010. A kind code shorter than two characters makes substring throw.
            String fKindNo = tmpTreat.getKindNo();
            if (fKindNo.equals("0810") || fKindNo.equals("0820") || fKindNo.equals("0830")) {
                fKindNo = "0810";
            } else if (fKindNo.substring(0, 2).equals("30")) {
                fKindNo = "3010";
            }
            
            // Repaints the backgrounds of all visible rows and then of this row, because this row
            // may not be attached to the ListView yet while it is being bound.
            SetTreatRowColor(v);
            // The lookup is unboxed into an int, so a normalized code that settingColor did not
            // register throws NullPointerException here.
            int mKindColor = htKindColor.get(fKindNo);
            int mListColor = htListColor.get(fKindNo);
            treatViewHolder.txtView_KindName.setTextColor(mKindColor);   
            treatViewHolder.txtView_Contents.setTextColor(mListColor);   
            
            // 중요글자 색상 적용
            if (tmpTreat.getImportantYN().equals("Y") && mTxSetting.isUseImportantColor() == true ) {
                treatViewHolder.txtView_Contents.setTextColor(mImportantColor);
            }
            
            // A non-empty LastShow value draws the kind name in fake bold. The else branch clears
            // that flag again, because a recycled row may still have it.
            if (!tmpTreat.getLastShow().equals("")) {
                treatViewHolder.txtView_KindName.setPaintFlags(treatViewHolder.txtView_KindName.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            } else {
                treatViewHolder.txtView_KindName.setPaintFlags(treatViewHolder.txtView_KindName.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
                treatViewHolder.txtView_KindName.setTypeface(Typeface.DEFAULT);
            }
            
            // Rows without teeth stay INVISIBLE so the columns keep their alignment. The kinds
            // 8000, 4000 and 8900 use GONE instead, which gives the space to their images.
            if (treatViewHolder.teethView.getTeeth().equals("")) {
                treatViewHolder.teethView.setVisibility(View.INVISIBLE);   
                if (tmpTreat.getKindNo().equals("8000") || tmpTreat.getKindNo().equals("4000") || tmpTreat.getKindNo().equals("8900")) {
                    treatViewHolder.teethView.setVisibility(View.GONE);
                }
            } else {
                treatViewHolder.teethView.setVisibility(View.VISIBLE);
            }
            
            ///////// Xray //////////
            if (isViewXray) {
                treatViewHolder.linLayout_Xray.setVisibility(View.VISIBLE);
                // Only the first character of XRayYN is tested, so any value starting with Y shows
                // the button. An empty value throws StringIndexOutOfBoundsException.
                if ( String.valueOf(tmpTreat.getXRayYN().charAt(0)).equals("Y") ) {
                    treatViewHolder.btn_Xray.setVisibility(View.VISIBLE);
                } else {
                    treatViewHolder.btn_Xray.setVisibility(View.GONE);
                }
            } else {
                treatViewHolder.linLayout_Xray.setVisibility(View.GONE);                
            }
            ////////// Xray ////////////////////////

            treatViewHolder.linLayout_Contents.setVisibility(View.VISIBLE);          
            // 상태
            treatViewHolder.txtView_State.setVisibility(View.GONE);
            
            // ImgYN N shows only text, Y shows only the image, and any other value shows both the
            // image and the text.
            if (tmpTreat.getImgYN().equals("N")) {
                treatViewHolder.imgView_Contents.setVisibility(View.GONE);
                treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);                  
            } else {
                treatViewHolder.imgView_Contents.setVisibility(View.VISIBLE);
                if (tmpTreat.getImgYN().equals("Y")) {
                    treatViewHolder.txtView_Contents.setVisibility(View.GONE);                                    
                } else {
                    treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);
                }

                String url;
                String realURL = appCommonClass.getRealURL("RequestPage.aspx");
                
                // 치아와 의사 영역을 뺀 나머지 폭을 이미지 폭으로 사용
                int imageShowWidth = mWidth;
                    
                // Image width is the row width minus the teeth column, when teeth are shown, and
                // minus the doctor column. Measured widths are zero before the first layout, so
                // the preset widths stand in. Example: mWidth 1000, an unmeasured teeth column
                // with mTeethWidth 120, and a measured doctor column of 180 leave 700.
                if (!treatViewHolder.teethView.getTeeth().equals("")) {
                    if (treatViewHolder.teethView.getMeasuredWidth() != 0) {                        
                        imageShowWidth = imageShowWidth - treatViewHolder.teethView.getMeasuredWidth();
                    } else {
                        imageShowWidth = imageShowWidth - mTeethWidth;
                    } 
                }    
                
                if (treatViewHolder.linLayout_Doctor.getMeasuredWidth() != 0) {
                    imageShowWidth = imageShowWidth - treatViewHolder.linLayout_Doctor.getMeasuredWidth();
                } else {
                    imageShowWidth = imageShowWidth - mDoctorWidth;
                }                

                // For kind 8000 with MobileYN S or C, the first comma-separated entry of
                // TxSelectNames is read as a line count, and an empty entry counts as 1. This
                // parse, and the Width and Height parses below, run outside the try block, so a
                // non-numeric value throws out of getView.
                String[] splitString = tmpTreat.getTxSelectNames().split(",");
                
                int lineCount = 1;
                if (tmpTreat.getKindNo().equals("8000") && (tmpTreat.getMobileYN().equals("S") || tmpTreat.getMobileYN().equals("C")) ) {
                    lineCount = Integer.valueOf(splitString[0].equals("") ? "1" : splitString[0]);
                }
                int originHeight = Integer.valueOf(tmpTreat.getHeight());
                int originWidth = Integer.valueOf(tmpTreat.getWidth());
                
                // A stored width of 0 falls back to mHorizentalWidth when the line count is 0, and
                // to mWidth otherwise. The line count is 0 only when the first TxSelectNames entry
                // is exactly "0".
                if (originWidth == 0) {
                    if (lineCount == 0)
                        originWidth = mHorizentalWidth; 
                    else
                        originWidth = mWidth; 
                } 
                
                int height = 0;
                
                // The displayed height is the stored height scaled by the factor that getRate
                // derives from the stored width and the available image width.
                height = (int) (originHeight * ConvertUtilClass.getRate(originWidth, imageShowWidth));
                
                // These form fields are used by the downloader paths. The direct-URL paths encode
                // the same values in a query string instead.
                MultipartParams params = new MultipartParams();
                
                try {
                    // Kind 4000 is scaled by rateTablet. In FTP mode, MobileYN P fetches through
                    // the request page, and any other value fetches the thumbnail by its FTP name.
                    // Otherwise a URL is built and loaded through ImageDownTask.
                    if (tmpTreat.getKindNo().equals("4000")) {
                        int compHeight = (int) (height * appCommonClass.rateTablet);                    
                        int compWidth = (int) (imageShowWidth * appCommonClass.rateTablet);
                        
                        treatViewHolder.imgView_Contents.setMinimumHeight(compHeight);

                        params.addMultipartContent("request", "TxChartView");
                        params.addMultipartContent("requesttype", "binary");
                        params.addMultipartContent("tag", "Q2");
                        params.addMultipartContent("masterkey", tmpTreat.getMasterKey());
                        params.addMultipartContent("mobileyn", tmpTreat.getMobileYN());
                        params.addMultipartContent("kind", tmpTreat.getKindNo());
                        params.addMultipartContent("networkinfoidkey", patientManager.getCurrentNetworkInfoIdKey());
                        treatViewHolder.imgView_Contents.getLayoutParams().width = compWidth;
                        treatViewHolder.imgView_Contents.getLayoutParams().height = compHeight;
                            
                        if (appCommonClass.useFTPImageDownload == true) {
                            if (tmpTreat.getMobileYN().equals("P")) {
                                mTxImageDownloader.download(tmpTreat, realURL, treatViewHolder.imgView_Contents, params, compWidth);
                            } else {
                                mTxImageDownloader.download(mContext, tmpTreat.getMasterKey(), tmpTreat.getThumbnailFtpName(), treatViewHolder.imgView_Contents, params, compWidth, true, patientManager);
                            }
                        } else {
                            if (tmpTreat.getMobileYN().equals("P")) {
                                url = realURL + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + tmpTreat.getMasterKey() + "&mobileyn=" + tmpTreat.getMobileYN() + "&kind=" + tmpTreat.getKindNo() + "&networkinfoidkey=" +  patientManager.getCurrentNetworkInfoIdKey();
                            } else {
                                // The path is derived from the thumbnail name: its first four
                                // characters become the year folder and the next two pairs the
                                // month and day folders. A name such as YYYYMMDDxxx maps to
                                // /Scan/YYYY/MM/DD/YYYYMMDDxxx. A name shorter than eight
                                // characters throws, and the catch below skips the image load.
                                String root = "/Scan";
                                String year = "";
                                String month = "";
                                String day = ""; 
                                String ffName = "";   
                                String uFtpName = tmpTreat.getThumbnailFtpName();
                                
                                year = uFtpName.substring(0, 4);
                                month = uFtpName.substring(4, 6);
                                day = uFtpName.substring(6, 8);
                                ffName = uFtpName;
                                
                                url = "http://" + patientManager.getCurrentNetworkInfo().getWebServer() + "/" + "ImageData" + (root + "/" + year + "/" + month + "/" + day + "/" + ffName);
                            }
                            // The original size is passed along, so when the server already
                            // reported it, ImageDownTask skips the extra download it would need to
                            // measure the image.
                            new ImageDownTask(url, treatViewHolder.imgView_Contents, compWidth, originWidth, originHeight).execute();
                        }
                        
                        // The suffix is appended to text that was set fresh earlier in this bind,
                        // so it does not pile up when the row is recycled.
                        if (tmpTreat.getMobileYN().equals("C")) {
                            treatViewHolder.txtView_KindName.setText(treatViewHolder.txtView_KindName.getText() + " Mobile");
                        }
                        
                    } else if (tmpTreat.getKindNo().equals("8000")) {
                        // Kind 8000 follows the same paths as kind 4000, but is scaled by ratePic.
                        int compHeight = (int) (height * appCommonClass.ratePic);                            
                        int compWidth = (int) (imageShowWidth * appCommonClass.ratePic);
                        
                        treatViewHolder.imgView_Contents.setMinimumHeight(compHeight);

                        params.addMultipartContent("request", "TxChartView");
                        params.addMultipartContent("requesttype", "binary");
                        params.addMultipartContent("tag", "Q2");
                        params.addMultipartContent("masterkey", tmpTreat.getMasterKey());
                        params.addMultipartContent("mobileyn", tmpTreat.getMobileYN());
                        params.addMultipartContent("kind", tmpTreat.getKindNo());
                        params.addMultipartContent("networkinfoidkey", patientManager.getCurrentNetworkInfoIdKey());
                                                    
                        treatViewHolder.imgView_Contents.getLayoutParams().width = compWidth;
                        treatViewHolder.imgView_Contents.getLayoutParams().height = compHeight;
                        
                        // 이미지 URL
                        if (appCommonClass.useFTPImageDownload == true) {
                            if (tmpTreat.getMobileYN().equals("P")) {
                                mTxImageDownloader.download(tmpTreat, realURL, treatViewHolder.imgView_Contents, params, compWidth);
                            } else {
                                mTxImageDownloader.download(mContext, tmpTreat.getMasterKey(), tmpTreat.getThumbnailFtpName(), treatViewHolder.imgView_Contents, params, compWidth, true, patientManager);
                            }
                        } else {
                            if (tmpTreat.getMobileYN().equals("P")) {
                                url = realURL + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + tmpTreat.getMasterKey() + "&mobileyn=" + tmpTreat.getMobileYN() + "&kind=" + tmpTreat.getKindNo() + "&networkinfoidkey=" +  patientManager.getCurrentNetworkInfoIdKey();
                            } else {
                                String root = "/Scan";
                                String year = "";
                                String month = "";
                                String day = ""; 
                                String ffName = "";   
                                String uFtpName = tmpTreat.getThumbnailFtpName();
                                
                                year = uFtpName.substring(0, 4);
                                month = uFtpName.substring(4, 6);
                                day = uFtpName.substring(6, 8);
                                ffName = uFtpName;
                                
                                url = "http://" + patientManager.getCurrentNetworkInfo().getWebServer() + "/" + "ImageData" + (root + "/" + year + "/" + month + "/" + day + "/" + ffName);
                            }
                            new ImageDownTask(url, treatViewHolder.imgView_Contents, compWidth, originWidth, originHeight).execute();
                        }
                        
                        if (tmpTreat.getMobileYN().equals("C")) {
                            treatViewHolder.txtView_KindName.setText(treatViewHolder.txtView_KindName.getText() + " Mobile");
                        }
                    } else {
                        // Kind 0830 uses request tag Q7 and is scaled by rateTreatPlan. When
                        // EtcMemos splits into exactly three slash-separated parts, the second and
                        // third are sent as pageseq and detailseq. For example, a/3/7 sends 3 and
                        // 7. Any other shape sends the image key instead.
                        if (tmpTreat.getKindNo().equals("0830")) {
                            String query;
                            String[] etcMemos = tmpTreat.getEtcMemos().split("/");
                            
                            int compHeight = (int) ((height * appCommonClass.rateTreatPlan));
                            int compWidth = (int) ((imageShowWidth * appCommonClass.rateTreatPlan));
                            
                            treatViewHolder.imgView_Contents.setMinimumHeight(compHeight);

                            params.addMultipartContent("request", "TxChartView");
                            params.addMultipartContent("requesttype", "binary");
                            params.addMultipartContent("tag", "Q7");
                            // A null network info sends an empty patient id here. The direct-URL
                            // branch below reads the patient id without that check.
                            params.addMultipartContent("patientid", patientManager.getCurrentNetworkInfo() == null ? "" : patientManager.getCurrentNetworkInfo().getPatientId());
                            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                            params.addMultipartContent("masterkey", tmpTreat.getMasterKey());                            
                            
                            if (etcMemos.length == 3) {
                                params.addMultipartContent("pageseq", etcMemos[1]);
                                params.addMultipartContent("detailseq", etcMemos[2]);
                            } else {
                                params.addMultipartContent("imagekey", tmpTreat.getImageKey());
                            }
                            
                            params.addMultipartContent("networkinfoidkey", patientManager.getCurrentNetworkInfoIdKey());
                            
                            treatViewHolder.imgView_Contents.getLayoutParams().width = compWidth;
                            treatViewHolder.imgView_Contents.getLayoutParams().height = compHeight;                            

                            // 이미지 URL
                            if (appCommonClass.useFTPImageDownload == true) {
                                // In FTP mode this kind always goes through the request-page
                                // overload of the downloader, whatever its MobileYN value.
                                mTxImageDownloader.download(tmpTreat, realURL, treatViewHolder.imgView_Contents, params, compWidth);
                            } else {
                                query = "?request=TxChartView&requesttype=binary&tag=Q7&patientid=" + patientManager.getCurrentNetworkInfo().getPatientId() +
                                   "&userid=" + appCommonClass.currentDoctorID + "&masterkey=" + tmpTreat.getMasterKey() + (etcMemos.length == 3 ? "&pageseq=" + etcMemos[1] + "&detailseq=" + etcMemos[2] : "&imagekey=" + tmpTreat.getImageKey()) + 
                                   "&networkinfoidkey=" +  patientManager.getCurrentNetworkInfoIdKey();
                                url = realURL + query;
                                new ImageDownTask(url, treatViewHolder.imgView_Contents, compWidth, originWidth, originHeight).execute();
                            }
                        } else {
                            // Kind 8900 is scaled by rateXray and is always fetched from the
                            // request page, never by an FTP name.
                            if (tmpTreat.getKindNo().equals("8900")) {
                                int compHeight = (int) (height * appCommonClass.rateXray);
                                int compWidth = (int) (imageShowWidth * appCommonClass.rateXray);
                                
                                treatViewHolder.imgView_Contents.setMinimumHeight(compHeight);

                                params.addMultipartContent("request", "TxChartView");
                                params.addMultipartContent("requesttype", "binary");
                                params.addMultipartContent("tag", "Q2");
                                params.addMultipartContent("masterkey", tmpTreat.getMasterKey());
                                params.addMultipartContent("mobileyn", tmpTreat.getMobileYN());
                                params.addMultipartContent("kind", tmpTreat.getKindNo());
                                params.addMultipartContent("networkinfoidkey", patientManager.getCurrentNetworkInfoIdKey());
                                                            
                                treatViewHolder.imgView_Contents.getLayoutParams().width = compWidth;
                                treatViewHolder.imgView_Contents.getLayoutParams().height = compHeight;
                                
                                // 이미지 URL
                                if (appCommonClass.useFTPImageDownload == true) {
                                    mTxImageDownloader.download(tmpTreat, realURL, treatViewHolder.imgView_Contents, params, compWidth);
                                } else {
                                    url = realURL + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + tmpTreat.getMasterKey() + "&mobileyn=" + tmpTreat.getMobileYN() + "&kind=" + tmpTreat.getKindNo() + "&networkinfoidkey=" +  patientManager.getCurrentNetworkInfoIdKey();
                                    new ImageDownTask(url, treatViewHolder.imgView_Contents, compWidth, originWidth, originHeight).execute();
                                }
                               } else {
                                   // All other kinds load an image only when an image FTP name is
                                   // present. They then follow the same paths as kind 4000 and are
                                   // scaled by rateTablet.
                                   String imageFtpName = tmpTreat.getImageFtpName();
                                   
                                   if (imageFtpName.equals("") == false) {    
                                       int compHeight = (int) (height * appCommonClass.rateTablet);
                                       int compWidth = (int) (imageShowWidth * appCommonClass.rateTablet);
                                       
                                       treatViewHolder.imgView_Contents.setMinimumHeight(compHeight);

                                       params.addMultipartContent("request", "TxChartView");
                                       params.addMultipartContent("requesttype", "binary");
                                       params.addMultipartContent("tag", "Q2");
                                       params.addMultipartContent("masterkey", tmpTreat.getMasterKey());
                                       params.addMultipartContent("mobileyn", tmpTreat.getMobileYN());
                                       params.addMultipartContent("kind", tmpTreat.getKindNo());
                                       params.addMultipartContent("networkinfoidkey", patientManager.getCurrentNetworkInfoIdKey());
                                                                   
                                       treatViewHolder.imgView_Contents.getLayoutParams().width = compWidth;
                                       treatViewHolder.imgView_Contents.getLayoutParams().height = compHeight;
                                       
                                       // 이미지 URL
                                       if (appCommonClass.useFTPImageDownload == true) {
                                           if (tmpTreat.getMobileYN().equals("P")) {
                                               mTxImageDownloader.download(tmpTreat, realURL, treatViewHolder.imgView_Contents, params, compWidth);
                                           } else {
                                               mTxImageDownloader.download(mContext, tmpTreat.getMasterKey(), tmpTreat.getThumbnailFtpName(), treatViewHolder.imgView_Contents, params, compWidth, true, patientManager);
                                           }
                                       } else {
                                           if (tmpTreat.getMobileYN().equals("P")) {
                                               url = realURL + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + tmpTreat.getMasterKey() + "&mobileyn=" + tmpTreat.getMobileYN() + "&kind=" + tmpTreat.getKindNo() + "&networkinfoidkey=" +  patientManager.getCurrentNetworkInfoIdKey();
                                           } else {
                                               String root = "/Scan";
                                               String year = "";
                                               String month = "";
                                               String day = ""; 
                                               String ffName = "";   
                                               String uFtpName = tmpTreat.getThumbnailFtpName();
                                               
                                               year = uFtpName.substring(0, 4);
                                               month = uFtpName.substring(4, 6);
                                               day = uFtpName.substring(6, 8);
                                               ffName = uFtpName;
                                               
                                               url = "http://" + patientManager.getCurrentNetworkInfo().getWebServer() + "/" + "ImageData" + (root + "/" + year + "/" + month + "/" + day + "/" + ffName);
                                           }
                                           new ImageDownTask(url, treatViewHolder.imgView_Contents, compWidth, originWidth, originHeight).execute();
                                       }
                                       
                                       if (tmpTreat.getMobileYN().equals("C")) {
                                           treatViewHolder.txtView_KindName.setText(treatViewHolder.txtView_KindName.getText() + " Mobile");
                                       }                                            
                                   }
                               }
                            }
                        } 
                    } catch (UnsupportedEncodingException e) {
                        // Any failure while setting up the image is only logged. The row is still
                        // returned, with the text and layout values it already has.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } 
            
            // 날짜표시
            if (position > 0) {
                // Rows are shown in date order, so the date header appears only on the first row
                // of each date. Within a date, the doctor name is blanked when it repeats the
                // doctor of the previous row.
                Treat prvTreat = mItems.get(position - 1);
                if (treatViewHolder.txtView_MDate.getText().equals(prvTreat.getMDate())) {
                    treatViewHolder.linLayout_MDate.setVisibility(View.GONE);
                    // 날짜가 같고 의사가 같으면
                    if (tmpTreat.getDoctor().equals(prvTreat.getDoctor())) {
                        treatViewHolder.txtView_Doctor.setText("");
                    }        
                } else {
                    treatViewHolder.linLayout_MDate.setVisibility(View.VISIBLE);
                }
            } else if (position == 0) {
                // The first row always shows its date header.
                treatViewHolder.linLayout_MDate.setVisibility(View.VISIBLE);
            }
            
            // 금액 표시 유무
            if(isViewPrice == true) {
                // Price visibility follows isViewPrice at bind time, so a change shows only after
                // the rows are bound again.
                treatViewHolder.txtView_Price.setVisibility(View.VISIBLE);
            } else {
                treatViewHolder.txtView_Price.setVisibility(View.GONE);
            }                        
            return v;   
        }        
    }

    /**
     * Sorts by OrdNo as integers, so "9" comes before "10", where comparing them as strings would
     * put "10" first. A non-numeric OrdNo throws NumberFormatException during the sort.
     */
    public class OrdNoComparator implements Comparator<Treat> {
        // OrdNo 숫자 오름차순 정렬
        @Override
        public int compare(Treat lhs, Treat rhs) {
            return Integer.valueOf(lhs.getOrdNo()).compareTo(Integer.valueOf(rhs.getOrdNo()));
        }
    }
    
    /**
     * Orders rows by LastShow using the default locale's Collator. It is static, so all instances
     * share one collator.
     */
    private static final Comparator<Treat> mComparatorLastShow = new Comparator<Treat>() {
        private final Collator collator = Collator.getInstance();
        // LastShow 값 기준 정렬
        @Override
        public int compare(Treat object1, Treat object2) {    
            return collator.compare(object1.getLastShow(), object2.getLastShow());  
        }
    };

    /**
     * Ascending order of dates, the same as the natural order of Date. It sorts the date keys of
     * the server response.
     */
    public class DateComparator implements Comparator<Date> {
        // 날짜 오름차순 정렬
        @Override
        public int compare(Date lhs, Date rhs) {
            return lhs.compareTo(rhs);
        }
    }   
    
    /**
     * Makes skip move the full distance whenever data remains. When the wrapped stream skips
     * nothing, one byte is read to tell a stall from the end of the stream. Example: for n = 100,
     * the wrapped skip returns 60 and then 0, one byte is read, and the loop goes on from 61.
     * Fewer than n bytes come back only at the end of the stream.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int readByte = read();
                    if (readByte < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }        
                }
                totalBytesSkipped += bytesSkipped;
            }
            
            return totalBytesSkipped;
        }
    }       
    
    /**
     * Position of the selected row, or -1 when no row has been selected. reloadTreatList also uses
     * it as the row to scroll to.
     */
    public int iTreatCurrentPosition = -1;
    
    // 선택된 행 배경 변경
    private void SetTreatRowColor(View selectedView) {
        // 보이는 모든 행의 배경을 다시 설정한다
        for (int i = 0; i < lstView_TreatList.getChildCount(); i++)
            SetTreatRowColorAt(lstView_TreatList.getChildAt(i));
        
        SetTreatRowColorAt(selectedView);
    }
    
    // 한 행의 배경 색상 설정
    private void SetTreatRowColorAt(View atRow) {
        // Every row passed in must carry a TreatViewHolder tag with a Treat. The steps run in
        // order, and each later match overrides the background set before it: first transparent,
        // then pink for LastShow Y, then gray or the selection drawable.
        Treat tmpTreat = ((TreatViewHolder) atRow.getTag()).getTreat();
        
        // 배경을 지운다
        atRow.setBackgroundDrawable(null);   
        atRow.setBackgroundColor(Color.TRANSPARENT);

        if (tmpTreat.getLastShow().equals("Y")) 
            atRow.setBackgroundColor(Color.parseColor("#FFFFF0F5"));

        // For the plan kinds 0810, 0820 and 0830, every row whose EtcMemos equals that of the
        // selected treat is highlighted. Several rows can therefore appear selected at once. Rows
        // with DetailKey Y turn light gray.
        if (tmpTreat.getKindNo().equals("0810") || tmpTreat.getKindNo().equals("0820") || tmpTreat.getKindNo().equals("0830")) {
            if (selectedTreat != null) {
                if (tmpTreat.getDetailKey().equals("Y")) 
                    atRow.setBackgroundColor(Color.LTGRAY);
                
                if (tmpTreat.getEtcMemos().equals(selectedTreat.getEtcMemos())) 
                    atRow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
            } else {
                if (tmpTreat.getDetailKey().equals("Y")) 
                    atRow.setBackgroundColor(Color.LTGRAY);
            }
        } else {
            if (selectedTreat != null) {
                // Other kinds are highlighted by master key alone. This pass does not check the
                // position, unlike the check in getView.
                if (tmpTreat.getMasterKey().equals(selectedTreat.getMasterKey())) 
                    atRow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
            }
        }
    }
    
    /**
     * The Treat the user selected, or null. It is cleared by reloadTreatList and when the selected
     * row is tapped again.
     */
    private Treat selectedTreat;
    
    /**
     * Kind code to color tables, rebuilt by settingColor. getView reads them with the normalized
     * kind code of each row.
     */
    Hashtable<String, Integer> htKindColor, htListColor;
    
    private TreatDoctor mTreatDoctor;
    private Assist mAssist;
    ProgressDialog progressDialog;
    DoComplecatedJob doComplecatedJob;
    
    private Context mContext;
    private AppCommonClass appCommonClass;
    /**
     * Created in the constructor and updated by setTreatSetting. It supplies the teeth color, the
     * important-color switch and the assist visibility.
     */
    private TxSetting mTxSetting;
    private LayoutInflater inflater;
    private View viewChartView;	
    private TextView txtView_NetworkChartName, txtView_NetworkChartInfoWebServer, txtView_NetworkChartInfoFtpServer;
    private TreatListRow treatListRow;
    /**
     * Text color of the contents for rows flagged as important, used only when the setting enables
     * it.
     */
    private int mImportantColor = Color.BLACK;
    /**
     * These display switches are read only when rows are bound or filtered, so a change needs a
     * rebind such as setTreatList(false, position). isViewOrdNo is read by getFilterTreatList, the
     * others by getView.
     */
    public boolean isViewPrice = false, isViewDetail=false, isViewOrdNo = false, isViewXray=false, isViewLock=false;
    

    public TxSetting getTxSetting() {
        return mTxSetting;
    }	

    /**
     * Shows the current network's branch name and its web and FTP servers, or clears all three
     * labels when there is no patient manager or network info.
     */
    public void setNetworkChartInfoView() {
        if (patientManager != null && patientManager.getCurrentNetworkInfo() != null) {
            txtView_NetworkChartName.setText("네트워크명 : " + patientManager.getCurrentNetworkInfo().getBranchName());
            txtView_NetworkChartInfoWebServer.setText("Web : " + patientManager.getCurrentNetworkInfo().getWebServer());
            txtView_NetworkChartInfoFtpServer.setText("Ftp : " + patientManager.getCurrentNetworkInfo().getFtpServer());
        } else {
            txtView_NetworkChartName.setText(null);
            txtView_NetworkChartInfoWebServer.setText(null);
            txtView_NetworkChartInfoFtpServer.setText(null);
        }
    }
    
    /**
     * settingDataList feeds TxSetting. filterDataList decides which kinds getFilterTreatList
     * keeps, and must not be null once records have been loaded.
     */
    private ArrayList<SettingData> settingDataList, filterDataList;        

    public ArrayList<SettingData> getSettingDataList() {
        return settingDataList;
    }   

    public void setSettingDataList(ArrayList<SettingData> settingDataList) {
        this.settingDataList = settingDataList;
    }   

    public ArrayList<SettingData> getFilterDataList() {
        return filterDataList;
    }   

    public void setFilterDataList(ArrayList<SettingData> filterDataList) {
        this.filterDataList = filterDataList;
    }    
    
    public TreatDoctor getTreatDoctor() {
        return mTreatDoctor;
    }
    
    /**
     * Besides storing the doctor, this writes the doctor's code and name into the application-wide
     * state. That code is later sent as userid in the chart requests.
     */
    public void setTreatDoctor(TreatDoctor treatDoctor) {
        mTreatDoctor = treatDoctor;
        appCommonClass.currentDoctorID = mTreatDoctor.getCode();
        appCommonClass.currentDoctorName = mTreatDoctor.getCodeName();
    }

    public Assist getAssist() {
        return mAssist;
    }

    public void setAssist(Assist assist) {
        mAssist = assist;
    }    
    
    /**
     * The constructor already creates a TxSetting, so normally the existing one is updated from
     * settingDataList. A new one is built only if the field was null.
     */
    public void setTxSetting() {
        if (mTxSetting == null) {
            mTxSetting = new TxSetting(mContext, settingDataList);
        } else {
            mTxSetting.setTxSetting(settingDataList);
        }	    
    }

    // 대기환자 플래그를 서버에 전송한다.
    public void didFlagsCheck(String flag, String userid, String visitid, String patientid, String doctorid) {
        // Sends a waiting-patient flag. An empty visitid returns before any request is made. A
        // null visitid throws, because the check runs outside the try block. The server's reply is
        // handled by didFlagsCheck(InputStream).
        String realURL = "";

        if (visitid.equals("")) return;
        
        try {
            realURL = appCommonClass.getRealURL("RequestPage.aspx");
            MultipartParams params = new MultipartParams(); 
    
            params.addMultipartContent("request", "WaitPatient");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "F1");
            params.addMultipartContent("flag", flag);
            params.addMultipartContent("userid", userid);
            params.addMultipartContent("doctorid", doctorid);
            params.addMultipartContent("patientid", patientid);
            params.addMultipartContent("visitid", visitid);       
            params.addMultipartContent("devicename", appCommonClass.deviceName);  
            
            // Above GINGERBREAD_MR1 the task runs on the thread pool executor, so it does not wait
            // behind other AsyncTasks on the serial default executor. Older versions use plain
            // execute.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_DIDFLAG, realURL, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_DIDFLAG, realURL, params);
            }                    
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PatientManager patientManager;
    
    /**
     * Replaces both color tables from the settings list. A stored color of -1 is mapped to black.
     * When a code appears twice in the list, the later entry wins. Rows bound afterwards use the
     * new colors.
     */
    public void settingColor(ArrayList<SettingData> mSettingDataList) {
        // 코드별 색상을 기억한다.
        htKindColor = new Hashtable<String, Integer>();
        htListColor = new Hashtable<String, Integer>();

        for (SettingData kData : mSettingDataList) {
            int color = kData.getKindColor();
            // 색상이 기본값(-1)이면 검은색으로 초기설정
            if (color == -1)
                htKindColor.put(kData.getCode(), Color.BLACK);
            else
                htKindColor.put(kData.getCode(), color);    		
            // List 색상이 기본값(-1)이면 검은색으로 초기설정
            int lColor = kData.getListColor();
            if (lColor == -1)
                htListColor.put(kData.getCode(), Color.BLACK);
            else
                htListColor.put(kData.getCode(), lColor);     		
        }
    }

    /**
     * Requests the full treatment chart with tag Q9. The list position rides along as the fourth
     * HttpThread parameter, so the response handler can scroll back to it. With no patient
     * manager, no request is sent.
     */
    private void setTreatListRefresh(final int position) {
        if (patientManager == null) return; 
        
        String tag, realURL;
        // 진료 Chart Table Data 호출
        tag = "Q9";
        realURL = appCommonClass.getRealURL("RequestPage.aspx");
        
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxChartView");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", tag);
            params.addMultipartContent("patientid", patientManager.getCurrentNetworkInfo() == null ? "" : patientManager.getCurrentNetworkInfo().getPatientId());
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("networkinfoidkey", patientManager.getCurrentNetworkInfoIdKey());
            
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATLIST, realURL, params, position);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_TREATLIST, realURL, params, position);
            }
            
      } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
      } finally {
            System.gc();
      }
    }
    
    /**
     * Parses the flag response. A Result of false shows the server's Message in an alert dialog.
     * Missing keys or invalid JSON are only logged.
     */
    private void didFlagsCheck(InputStream result) {
        String returnValue;
        
        try {
            returnValue = ConvertUtilClass.getString(result);
            
            if (returnValue == "") return;
            
            JSONObject jResult = new JSONObject(returnValue);
            if (jResult.getBoolean("Result") == false) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("경고");
                dialog.setMessage(jResult.getString("Message"));
                dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); 
                    } 
                });
                dialog.show();
            }            
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 

    /**
     * Builds the treatment list from a JSON object whose keys are dates in yyyy-MM-dd form, each
     * holding an array of records. Early returns leave the current adapter untouched. If parsing
     * fails part way, the exception is logged and the records parsed so far are still shown.
     */
    private void setTreatListRefresh(int position, InputStream result) {
        String returnValue;
        
        ArrayList<Treat> tmplstTreat = new ArrayList<Treat>();

        if (patientManager == null) return; 
        
        try {
            returnValue = ConvertUtilClass.getString(result);
            
            if (returnValue == "") return;
            
            JSONObject jResult = new JSONObject(returnValue);
                                           
            // Keys are parsed into dates and later formatted back to find their arrays. A key that
            // parses but is not zero-padded would format to a different string, and getJSONArray
            // would throw.
            DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
            mDateList = new ArrayList<Date>();
            tmplstTreat = new ArrayList<Treat>();            
            
            // 날짜 키 목록
            Iterator<String> lstKeys = jResult.keys();
            while (lstKeys.hasNext()) {
                String key = lstKeys.next();
                mDateList.add(dtFormat.parse(key));
            }
            
            // JSONObject does not guarantee key order, so the dates are sorted to put the rows in
            // ascending date order. That order is what the date-header logic in getView and the
            // OrdNo grouping rely on.
            Collections.sort(mDateList, new DateComparator());
            
            for (Date mDate : mDateList) {
                JSONArray lstJsonData = jResult.getJSONArray(dtFormat.format(mDate));
                
                int dateCnt = lstJsonData.length();                

                for (int i = 0; i < dateCnt; i++) {
                    Treat data = new Treat();
                    
                    JSONObject jData = lstJsonData.getJSONObject(i);

                    data.setMDate(jData.getString("MDate"));
                    data.setKindName(jData.getString("KindName"));
                    data.setRealKindName(jData.getString("RealKindName"));
                    data.setKindNo(jData.getString("KindNo"));
                    data.setFilterKindNo(jData.getString("FilterKindNo"));
                    data.setTooth(jData.getString("Tooth"));
                    data.setMedicalName(jData.getString("MedicalName"));
                    data.setMedicalNo(jData.getString("MedicalNo"));
                    // Tabs in the doctor field become line breaks, so several names stack inside
                    // the doctor column.
                    data.setDoctor(jData.getString("Doctor").replace("\t", "\n"));
                    data.setDoctorNo(jData.getString("DoctorNo"));
                    data.setPrice(jData.getString("Price"));
                    data.setOrdNo(jData.getString("OrdNo"));
                    data.setImageKey(jData.getString("ImageKey"));
                    data.setEtcMemos(jData.getString("EtcMemos"));
                    data.setTxSelectNos(jData.getString("TxSelectNos"));
                    data.setTxSelectNames(jData.getString("TxSelectNames"));
                    data.setTxCount(jData.getString("TxCount"));
                    data.setMasterKey(jData.getString("MasterKey"));
                    data.setXRayYN(jData.getString("XRayYN"));
                    data.setImportantYN(jData.getString("ImportantYN")); 
                    data.setLastShow(jData.getString("LastShow"));
                    data.setDetailKey(jData.getString("DetailKey"));                    
                    data.setWidth(jData.getString("Width"));
                    data.setHeight(jData.getString("Height"));
                    data.setImgYN(jData.getString("ImgYN"));
                    data.setMobileYN(jData.getString("MobileYN"));
                    data.setImageFtpName(jData.getString("ImageFtpName"));
                    data.setThumbnailFtpName(jData.getString("ThumbnailFtpName"));
                    data.setAnnotationFtpName(jData.getString("AnnotationFtpName"));
                    data.setOriginalFtpName(jData.getString("OriginalFtpName"));

                    // 첫 줄을 짧은 이름으로 사용
                    String delDBLine = data.getMedicalName();
                    // The short name is the text before the first CRLF. Example: a name made of
                    // the lines A and B gets the short name A.
                    String[] outVal = delDBLine.split("\r\n");
                    if (outVal.length > 0)
                        data.setMedicalShortName(outVal[0]);
    
                    tmplstTreat.add(data);
                }        
            }            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
        
        // Replaces the master list, applies the current filter, and binds a fresh adapter.
        // Position -1 scrolls to the last row, otherwise to the requested row.
        mTreatList  = tmplstTreat; 
        cTreatList = getFilterTreatList(filterDataList);
        treatListRow = new TreatListRow(mContext, R.layout.tx_treatlistrow, cTreatList);
        lstView_TreatList.setAdapter(treatListRow);
        
        if (position == -1) {
            lstView_TreatList.setSelectionFromTop((cTreatList.size() - 1), 0);  
        } else {
            lstView_TreatList.setSelectionFromTop(position, 0);  
        }
    }    
    
    private ArrayList<Date> mDateList;
    /**
     * mTreatList holds every parsed record, and cTreatList holds the filtered and ordered subset
     * that the adapter shows.
     */
    private ArrayList<Treat> mTreatList, cTreatList;  
    private ListView lstView_TreatList;         
    
    /**
     * Width hints for the image layout in getView. mWidth is the full row width. mTeethWidth and
     * mDoctorWidth stand in for columns that are not measured yet, and mHorizentalWidth is used
     * for images with a line count of 0 whose stored width is 0.
     */
    public int mWidth, mTeethWidth, mDoctorWidth, mHorizentalWidth;
    
    /**
     * Inflates the chart layout into this view and looks up its child views. The click listener
     * reads the server labels, which are assigned only after it is registered. This works because
     * a click can only happen after construction has finished.
     */
    public TxNetworkChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
                
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        
        mTxSetting = new TxSetting(mContext);
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewChartView = inflater.inflate(R.layout.tx_networkchartview, this, false);
        addView(viewChartView);
        
        mTreatDoctor = new TreatDoctor();
        mAssist = new Assist();	       
        
        mDateList = new ArrayList<Date>();
        
        // 네트워크명을 누르면 서버 정보 표시를 토글한다
        txtView_NetworkChartName = (TextView) findViewById(R.id.TextView_NetworkChartInfo);
        txtView_NetworkChartName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = txtView_NetworkChartInfoWebServer.getVisibility() == View.VISIBLE;    
                if (visible) {
                    txtView_NetworkChartInfoWebServer.setVisibility(View.GONE);
                    txtView_NetworkChartInfoFtpServer.setVisibility(View.GONE);
                } else {
                    txtView_NetworkChartInfoWebServer.setVisibility(View.VISIBLE);
                    txtView_NetworkChartInfoFtpServer.setVisibility(View.VISIBLE);
                }
            }
        });
        
        txtView_NetworkChartInfoWebServer = (TextView) findViewById(R.id.TextView_NetworkChartInfoWebServer);
        txtView_NetworkChartInfoFtpServer = (TextView) findViewById(R.id.TextView_NetworkChartInfoFtpServer);
        
        lstView_TreatList = (ListView) findViewById(R.id.ListView_TreatList);
    }

    /**
     * Tapping the row that is already selected (same master key and same position) clears the
     * selection. Any other tap selects that row. Both branches record the position before
     * SetTreatRowColor repaints the visible rows.
     */
    private View.OnClickListener treat_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TreatViewHolder tmpViewHolder = (TreatViewHolder) v.getTag();
            // 이미 선택된 행(마스터키와 position이 같음)을 다시 누르면 선택 해제
            if (selectedTreat != null && tmpViewHolder.getTreat().getMasterKey().equals(selectedTreat.getMasterKey()) && tmpViewHolder.position == iTreatCurrentPosition) {
                didSelectedPosition(tmpViewHolder.position);
                selectedTreat = null;
            } else {
                didSelectedPosition(tmpViewHolder.position);
                selectedTreat = null;
                selectedTreat = tmpViewHolder.getTreat();
            
                // The audio button is revealed right away on the tapped row for kind code 0900,
                // without waiting for the next rebind.
                if (tmpViewHolder.getTreat().getKindNo().equals("0900"))
                    tmpViewHolder.btn_AudioPlay.setVisibility(View.VISIBLE);                
            }

            SetTreatRowColor(v);
        }
    };    
    
    /**
     * Opens the image viewer for the row's date with patient, chart and doctor details. The assist
     * id and name are sent only when the setting shows the assist, and are blank otherwise. The
     * context must be a TxMainView for the cast, and request code 1 identifies the result.
     */
    private View.OnClickListener xray_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (patientManager != null) {
                TreatViewHolder tmpViewHolder = (TreatViewHolder) v.getTag();
                Intent intent = new Intent(mContext, ImageViewer.class);
                intent.putExtra("patientid", patientManager.getPatientid());
                intent.putExtra("ChartId", patientManager.getChartid());
                intent.putExtra("PatientName", patientManager.getName());
                
                intent.putExtra("doctorid", appCommonClass.currentDoctorID);
                intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
                intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
                intent.putExtra("ImageDate", tmpViewHolder.getTreat().getMDate());
                
                if (mTxSetting.isVisibleAssist()) {
                    intent.putExtra("AssistId", mAssist.getCode());
                    intent.putExtra("AssistName", mAssist.getCodeName());
                } else {
                    intent.putExtra("AssistId", "");
                    intent.putExtra("AssistName", "");
                }
                
                ((TxMainView) mContext).startActivityForResult(intent, 1);
            }            
        }
    };    
    
    /**
     * Toggles audio playback for the row. The button is registered with the recorder in both
     * branches. The stop icon is set before FtpThread has looked up the file, so the icon changes
     * even when playback fails to start.
     */
    private View.OnClickListener audioPlay_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TreatViewHolder tmpViewHolder = (TreatViewHolder) v.getTag();
            
            if (appCommonClass.audioRecorder.isPlaying()) {
                appCommonClass.audioRecorder.SetBtnPlayer(tmpViewHolder.btn_AudioPlay);
                appCommonClass.audioRecorder.StopPlay();
                tmpViewHolder.btn_AudioPlay.setBackgroundResource(R.drawable.img_icon_play);
            } else {
                // 파일명을 가져와야 플레이 함.
                appCommonClass.audioRecorder.SetBtnPlayer(tmpViewHolder.btn_AudioPlay);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
                    new FtpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tmpViewHolder.treat.getImageKey());
                } else {
                    new FtpThread().execute(tmpViewHolder.treat.getImageKey());
                }
                tmpViewHolder.btn_AudioPlay.setBackgroundResource(R.drawable.img_icon_stop);
            }
            
            invalidate(); 
        }
    };       
    
    public void didSelectedPosition(int position) {
        iTreatCurrentPosition = position; 
    }

    @Override
    public void reloadTreatList() {
        selectedTreat = null;
        setTreatList(false, iTreatCurrentPosition);   
    }
    
    private String getPriceString(String price) {
        // Formats with thousands separators and no decimals. For example, 1234567.6 becomes
        // 1,234,568. An empty price gives an empty string, and a non-numeric price throws
        // NumberFormatException.
        if (!price.equals("") && !price.equals(null)) {
            return new DecimalFormat("#,##0").format(Double.valueOf(price).doubleValue());
        }
        return "";
    }
    
    /**
     * Filters the cached records by kind. When no filter entry is checked, every kind listed in
     * filterList is kept; otherwise only checked kinds are kept. Rows with a non-empty LastShow
     * are set apart, sorted by LastShow and appended after all other rows. Returns an empty list
     * when nothing has been loaded.
     */
    private ArrayList<Treat> getFilterTreatList(ArrayList<SettingData> filterList) {
        ArrayList<Treat> tmpTreatList = new ArrayList<Treat>();
        
        if (mTreatList != null && mTreatList.size() != 0) {
            String filterKindNo;
            boolean isAnyChecked = false, containTF;
            
            for (SettingData aSettingData : filterList ) {
                if ( aSettingData.isChecked() == true) {
                    isAnyChecked = true;
                }
            }

            ArrayList<Treat> tmpActionUnLockTreatList = new ArrayList<Treat>();
            // 선택되어 있는 데이터가 없다면, 설정 목록에 있는 항목을 모두 표시함.
            if (isAnyChecked == false) {
                for (Treat ptmpTreat : mTreatList) {
                    filterKindNo = ptmpTreat.getFilterKindNo();
                    // This normalization is broader than the one in getView: any 08xx code except
                    // 0800 becomes 0810, and any code starting with 3 becomes 3010. For example,
                    // 0845 becomes 0810 and 3500 becomes 3010.
                    if (!filterKindNo.equals("0800") && filterKindNo.substring(0, 2).equals("08")) {
                        filterKindNo = "0810"; 
                    }	                
                    if (filterKindNo.substring(0, 1).equals("3")) {
                        filterKindNo = "3010"; 
                    }
                    
                    containTF = false;
                        
                    for (SettingData aSettingData : filterList) {
                        if (aSettingData.getCode().equals(filterKindNo)) {
                            containTF = true;
                        }
                    }
                       
                    if (containTF == true) {
                        if (!ptmpTreat.getLastShow().equals("")) {
                            tmpActionUnLockTreatList.add(ptmpTreat);
                        } else {
                            tmpTreatList.add(ptmpTreat);
                        }
                    }
                }  
                
            // 선택되어 있는 데이터가 있다면 선택된 데이터만 표시함.
            } else {
                for (Treat ptmpTreat : mTreatList) {

                    filterKindNo = ptmpTreat.getFilterKindNo();
                    if (!filterKindNo.equals("0800") && filterKindNo.substring(0, 2).equals("08")) {
                        filterKindNo = "0810"; 
                    }
                    if (filterKindNo.substring(0, 1).equals("3"))
                        filterKindNo = "3010";           
                    
                    containTF = false;
                    boolean checkTF = false;
                    
                    // A record is kept only when its normalized kind is in the list and that entry
                    // is checked. An entry that is checked but has no matching code keeps nothing.
                    for (SettingData aSettingData : filterList) {
                        if (aSettingData.getCode().equals(filterKindNo) && aSettingData.isChecked() == true)
                            checkTF = true;                       
                        
                        if (aSettingData.getCode().equals(filterKindNo))
                            containTF = true;
                    }
                    
                    if (checkTF == true && containTF == true) {
                        if (!ptmpTreat.getLastShow().equals("")) {
                            tmpActionUnLockTreatList.add(ptmpTreat);
                        } else {
                            tmpTreatList.add(ptmpTreat);
                        }
                    }  
                }   
            }
            
            // 같은 날짜끼리 OrdNo 순으로 정렬
            if (isViewOrdNo) {
                // Sorts each run of consecutive rows with the same date by OrdNo, and keeps the
                // runs in their existing order. Example: dates A, A, B with OrdNo 3, 1, 2 become
                // A-1, A-3, B-2. The sort is stable, so rows with equal OrdNo keep their order.
                if (tmpTreatList.size() > 0) {
                    ArrayList<Treat> addTreatList = new ArrayList<Treat>();
                    ArrayList<Treat> sameTreatList = new ArrayList<Treat>();
                    String beforeDate = tmpTreatList.get(0).getMDate();
                    for (Treat aTreat : tmpTreatList) {
                        if (beforeDate.equals(aTreat.getMDate())) {
                            sameTreatList.add(aTreat);
                        } else {
                            Collections.sort(sameTreatList, new OrdNoComparator());
                            addTreatList.addAll(sameTreatList);
                            if (sameTreatList != null && sameTreatList.size() > 0) {
                                sameTreatList.removeAll(sameTreatList);
                                sameTreatList.clear();
                            }
                            
                            // sameTreatList 재설정용
                            sameTreatList = new ArrayList<Treat>();
                            sameTreatList.add(aTreat);
                            
                            beforeDate = aTreat.getMDate();
                        }
                    }      
                    // The last run has no later date to end it inside the loop, so it is sorted
                    // and appended here.
                    Collections.sort(sameTreatList, new OrdNoComparator());
                    addTreatList.addAll(sameTreatList); 
                    if (sameTreatList != null && sameTreatList.size() > 0) { 
                        sameTreatList.removeAll(sameTreatList);
                        sameTreatList.clear();
                    }
                    sameTreatList = new ArrayList<Treat>();
                    
                    // tmpTreatList에 있는 원본을 삭제시킨다
                    tmpTreatList.removeAll(tmpTreatList);
                    // 소팅시킨 데이터를 붙여넣는다.
                    tmpTreatList.addAll(addTreatList);  
                }
            }
            
            // Rows with a LastShow value always come last, in collation order, whatever
            // isViewOrdNo says.
            Collections.sort(tmpActionUnLockTreatList, mComparatorLastShow);
            for (Treat aTmpTreat : tmpActionUnLockTreatList) {
                tmpTreatList.add(aTmpTreat);
            }
        }
        
        return tmpTreatList;
    }
    
    /**
     * Without a patient manager, the list and the adapter are emptied and nothing is requested.
     * Otherwise the downloader cache is cleared and the adapter detached. refresh drops the cached
     * data and asks the server again, and the new adapter arrives later in the response handler.
     * Without refresh, the cached records are filtered again and bound at once.
     */
    public void setTreatList(boolean refresh, final int position) {
        if (patientManager == null) {
            removeTreatList();
            clearAdapter();
            return;
        }
        
        if (treatListRow != null) {
            if (treatListRow.mTxImageDownloader != null) {
                treatListRow.mTxImageDownloader.clearCache();                    
            }
        }
        
        clearAdapter();
        
        if (refresh) {
            removeTreatList();
            setTreatListRefresh(position);
        } else {
            clearTreatList();
            cTreatList = getFilterTreatList(filterDataList);
            treatListRow = new TreatListRow(mContext, R.layout.tx_treatlistrow, cTreatList);
            lstView_TreatList.setAdapter(treatListRow);
            
            if (position == -1) {
                lstView_TreatList.setSelectionFromTop((cTreatList.size() - 1), 0);
            } else {
                lstView_TreatList.setSelectionFromTop(position, 0);
            }
        }
    }	
    
    /**
     * Empties both lists. mDateList is left as a new empty list, while mTreatList is left null,
     * which getFilterTreatList treats as having no records.
     */
    private void removeTreatList() {
        clearTreatList();
        if (mDateList != null && mDateList.size() > 0) {
            mDateList.removeAll(mDateList);
            mDateList.clear();
            mDateList = null;
            mDateList = new ArrayList<Date>();
        }
        
        if (mTreatList != null && mTreatList.size() > 0) { 
            mTreatList.removeAll(mTreatList);
            mTreatList.clear();
            mTreatList = null;
        }    
    }

    /**
     * Empties the filtered list and sets it to null, but only when it has entries. An empty list
     * keeps its reference.
     */
    private void clearTreatList() {
        if (cTreatList != null && cTreatList.size() > 0) {
            cTreatList.removeAll(cTreatList);
            cTreatList.clear();
            cTreatList = null;
        }    
    }

    /**
     * The adapter is detached only when the ListView currently shows rows. A list without child
     * views keeps its adapter reference.
     */
    private void clearAdapter() {
        if (lstView_TreatList.getChildCount() > 0) {
            treatListRow.clear();
            treatListRow = null;
            lstView_TreatList.setAdapter(treatListRow);
        }
    }
    
    /**
     * Sends an audio memo for a record with tag U11, along with the patient, doctor, assist and
     * master key. patientManager must be set, because the patient id is read without a null check.
     * The reply goes to updateAudioMemo(InputStream).
     */
    public void updateAudioMemo(String masterKey, String memo) {
        String tag, realURL;
        tag = "U11"; // Audio Memo
        realURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxChartViewInsertAudio");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", tag);
            params.addMultipartContent("patientid", patientManager.getPatientid());
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctor.getCode());
            params.addMultipartContent("assistid", mAssist.getCode());
            params.addMultipartContent("masterkey", masterKey);           
            params.addMultipartContent("note", memo);             
            
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_UPDATE_AUDIO, realURL, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_UPDATE_AUDIO, realURL, params);
            }
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }        
    }    
    
    /**
     * On success, copies the first record of the returned Table into Intent extras and passes them
     * to TxMainView.updateChartList with mode 2. On failure it shows the server's Message. An
     * empty Table or a missing key is only logged.
     */
    public void updateAudioMemo(InputStream result) {
        String returnValue;
        try {
            returnValue = ConvertUtilClass.getString(result);
            
            if (returnValue == "") return;
            
            JSONObject jResult = new JSONObject(returnValue);
            if (jResult.getBoolean("Result") == true) {
                JSONArray lstJsonData = jResult.getJSONArray("Table");
                JSONObject jData = lstJsonData.getJSONObject(0);
                /////// 테이블 재조회 /////////////////////////////////  
                Intent intent = new Intent();
                intent.putExtra("MDate", jData.getString("MDate"));
                intent.putExtra("KindName", jData.getString("KindName"));
                intent.putExtra("RealKindName", jData.getString("RealKindName"));
                intent.putExtra("KindNo", jData.getString("KindNo"));
                intent.putExtra("Tooth", jData.getString("Tooth"));
                intent.putExtra("MedicalName", jData.getString("MedicalName"));
                intent.putExtra("MedicalNo", jData.getString("MedicalNo"));
                intent.putExtra("Doctor", jData.getString("Doctor"));
                intent.putExtra("DoctorNo", jData.getString("DoctorNo"));
                intent.putExtra("Price", jData.getString("Price"));
                intent.putExtra("OrdNo", jData.getString("OrdNo"));
                intent.putExtra("ImageKey", jData.getString("ImageKey"));
                intent.putExtra("EtcMemos", jData.getString("EtcMemos"));
                intent.putExtra("TxSelectNos", jData.getString("TxSelectNos"));
                intent.putExtra("TxSelectNames", jData.getString("TxSelectNames"));
                intent.putExtra("TxCount", jData.getString("TxCount"));
                intent.putExtra("MasterKey", jData.getString("MasterKey"));
                intent.putExtra("XRayYN", jData.getString("XRayYN"));
                intent.putExtra("ImportantYN", jData.getString("ImportantYN"));
                intent.putExtra("LastShow", jData.getString("LastShow"));
                intent.putExtra("DetailKey", jData.getString("DetailKey"));
                intent.putExtra("Height", jData.getString("Height"));
                intent.putExtra("ImgYN", jData.getString("ImgYN"));
                intent.putExtra("MobileYN", jData.getString("MobileYN"));
                intent.putExtra("ImageFtpName", jData.getString("ImageFtpName"));
                
                ((TxMainView) mContext).updateChartList(2, intent);
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("경고");
                dialog.setMessage(jResult.getString("Message"));
                dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); 
                    } 
                });
                dialog.show();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }
    
    /**
     * Handles a reply with the same Result and Message shape. On success,
     * TxMainView.updateChartList is called with mode 2 and an Intent without extras.
     */
    public void updateDateChange(InputStream result) {
        String returnValue;
        
        try {
            returnValue = ConvertUtilClass.getString(result);
            
            if (returnValue == "") return;
            
            JSONObject jResult = new JSONObject(returnValue);
            if (jResult.getBoolean("Result") == true) {
                /////// 테이블 재조회 /////////////////////////////////  
                Intent intent = new Intent();
                
                ((TxMainView) mContext).updateChartList(2, intent);
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("경고");
                dialog.setMessage(jResult.getString("Message"));
                dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); 
                    } 
                });
                dialog.show();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }    
    
    @Override
    public void destroyDrawingCache() {
        System.gc();
        super.destroyDrawingCache();
    }
    
    public Patient getPatientManager() {
        return patientManager;
    }

    public void setPatientManager(PatientManager patientManager) {
        this.patientManager = patientManager;
    }      
    
    // URL의 이미지를 받아 크기를 구한다
    private Point getUrlImageSize(String mUrl) {
        // Downloads the whole image only to read its size. It returns null for a non-200 status,
        // and a Point (0, 0) when the entity is missing or when reading or decoding fails.
        // Decoding fails, for example, when decodeStream returns null and reading its width
        // throws. ImageDownTask treats null and a zero size the same way.
        Point imageSize = new Point();
        HttpClient getClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(mUrl);
        HttpResponse response = null;
        InputStream inputStream = null;
        HttpEntity httpEntity = null;
        
        try {
            response = getClient.execute(request);
            final int statusCode = response.getStatusLine().getStatusCode();
            
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + mUrl);
                return null;
            }
            
            httpEntity = response.getEntity();
            
            if (httpEntity != null) {
                try {                    
                    inputStream = httpEntity.getContent();                     
                    // The stream is wrapped so that skip calls made while decoding move fully past
                    // the requested bytes on a network stream.
                    Bitmap bt = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                    imageSize.x = bt.getWidth();
                    imageSize.y = bt.getHeight();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    httpEntity.consumeContent();
                }
            }            
        } catch (IOException e) {
            request.abort();
            Log.w("LOG_TAG", "I/O error while retrieving bitmap from " + mUrl, e);
        } catch (IllegalStateException e) {
            request.abort();
            Log.w("LOG_TAG", "Incorrect URL: " + mUrl);
        } catch (Exception e) {
            request.abort();
            Log.w("LOG_TAG", "Error while retrieving bitmap from " + mUrl, e);
        } finally {
            if ((getClient instanceof AndroidHttpClient)) {
                ((AndroidHttpClient) getClient).close();
            }
            // The connection manager is shut down in every case, so each call releases the
            // connections of its own short-lived client.
            getClient.getConnectionManager().shutdown();
        }
        
        return imageSize;        
    }
    
}
