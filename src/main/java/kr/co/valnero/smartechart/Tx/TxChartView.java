/*
 * Shows one patient's chart inside TxMainView and keeps it in sync with the server. The view has a
 * header with the picture, the patient line and the doctor, assist, caution, alert, consent and
 * receipt buttons, then today's visit strip, the insert menu of chart kinds and a ListView of
 * treatment rows. Each server call is posted through HttpThread to RequestPage.aspx, and
 * onPostExecute sends the reply, by request code, to its parser on the UI thread. The shared state
 * is patientManager, mTreatList (all rows), cTreatList (the filtered rows drawn by TreatListRow),
 * and selectedTreat plus iTreatCurrentPosition, which together mark the chosen row. The host must
 * call settingColor before any row is drawn and setPatientManager before setPatientInfo or
 * setTreatList.
 */
package kr.co.valnero.smartechart.Tx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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

import java.io.File;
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
import kr.co.valnero.smartechart.Common.MyColor;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.ConsentForm;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.Common.Info.Treat;
import kr.co.valnero.smartechart.Common.Info.TreatConfirmAlertMessage;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Info.WaitPatient;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ConsentFormControl.ConsentFormControl;
import kr.co.valnero.smartechart.Control.ConsentFormListControl.ConsentFormListControl;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.InxTreeControl.InxTreeControl;
import kr.co.valnero.smartechart.Control.NextControl.NextControl;
import kr.co.valnero.smartechart.Control.NoteControl.NoteControl;
import kr.co.valnero.smartechart.Control.OrthoControl.OrthoControl;
import kr.co.valnero.smartechart.Control.PicControl.PicControl;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView.ReceiptChartAdd;
import kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView.ReceiptChartMemo;
import kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView.SSignView;
import kr.co.valnero.smartechart.Control.RootPipeControl.RootPipeControl;
import kr.co.valnero.smartechart.Control.SConsentFormListControl.SConsentFormListControl;
import kr.co.valnero.smartechart.Control.SNextControl.SNextControl;
import kr.co.valnero.smartechart.Control.SNoteControl.SNoteControl;
import kr.co.valnero.smartechart.Control.SPicContrl.SPicControl;
import kr.co.valnero.smartechart.Control.STabletControl.STabletControl;
import kr.co.valnero.smartechart.Control.ScanImageViewer.ScanImageViewer;
import kr.co.valnero.smartechart.Control.TabletControl.TabletControl;
import kr.co.valnero.smartechart.Control.TeethControl.TeethView;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.TxTreatPlanControl;
import kr.co.valnero.smartechart.Control.TxTreeControl.STxTreeSelect;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeControl;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeSelect;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.AssistChangedInderface;
import kr.co.valnero.smartechart.Tx.Interface.AssistSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.ChartViewInterface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SSignViewInterface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorChangedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatImportPopInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.AssistList;
import kr.co.valnero.smartechart.Tx.PopoverView.CautionView;
import kr.co.valnero.smartechart.Tx.PopoverView.MedicalAlertView;
import kr.co.valnero.smartechart.Tx.PopoverView.PostItView;
import kr.co.valnero.smartechart.Tx.PopoverView.TreatDoctorList;
import kr.co.valnero.smartechart.Tx.PopoverView.TreatImportPopList;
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
 * The clinic's own chart panel of TxMainView (R.id.TxChartView): patient header, today's treatment
 * patients, the insert menu of chart kinds and the patient's treatment rows. Built like its sibling
 * TxNetworkChartView (same row holder, adapter and AsyncTask style). The popovers it opens are
 * built with the TxMainView context, so their callbacks reach TxMainView, which hands them on here.
 */
public class TxChartView extends LinearLayout implements ChartViewInterface, AssistSelectedInderface, AssistChangedInderface
                                                       , TreatDoctorSelectedInderface, TreatDoctorChangedInderface, TreatImportPopInterface
                                                       , QuickActionDialogInterface, SSignViewInterface {
    /**
     * Request codes go to HttpThread as params[0] and are matched only in its onPostExecute
     * switch, so each code picks exactly one reply parser. The values only need to differ from one
     * another. Adding a request means adding a code here and a case there. Without a case, the
     * reply stream is ignored.
     */
    private final int REQUEST_CODE_DATA_TREATLIST = 100;
    private final int REQUEST_CODE_DATA_TREATPATIENTS = 101;
    private final int REQUEST_CODE_DATA_CONSENTFORM_STATE = 102;
    private final int REQUEST_CODE_DATA_DIDFLAG = 103;
    private final int REQUEST_CODE_DATA_DELETE_TREAT = 104;
    private final int REQUEST_CODE_DATA_UPDATE_TREAT = 105;
    private final int REQUEST_CODE_DATA_RECEIPTCHART_ADD = 106;
    private final int REQUEST_CODE_DATA_RECEIPTCHART_SAVE = 107;

    /**
     * TxMainView reads the camera photo back from Picture_Temp.jpg for this request code.
     */
    public static final int REQUEST_CODE_PATIENT_PICTURE = 990;

    /**
     * Per-row holder. It is stored in the row view's tag and in the tags of the row's x-ray and
     * audio buttons, so every click listener can get back the row's Treat and list position.
     * getView rebinds both on every call, recycled views included, so the holder always describes
     * the row currently on screen.
     */
    public class TreatViewHolder {
        int position;
        private Treat treat;
        LinearLayout linLayout_Contents, linLayout_Doctor, linLayout_Xray, linLayout_KindName;
        LinearLayout linLayout_Width, linLayout_MDate;
        TeethView teethView;
        TextView txtView_State, txtView_MDate, txtView_KindName, txtView_Doctor, txtView_Price, txtView_Contents;
        ImageView imgView_Contents, imgView_Sign;
        Button btn_Xray, btn_AudioPlay;
        public void setTreat(Treat selTreat) {
            treat = selTreat;
        }
        public Treat getTreat() {
            return treat;
        }
    }

    /**
     * Loads a recording row's audio off the UI thread. params[0] is the row's ImageKey, which is
     * handed to the app-wide audioRecorder. Playback starts in onPostExecute, on the UI thread,
     * only when SetPlayFile reported true. When no parameter is passed, mAtImageKey stays null and
     * is handed on as it is.
     */
    private class FtpThread extends AsyncTask<Object, Void, Boolean> {
        String mAtImageKey;

        @Override
        protected Boolean doInBackground(Object... params) {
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
     * params: [0] request code, [1] URL, [2] MultipartParams, [3] list position (treat list only).
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        /**
         * Both fields are copied from params in doInBackground because onPostExecute receives only
         * the stream. It needs the code to choose a parser and, for the treat list, the position
         * to scroll back to.
         */
        int mAtTreatPosition;
        int mAtRequestCode; // 요청코드

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0){
                mAtRequestCode = (Integer) params[0];
            }

            // Only the treat-list request sends a fourth parameter, the scroll position. Every
            // other caller passes three values, so params[3] is read for this code alone. Reading
            // it for the others would run past the array.
            if (mAtRequestCode == REQUEST_CODE_DATA_TREATLIST) {
                mAtTreatPosition = (Integer) params[3];
            }

            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream skips every parser. Whatever the caller reset before sending, such as
            // a list cleared by setTreatList(true, ...), stays as it was, and nothing tells the
            // user.
            if (result != null){
                // Delete and update share one parser, because both only need a success check
                // followed by a reload. The two receipt-chart codes also share one parser, which
                // gets the code so it can tell the add reply (which carries the new key) from a
                // save reply.
                switch (mAtRequestCode) {
                case REQUEST_CODE_DATA_DIDFLAG:
                    didFlagsCheck(result);
                    break;
                case REQUEST_CODE_DATA_TREATLIST:
                    setTreatListRefresh(mAtTreatPosition, result);
                    break;
                case REQUEST_CODE_DATA_TREATPATIENTS:
                    setTreatPatients(result);
                    break;
                case REQUEST_CODE_DATA_CONSENTFORM_STATE:
                    setConsentFormState(result);
                    break;
                case REQUEST_CODE_DATA_DELETE_TREAT:
                case REQUEST_CODE_DATA_UPDATE_TREAT:
                    updateTreatResult(result);
                    break;
                case REQUEST_CODE_DATA_RECEIPTCHART_ADD:
                case REQUEST_CODE_DATA_RECEIPTCHART_SAVE:
                    setReceiptChartResult(mAtRequestCode, result);
                    break;
                }
            }
        }
    }

    /**
     * HTTP-mode loader for one row image. When the stored original size is 0 it downloads the
     * image once in the background just to measure it. It then sizes the ImageView to the target
     * width with a matching height and lets Glide load at exactly that size. When the stored size
     * is known, doInBackground returns an empty Point, and Glide loads the image as a bitmap with
     * no override. The view then keeps the size setTreatImage gave it.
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

            // The placeholder is set at once, on the UI thread, while the task is being built. A
            // recycled row therefore does not show the previous row's picture while the size is
            // fetched.
            mAtImageView.setImageResource(R.drawable.placeholder);
        }

        @Override
        protected Point doInBackground(Void... params) {
            Point imageSize = new Point();

            // 원본 크기를 모를 때만 이미지를 받아 크기를 구한다
            if (mAtOImageWidth == 0 || mAtOImageHeight == 0) {
                // getUrlImageSize returns null on a non-200 reply and a 0x0 Point when the
                // download or decoding fails. Either result sends onPostExecute to the unsized
                // Glide load. Known sizes skip this network round trip entirely.
                imageSize = getUrlImageSize(mAtUrl);
            }

            return imageSize;
        }

        @Override
        protected void onPostExecute(Point imageSize) {
            // A cancelled task leaves the ImageView untouched.
            if (isCancelled())
                return;

            if (imageSize != null && imageSize.x > 0 && imageSize.y > 0) {
                int imageWidth = mAtImageWith;
                // The height keeps the measured aspect ratio, with getRate(measured width, target
                // width) used as the scale factor. Example: a measured 1000x800 image with a 500
                // px target. If getRate yields 500/1000 = 0.5, the view becomes 500x400 and Glide
                // decodes at 500x400.
                int imageHeight = (int) (imageSize.y * ConvertUtilClass.getRate(imageSize.x, mAtImageWith));

                mAtImageView.getLayoutParams().width = imageWidth;
                mAtImageView.getLayoutParams().height = imageHeight;

                // The layout params were changed in place just above. The override repeats the
                // same size, so the decoded bitmap matches the view instead of the full original
                // resolution.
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
     * Adapter over cTreatList. It owns one TxImageDownloader in CORRECT mode, shared by all rows
     * it binds. setTreatList clears that downloader's cache before the adapter is replaced or
     * refetched.
     */
    public class TreatListRow extends ArrayAdapter<Treat> {
        LayoutInflater inflater;
        private final TxImageDownloader mTxImageDownloader = new TxImageDownloader();
        Integer mLayoutResourceId;
        ArrayList<Treat> mItems;
        /**
         * Holds only the holder of the row bound last. getView reassigns it on every call, so
         * outside getView it does not point at any particular row.
         */
        TreatViewHolder treatViewHolder;

        public TreatListRow(Context context, int textViewResourceId, ArrayList<Treat> items) {
            super(context, textViewResourceId, items);
            mLayoutResourceId = textViewResourceId;
            mItems = items;
            mTxImageDownloader.setMode(TxImageDownloader.Mode.CORRECT);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            Treat tmpTreat = mItems.get(position);
            // A new view builds its holder, finds its children and wires its listeners exactly
            // once. It then stores the holder in its own tag and in both button tags. A recycled
            // view reuses all of that and only swaps in the new Treat.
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
                treatViewHolder.imgView_Sign = (ImageView) v.findViewById(R.id.ImageView_Sign);
                treatViewHolder.btn_Xray = (Button) v.findViewById(R.id.Button_Xray);
                treatViewHolder.btn_AudioPlay = (Button) v.findViewById(R.id.Button_AudioPlay);
                // The lock icon is the sign image's background and is set once per view.
                // Visibility below decides whether it shows.
                treatViewHolder.imgView_Sign.setBackgroundResource(R.drawable.img_icon_signlock);
                v.setOnClickListener(treat_OnClickListener);
                treatViewHolder.btn_Xray.setOnClickListener(xray_OnClickListener);
                treatViewHolder.btn_AudioPlay.setOnClickListener(audioPlay_OnClickListener);
                treatViewHolder.btn_Xray.setTag(treatViewHolder);
                treatViewHolder.btn_AudioPlay.setTag(treatViewHolder);

                v.setTag(treatViewHolder);
            } else {
                treatViewHolder = (TreatViewHolder) convertView.getTag();
                treatViewHolder.setTreat(tmpTreat);
                v = convertView;
            }

            // The position must be refreshed on every bind. Selection compares it with
            // iTreatCurrentPosition to tell apart two rows that share a MasterKey.
            treatViewHolder.position = position;

            // Fields are blanked first, so nothing from the previous occupant of a recycled view
            // survives when a later step throws or skips a field.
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
            treatViewHolder.btn_AudioPlay.setVisibility(View.GONE);

            // Picture (8000) and tablet (4000) rows hide the kind label column. Every other kind
            // shows it, and the visibility is set both ways so a recycled view is corrected.
            if (tmpTreat.getKindNo().equals("8000") || tmpTreat.getKindNo().equals("4000")) {
                treatViewHolder.linLayout_KindName.setVisibility(View.GONE);
            } else {
                treatViewHolder.linLayout_KindName.setVisibility(View.VISIBLE);
            }

            // Insurance (1000) and fee (2000) rows show only MedicalShortName, the first line of
            // MedicalName split off in the parser, unless the detail view is on. All other kinds
            // always show the full MedicalName.
            if (tmpTreat.getKindNo().equals("1000") || tmpTreat.getKindNo().equals("2000")) {
                if (isViewDetail == false) {
                    treatViewHolder.txtView_Contents.setText(tmpTreat.getMedicalShortName());
                } else {
                    treatViewHolder.txtView_Contents.setText(tmpTreat.getMedicalName());
                }
            } else {
                treatViewHolder.txtView_Contents.setText(tmpTreat.getMedicalName());
            }

            // The locked text overwrites whatever text was chosen above, so this check must come
            // after the kind-specific choice. The same flag later hides the row image, so a locked
            // row never downloads its picture.
            boolean isLocked = isLocked(tmpTreat);
            if (isLocked) {
                treatViewHolder.txtView_Contents.setText("잠김글 입니다.");
            }

            // Colour lookup key. The plan codes 0810, 0820 and 0830 share 0810's colours, and any
            // code starting with 30 shares 3010's. Both tables must hold the resulting key, filled
            // by settingColor from the settings list. A missing key gives null, which cannot be
            // unboxed into int. KindNo must also be at least two characters long for the substring
            // call.
            String fKindNo = tmpTreat.getKindNo();
            if (fKindNo.equals("0810") || fKindNo.equals("0820") || fKindNo.equals("0830")) {
                fKindNo = "0810";
            } else if (fKindNo.substring(0, 2).equals("30")) {
                fKindNo = "3010";
            }

            // SetTreatRowColor repaints the visible children and then this view. It reads the
            // holder from v's tag, so the tag and the position must already be set when this runs.
            SetTreatRowColor(v);
            int mKindColor = htKindColor.get(fKindNo);
            int mListColor = htListColor.get(fKindNo);
            treatViewHolder.txtView_KindName.setTextColor(mKindColor);
            treatViewHolder.txtView_Contents.setTextColor(mListColor);

            // 중요글자 색상 적용
            if (tmpTreat.getImportantYN().equals("Y") && mTxSetting.isUseImportantColor() == true ) {
                treatViewHolder.txtView_Contents.setTextColor(mTxSetting.getImportantColor());
            }

            // Any non-empty LastShow value turns the kind label fake-bold. The flag is cleared
            // explicitly otherwise, because a recycled TextView keeps its paint flags from the row
            // it showed before.
            if (!tmpTreat.getLastShow().equals("")) {
                treatViewHolder.txtView_KindName.setPaintFlags(treatViewHolder.txtView_KindName.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            } else {
                treatViewHolder.txtView_KindName.setPaintFlags(treatViewHolder.txtView_KindName.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
                treatViewHolder.txtView_KindName.setTypeface(Typeface.DEFAULT);
            }

            // A row with no teeth keeps the teeth column's space (INVISIBLE) so its text lines up
            // with the other rows. Picture, tablet and x-ray rows collapse the column instead
            // (GONE), and setTreatImage then gives that width to the image.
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
                // Any XRayYN value that starts with "Y" counts as having an x-ray. The whole x-ray
                // column is hidden when the x-ray view is off.
                if (tmpTreat.getXRayYN().startsWith("Y")) {
                    treatViewHolder.btn_Xray.setVisibility(View.VISIBLE);
                } else {
                    treatViewHolder.btn_Xray.setVisibility(View.GONE);
                }
            } else {
                treatViewHolder.linLayout_Xray.setVisibility(View.GONE);
            }

            // The audio button appears only on the selected row, matched by MasterKey and by list
            // position, and only when that row is kind 0900. It was hidden earlier in this bind,
            // so every other row shows no button.
            if (selectedTreat != null && selectedTreat.getMasterKey().equals(tmpTreat.getMasterKey())
                    && position == iTreatCurrentPosition && tmpTreat.getKindNo().equals("0900")) {
                treatViewHolder.btn_AudioPlay.setVisibility(View.VISIBLE);
            }

            treatViewHolder.linLayout_Contents.setVisibility(View.VISIBLE);
            treatViewHolder.txtView_State.setVisibility(View.GONE);
            // 전자서명 표시
            treatViewHolder.imgView_Sign.setVisibility(tmpTreat.getESignYN().equals("Y") ? View.VISIBLE : View.GONE);

            // ImgYN "N" or a locked row gives text only. ImgYN "Y" gives the image only. Any other
            // ImgYN value shows both the image and the text.
            if (tmpTreat.getImgYN().equals("N") || isLocked) {
                treatViewHolder.imgView_Contents.setVisibility(View.GONE);
                treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);
            } else {
                treatViewHolder.imgView_Contents.setVisibility(View.VISIBLE);
                if (tmpTreat.getImgYN().equals("Y")) {
                    treatViewHolder.txtView_Contents.setVisibility(View.GONE);
                } else {
                    treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);
                }

                // A failure while sizing or requesting the image is only logged. The row is still
                // returned, with its text and an empty image area, so one bad row never breaks the
                // list.
                try {
                    setTreatImage(mTxImageDownloader, treatViewHolder, tmpTreat);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 날짜표시
            if (position > 0) {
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
                treatViewHolder.linLayout_MDate.setVisibility(View.VISIBLE);
            }

            // 금액 표시 유무
            if(isViewPrice == true) {
                treatViewHolder.txtView_Price.setVisibility(View.VISIBLE);
            } else {
                treatViewHolder.txtView_Price.setVisibility(View.GONE);
            }
            return v;
        }
    }

    /**
     * Draws a row's picture at the width left beside the teeth and doctor columns, scaled by the
     * kind's rate: tablet 4000, picture 8000, treatment plan 0830 (TxChartView Q7), x-ray 8900,
     * or any other kind that has an ImageFtpName. Images made on the PC (MobileYN "P"), plans and
     * x-rays come from TxChartView Q2/Q7; the others from the image server's /Scan folder, by FTP
     * or, with FTP download off, over HTTP from /ImageData/Scan/yyyy/MM/dd.
     */
    private void setTreatImage(TxImageDownloader downloader, TreatViewHolder holder, Treat tmpTreat) throws UnsupportedEncodingException {
        // Kind 0830 rows return after the Q7 request below. So only Q2 rows reach the " Mobile"
        // suffix at the end.
        String kindNo = tmpTreat.getKindNo();
        String realURL = appCommonClass.getRealURL("RequestPage.aspx");
        String url;

        // 치아와 의사 영역을 뺀 나머지 폭을 이미지 폭으로 사용
        int imageShowWidth = mWidth;
        // Measured widths are used once the row has been laid out. On the first bind they are
        // still 0, and the host-supplied mTeethWidth and mDoctorWidth are subtracted instead.
        // Example: mWidth 1000, teeth 200 and doctor 150 leave 650 px for the image. A row without
        // teeth subtracts only the doctor width.
        if (!holder.teethView.getTeeth().equals("")) {
            if (holder.teethView.getMeasuredWidth() != 0) {
                imageShowWidth = imageShowWidth - holder.teethView.getMeasuredWidth();
            } else {
                imageShowWidth = imageShowWidth - mTeethWidth;
            }
        }
        if (holder.linLayout_Doctor.getMeasuredWidth() != 0) {
            imageShowWidth = imageShowWidth - holder.linLayout_Doctor.getMeasuredWidth();
        } else {
            imageShowWidth = imageShowWidth - mDoctorWidth;
        }

        // For pictures (8000) saved as S or C, the first comma value of TxSelectNames is read.
        // startTreatControl treats it as the saved orientation, 0 landscape and 1 portrait. An
        // empty value counts as 1. A non-numeric value makes Integer.valueOf throw, and getView
        // catches that.
        String[] splitString = tmpTreat.getTxSelectNames().split(",");
        int lineCount = 1;
        if (kindNo.equals("8000") && (tmpTreat.getMobileYN().equals("S") || tmpTreat.getMobileYN().equals("C")) ) {
            lineCount = Integer.valueOf(splitString[0].equals("") ? "1" : splitString[0]);
        }
        // Width and Height must be numeric strings. A stored width of 0 is replaced by
        // mHorizentalWidth for orientation 0, and by mWidth otherwise. The height is not replaced,
        // so a 0 height gives a 0-high image.
        int originHeight = Integer.valueOf(tmpTreat.getHeight());
        int originWidth = Integer.valueOf(tmpTreat.getWidth());
        if (originWidth == 0) {
            if (lineCount == 0)
                originWidth = mHorizentalWidth;
            else
                originWidth = mWidth;
        }
        // The original height is scaled to the available width. Example: a 800x600 original with
        // 400 px free. If getRate gives 400/800 = 0.5, the height becomes 300.
        int height = (int) (originHeight * ConvertUtilClass.getRate(originWidth, imageShowWidth));

        // Each image kind has its own shrink factor from AppCommonClass. Any other kind with an
        // ImageFtpName uses the tablet factor. A row matching none of these returns here, before
        // any sizing or request, so its ImageView keeps the size it had from an earlier bind.
        float rate;
        if (kindNo.equals("8000")) {
            rate = appCommonClass.ratePic;
        } else if (kindNo.equals("0830")) {
            rate = appCommonClass.rateTreatPlan;
        } else if (kindNo.equals("8900")) {
            rate = appCommonClass.rateXray;
        } else if (kindNo.equals("4000") || !tmpTreat.getImageFtpName().equals("")) {
            rate = appCommonClass.rateTablet;
        } else {
            return;
        }

        // The same rate scales both sides, so the proportions stay. Example: 400x300 at a rate of
        // 0.8 becomes 320x240. The minimum height is set too, so the placeholder occupies the
        // final space before the picture arrives.
        int compHeight = (int) (height * rate);
        int compWidth = (int) (imageShowWidth * rate);
        holder.imgView_Contents.setMinimumHeight(compHeight);
        holder.imgView_Contents.getLayoutParams().width = compWidth;
        holder.imgView_Contents.getLayoutParams().height = compHeight;

        MultipartParams params = new MultipartParams();
        // Treatment plans are fetched with Q7. When EtcMemos has exactly three '/'-separated
        // parts, the second and third are sent as pageseq and detailseq. Otherwise the ImageKey
        // names the image. The multipart params feed the FTP-mode downloader and the URL query
        // feeds the HTTP mode, so both must carry the same values.
        if (kindNo.equals("0830")) {
            String[] etcMemos = tmpTreat.getEtcMemos().split("/");
            params.addMultipartContent("request", "TxChartView");
            params.addMultipartContent("requesttype", "binary");
            params.addMultipartContent("tag", "Q7");
            params.addMultipartContent("patientid", patientManager.getPatientid());
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("masterkey", tmpTreat.getMasterKey());
            if (etcMemos.length == 3) {
                params.addMultipartContent("pageseq", etcMemos[1]);
                params.addMultipartContent("detailseq", etcMemos[2]);
                url = realURL + "?request=TxChartView&requesttype=binary&tag=Q7&patientid=" + patientManager.getPatientid()
                        + "&userid=" + appCommonClass.currentDoctorID + "&masterkey=" + tmpTreat.getMasterKey() + "&pageseq=" + etcMemos[1] + "&detailseq=" + etcMemos[2];
            } else {
                params.addMultipartContent("imagekey", tmpTreat.getImageKey());
                url = realURL + "?request=TxChartView&requesttype=binary&tag=Q7&patientid=" + patientManager.getPatientid()
                        + "&userid=" + appCommonClass.currentDoctorID + "&masterkey=" + tmpTreat.getMasterKey() + "&imagekey=" + tmpTreat.getImageKey();
            }

            // useFTPImageDownload picks the transport. The downloader posts the params itself.
            // ImageDownTask loads the URL over HTTP and measures the image first only when
            // originWidth or originHeight is 0.
            if (appCommonClass.useFTPImageDownload == true) {
                downloader.download(tmpTreat, realURL, holder.imgView_Contents, params, compWidth);
            } else {
                new ImageDownTask(url, holder.imgView_Contents, compWidth, originWidth, originHeight).execute();
            }
            // Returning here keeps plan rows out of the Q2 request below and off the " Mobile"
            // suffix.
            return;
        }

        params.addMultipartContent("request", "TxChartView");
        params.addMultipartContent("requesttype", "binary");
        params.addMultipartContent("tag", "Q2");
        params.addMultipartContent("masterkey", tmpTreat.getMasterKey());
        params.addMultipartContent("mobileyn", tmpTreat.getMobileYN());
        params.addMultipartContent("kind", kindNo);

        // PC에서 만든 이미지와 X-ray는 서버가 만들어 준다
        boolean byServer = tmpTreat.getMobileYN().equals("P") || kindNo.equals("8900");

        // Images built by the server are requested with Q2. Other images come from their thumbnail
        // file: by FTP through the Context-taking overload, or by HTTP under
        // ImageData/Scan/yyyy/MM/dd/. For HTTP, the folder is cut from the first eight characters
        // of ThumbnailFtpName, so that name must start with yyyyMMdd.
        if (appCommonClass.useFTPImageDownload == true) {
            if (byServer) {
                downloader.download(tmpTreat, realURL, holder.imgView_Contents, params, compWidth);
            } else {
                downloader.download(mContext, tmpTreat.getMasterKey(), tmpTreat.getThumbnailFtpName(), holder.imgView_Contents, params, compWidth, false, patientManager);
            }
        } else {
            if (byServer) {
                url = realURL + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + tmpTreat.getMasterKey() + "&mobileyn=" + tmpTreat.getMobileYN() + "&kind=" + kindNo;
            } else {
                String uFtpName = tmpTreat.getThumbnailFtpName();
                url = appCommonClass.getRealURL("ImageData/Scan/" + uFtpName.substring(0, 4) + "/" + uFtpName.substring(4, 6) + "/" + uFtpName.substring(6, 8) + "/" + uFtpName);
            }
            new ImageDownTask(url, holder.imgView_Contents, compWidth, originWidth, originHeight).execute();
        }

        // C-saved rows other than x-rays get " Mobile" appended to the kind label. getView resets
        // the label from KindName on every bind before calling here, so the suffix never doubles
        // on a recycled view.
        if (!kindNo.equals("8900") && tmpTreat.getMobileYN().equals("C")) {
            holder.txtView_KindName.setText(holder.txtView_KindName.getText() + " Mobile");
        }
    }

    /**
     * OrdNo must parse as an integer. The numeric comparison puts 2 before 10, where a string
     * comparison would put "10" first.
     */
    public class OrdNoComparator implements Comparator<Treat> {
        // OrdNo 숫자 오름차순 정렬
        @Override
        public int compare(Treat lhs, Treat rhs) {
            return Integer.valueOf(lhs.getOrdNo()).compareTo(Integer.valueOf(rhs.getOrdNo()));
        }
    }

    /**
     * The Collator uses the default locale's ordering for LastShow strings. It is static, so every
     * instance shares one comparator and one collator.
     */
    private static final Comparator<Treat> mComparatorLastShow = new Comparator<Treat>() {
        private final Collator collator = Collator.getInstance();
        // LastShow 값 기준 정렬
        @Override
        public int compare(Treat object1, Treat object2) {
            return collator.compare(object1.getLastShow(), object2.getLastShow());
        }
    };

    public class DateComparator implements Comparator<Date> {
        // 날짜 오름차순 정렬
        @Override
        public int compare(Date lhs, Date rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * skip() keeps going until n bytes are skipped or the data ends. When the wrapped stream skips
     * 0, one byte is read to tell a stall from the end. Example: skip(100) where in.skip returns
     * 60 and then 0 reads one byte, reaching 61, and loops on. It wraps the network stream that
     * getUrlImageSize hands to BitmapFactory.decodeStream.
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
     * The list position of the selected row, or -1 when none has been chosen. setTreatList with -1
     * scrolls to the last row. After an update or reload, this value is passed back so the list
     * returns to the same place.
     */
    public int iTreatCurrentPosition = -1;

    // 선택된 행 배경 변경
    private void SetTreatRowColor(View selectedView) {
        // 보이는 모든 행의 배경을 다시 설정한다
        for (int i = 0; i < lstView_TreatList.getChildCount(); i++)
            SetTreatRowColorAt(lstView_TreatList.getChildAt(i));

        // The given view is painted again after the loop. getView calls this for a view that may
        // not yet be a child of the ListView, and the loop would miss it. It repaints every
        // visible row so that an earlier selection loses its highlight.
        SetTreatRowColorAt(selectedView);
    }

    // 한 행의 배경 색상 설정
    private void SetTreatRowColorAt(View atRow) {
        // The holder is read from the tag, so every child of the list must be a row built by
        // TreatListRow.getView.
        TreatViewHolder holder = (TreatViewHolder) atRow.getTag();
        Treat tmpTreat = holder.getTreat();

        // 배경을 지운다
        atRow.setBackgroundDrawable(null);
        // The order sets the priority: each later step replaces the background set before it. A
        // LastShow "Y" row is pink, a plan row with DetailKey "Y" turns grey instead, and the
        // selected row, matched by MasterKey and position, gets the selection drawable over
        // either.
        atRow.setBackgroundColor(Color.TRANSPARENT);

        if (tmpTreat.getLastShow().equals("Y"))
            atRow.setBackgroundColor(Color.parseColor("#FFFFF0F5"));

        if (tmpTreat.getKindNo().equals("0810") || tmpTreat.getKindNo().equals("0820") || tmpTreat.getKindNo().equals("0830")) {
            if (tmpTreat.getDetailKey().equals("Y"))
                atRow.setBackgroundColor(Color.LTGRAY);
        }

        if (selectedTreat != null && tmpTreat.getMasterKey().equals(selectedTreat.getMasterKey()) && holder.position == iTreatCurrentPosition)
            atRow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
    }

    /**
     * The row that edit, delete and the doctor/assist change buttons act on. null hides that
     * button bar through checkTreatRowSelected. It is set by a row click and cleared by a second
     * click, a reload, a patient change or a successful update.
     */
    Treat selectedTreat;

    /**
     * Kind code to colour: htKindColor colours the kind label and htListColor the content text.
     * settingColor builds both, and getView reads them with the grouped keys.
     */
    Hashtable<String, Integer> htKindColor, htListColor;

    /**
     * The doctor sent with new entries and shown on the header button. setTreatDoctor also writes
     * it to the app-wide current doctor. didSelectedTreatDoctor changes only this view's copy.
     */
    private TreatDoctor mTreatDoctor;
    /**
     * The assistant sent with new entries, through getAssistId, while the assist feature is on. It
     * is an empty Assist until didSelectedAssist picks one.
     */
    private Assist mAssist;
    private ArrayList<Assist> mAssistList;
    /**
     * Per-doctor confirm-alert switches set by the host. treatPatient_OnClickListener reads them
     * to decide whether starting a registered patient needs a confirm dialog.
     */
    private ArrayList<TreatConfirmAlertMessage> mTreatConfirmAlertList;
    /**
     * Today's visits from the last WaitPatient Q4 reply. They feed the patient strip and
     * getExistsVisitPatient.
     */
    private ArrayList<WaitPatient> mTreatPatientList;

    private Context mContext;
    private AppCommonClass appCommonClass;
    private TxSetting mTxSetting;
    private LayoutInflater inflater;
    private View viewChartView;
    private TreatListRow treatListRow;
    /**
     * The one popover this view holds. showPopover replaces the reference, and dialogDismiss
     * closes whichever popover is held, then clears it.
     */
    private QuickAction qa;
    /**
     * Display switches set by the host. getView and getFilterTreatList read them, so a change
     * shows only after the next setTreatList.
     */
    public boolean isViewPrice = false, isViewDetail=false, isViewOrdNo = false, isViewXray=false, isViewLock=false;

    /**
     * false while the chart switch is being touched; true again after a popover closes. The
     * important-treatment popup is offered only while it is true.
     */
    boolean isShowImportPopUp = true;
    // 중요 진료 팝업을 이미 보여준 환자
    private String mImportPopPatientId = "";

    // 치아/검색어 상세 필터
    private String mSearchTeeth = "", mSearchText = "";

    ImageView imgView_PatientPicture;
    TextView txtview_PatientPictureText;
    private TextView txtView_PatientInfo;
    private Button btn_TreatDoctor, btn_Caution, btn_MedicalAlert, btn_PostIt, btn_ConsentForm, btn_ReceiptChart;
    // 방금 저장한 수납 차트 : 이어서 받는 싸인과 메모가 이 수납 차트에 붙는다
    private String mReceiptChartID = "";
    Button btn_Assist;
    private LinearLayout linLayout_TreatPatients, linLayout_InsertMenu;
    LinearLayout linLayout_EtcOperation;
    private Button btn_TreatEdit, btn_TreatDelete, btn_TreatDoctorChange, btn_TreatAssistChange;

    /**
     * The newest consent form found by setConsentFormState, and whether one exists.
     * consentForm_OnClickListener passes both so the form screen opens that form. Both are reset
     * before each check.
     */
    private ConsentForm mCurrentPatientConsentForm;
    private boolean mBolSignedConsentFrom;

    public TxSetting getTxSetting() {
        return mTxSetting;
    }

    /**
     * settingDataList holds every chart setting: TxSetting is built from it and the visit sort
     * kind is read from it. filterDataList holds the chart kinds that drive both the insert menu
     * and the row filter.
     */
    private ArrayList<SettingData> settingDataList, filterDataList;

    public void setSettingDataList(ArrayList<SettingData> settingDataList) {
        this.settingDataList = settingDataList;
    }

    public void setFilterDataList(ArrayList<SettingData> filterDataList) {
        this.filterDataList = filterDataList;
    }

    /**
     * Unlike didSelectedTreatDoctor, this also changes the app-wide current doctor id and name.
     * Many requests send that id as userid.
     */
    public void setTreatDoctor(TreatDoctor treatDoctor) {
        mTreatDoctor = treatDoctor;
        appCommonClass.currentDoctorID = mTreatDoctor.getCode();
        appCommonClass.currentDoctorName = mTreatDoctor.getCodeName();
        btn_TreatDoctor.setText(mTreatDoctor.getCodeName());
    }

    /**
     * Must run after setSettingDataList. The visibility and colour flags read by setTxSetVisible,
     * getView and startTreatControl all come from this.
     */
    public void setTxSetting() {
        mTxSetting.setTxSetting(settingDataList);
    }

    /**
     * Shows the header parts that the chart settings switch: the assist button (E/012) and the
     * caution button with its title (T/003).
     */
    public void setTxSetVisible() {
        // The caution button keeps its previous title when the setting's title is null or empty.
        // setAlertButtons then recolours both alert buttons for the current patient.
        btn_Assist.setVisibility(mTxSetting.isVisibleAssist() ? View.VISIBLE : View.GONE);

        if (mTxSetting.isUseCautionAlert()) {
            btn_Caution.setVisibility(View.VISIBLE);
            if (mTxSetting.getcautionTitle() != null && !mTxSetting.getcautionTitle().equals(""))
                btn_Caution.setText(mTxSetting.getcautionTitle());
        } else {
            btn_Caution.setVisibility(View.GONE);
        }
        setAlertButtons();
    }

    // 대기환자 플래그를 서버에 전송한다.
    public void didFlagsCheck(String flag, String userid, String visitid, String patientid, String doctorid) {
        // Posts the wait-patient flag (F1) for the given visit. The reply matters only on failure,
        // when didFlagsCheck(InputStream) shows the server's message. An exception while building
        // the request is logged and nothing is sent.
        String realURL = "";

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

            // On API 11 and up, execute runs AsyncTasks one at a time, so the request goes to the
            // thread pool and does not wait behind other tasks. Older versions run plain execute
            // in parallel anyway.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_DIDFLAG, realURL, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_DIDFLAG, realURL, params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The patient shown, or null for none. Many actions check it first and return when it is null.
     * setPatientManager replaces it and resets the per-patient filters.
     */
    PatientManager patientManager;

    /**
     * Both tables are rebuilt from scratch. A colour of -1 means the default and is stored as
     * black. When two settings share a code, the later one wins. Example: code 8000 with kind
     * colour -1 and list colour red puts BLACK and red for 8000.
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

    // 잠김글은 잠금 권한이 있어야 내용을 보고 고치고 지운다
    private boolean isLocked(Treat treat) {
        // A row counts as locked only when Lock is "Y" and the user's authorLock is not "Y". Users
        // with the lock authority see, edit and delete locked rows like any other row.
        return treat.getLock().equals("Y") && !appCommonClass.authorLock.equals("Y");
    }

    private void showWarning(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("경고");
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * All JSON requests except the flag and list calls go through here. The reply comes back
     * through HttpThread's switch on requestCode, on the UI thread.
     */
    private void postRequest(int requestCode, MultipartParams params) {
        String realURL = appCommonClass.getRealURL("RequestPage.aspx");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
            new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestCode, realURL, params);
        } else {
            new HttpThread().execute(requestCode, realURL, params);
        }
    }

    /**
     * Requests every row of the patient (TxChartView Q9). The position travels as params[3], so
     * the reply scrolls back there. With no patient nothing is sent and the list stays empty.
     */
    private void setTreatListRefresh(final int position) {
        if (patientManager == null) return;

        MultipartParams params = new MultipartParams();
        try {
            // 진료 Chart Table Data 호출
            params.addMultipartContent("request", "TxChartView");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q9");
            params.addMultipartContent("patientid", patientManager.getPatientid());
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);

            String realURL = appCommonClass.getRealURL("RequestPage.aspx");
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

    private void didFlagsCheck(InputStream result) {
        try {
            // An unreadable or unparsable reply is only logged. A "Result" of false shows the
            // server's "Message" in a warning dialog, and success shows nothing.
            String returnValue = ConvertUtilClass.getString(result);

            if (returnValue == "") return;

            JSONObject jResult = new JSONObject(returnValue);
            if (jResult.getBoolean("Result") == false) {
                showWarning(jResult.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's top-level keys are dates (yyyy-MM-dd), each holding that date's rows. Lock,
     * ESignYN, ScanPreView and TreatImportPop are read when the row has them.
     */
    private void setTreatListRefresh(int position, InputStream result) {
        ArrayList<Treat> tmplstTreat = new ArrayList<Treat>();

        // The patient may have been cleared while the request ran. In that case the reply is
        // dropped and the list stays empty.
        if (patientManager == null) return;

        try {
            String returnValue = ConvertUtilClass.getString(result);

            if (returnValue == "") return;

            JSONObject jResult = new JSONObject(returnValue);

            // Date keys are parsed and sorted ascending, then formatted back with the same pattern
            // to find each date's array, so rows come out oldest date first. A key that fails to
            // parse ends parsing before any row is read. A missing field in a row stops parsing
            // there, keeping the rows read so far.
            DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
            mDateList = new ArrayList<Date>();

            // 날짜 키 목록
            Iterator<String> lstKeys = jResult.keys();
            while (lstKeys.hasNext()) {
                mDateList.add(dtFormat.parse(lstKeys.next()));
            }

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
                    // Tabs in the doctor field become line breaks, so several names stack in the
                    // doctor column.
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
                    // These four fields are optional in the reply. When one is absent, the Treat
                    // keeps whatever value it was created with.
                    if (jData.has("Lock"))
                        data.setLock(jData.getString("Lock"));
                    if (jData.has("ESignYN"))
                        data.setESignYN(jData.getString("ESignYN"));
                    if (jData.has("ScanPreView"))
                        data.setScanPreView(jData.getString("ScanPreView"));
                    if (jData.has("TreatImportPop"))
                        data.setTreatImportPop(jData.getString("TreatImportPop"));

                    // 첫 줄을 짧은 이름으로 사용
                    String[] outVal = data.getMedicalName().split("\r\n");
                    // MedicalShortName is the first line of MedicalName. Insurance and fee rows
                    // show it while the detail view is off, and the fee editor receives it as the
                    // item name.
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

        // The adapter is rebuilt even after a failed parse, so a bad reply shows the rows read so
        // far, possibly none. A position of -1 scrolls to the last row, which holds the newest
        // date or the LastShow rows.
        mTreatList = tmplstTreat;
        cTreatList = getFilterTreatList(filterDataList);
        treatListRow = new TreatListRow(mContext, R.layout.tx_treatlistrow, cTreatList);
        lstView_TreatList.setAdapter(treatListRow);

        if (position == -1) {
            lstView_TreatList.setSelectionFromTop((cTreatList.size() - 1), 0);
        } else {
            lstView_TreatList.setSelectionFromTop(position, 0);
        }

        // Runs after every server reload. showTreatImportPop itself makes sure the popup appears
        // at most once per patient.
        showTreatImportPop();
    }

    /**
     * Offers the rows flagged TreatImportPop "Y" once per patient, when the setting E/032 is on.
     */
    private void showTreatImportPop() {
        // The popup is skipped while the chart switch is held (isShowImportPopUp false), when
        // setting E/032 is off, or when it was already offered for this patient.
        if (!isShowImportPopUp || !mTxSetting.isUseTreatImportPop() || mImportPopPatientId.equals(patientManager.getPatientid()))
            return;

        ArrayList<Treat> importList = new ArrayList<Treat>();
        for (Treat aTreat : mTreatList) {
            if (aTreat.getTreatImportPop().equals("Y"))
                importList.add(aTreat);
        }

        // The patient is marked before the empty check. A patient with no flagged rows is
        // therefore not scanned again until setPatientManager resets the mark for a new patient.
        mImportPopPatientId = patientManager.getPatientid();
        if (importList.size() == 0) return;

        // The popup gets this view's width fields so it can size row images the same way
        // setTreatImage does.
        TreatImportPopList treatImportPopList = new TreatImportPopList(mContext, null, importList, mTxSetting, patientManager, htListColor, htKindColor);
        treatImportPopList.mWidth = mWidth;
        treatImportPopList.mDoctorWidth = mDoctorWidth;
        treatImportPopList.mTeethWidth = mTeethWidth;
        treatImportPopList.mHorizentalWidth = mHorizentalWidth;
        showPopover(lstView_TreatList, treatImportPopList);
    }

    private ArrayList<Date> mDateList;
    private ArrayList<Treat> mTreatList, cTreatList;
    private ListView lstView_TreatList;

    /**
     * Set by the host. setTreatImage uses mWidth as the row width, and mTeethWidth and
     * mDoctorWidth until the row's columns have been measured. mHorizentalWidth is used for
     * orientation-0 pictures stored with width 0.
     */
    public int mWidth, mTeethWidth, mDoctorWidth, mHorizentalWidth;

    /**
     * Inflates tx_chartview into this layout and wires the header. There is no patient yet, so
     * setPatientInfo shows the empty header, and setTxSetVisible works from the settings TxSetting
     * has before setTxSetting is called.
     */
    public TxChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();

        mTxSetting = new TxSetting(mContext);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewChartView = inflater.inflate(R.layout.tx_chartview, this, false);
        addView(viewChartView);

        mTreatDoctor = new TreatDoctor();
        mAssist = new Assist();
        mAssistList = new ArrayList<Assist>();
        mTreatPatientList = new ArrayList<WaitPatient>();
        settingDataList = new ArrayList<SettingData>();
        filterDataList = new ArrayList<SettingData>();

        mDateList = new ArrayList<Date>();

        imgView_PatientPicture = (ImageView) findViewById(R.id.ImageView_PatientPicture);
        txtview_PatientPictureText = (TextView) findViewById(R.id.TextView_PatientPictureText);
        txtView_PatientInfo = (TextView) findViewById(R.id.TextView_PatientInfo);
        btn_TreatDoctor = (Button) findViewById(R.id.Button_TreatDoctor);
        btn_Assist = (Button) findViewById(R.id.Button_Assist);
        btn_Caution = (Button) findViewById(R.id.Button_Caution);
        btn_MedicalAlert = (Button) findViewById(R.id.Button_MedicalAlert);
        btn_PostIt = (Button) findViewById(R.id.Button_PostIt);
        btn_ConsentForm = (Button) findViewById(R.id.Button_ConsentForm);
        btn_ReceiptChart = (Button) findViewById(R.id.Button_ReceiptChart);
        linLayout_TreatPatients = (LinearLayout) findViewById(R.id.LinearLayout_TreatPatients);
        linLayout_InsertMenu = (LinearLayout) findViewById(R.id.LinearLayout_InsertMenu);
        lstView_TreatList = (ListView) findViewById(R.id.ListView_TreatList);
        linLayout_EtcOperation = (LinearLayout) findViewById(R.id.LinearLayout_EtcOperation);
        btn_TreatEdit = (Button) findViewById(R.id.Button_TreatEdit);
        btn_TreatDelete = (Button) findViewById(R.id.Button_TreatDelete);
        btn_TreatDoctorChange = (Button) findViewById(R.id.Button_TreatDoctorChange);
        btn_TreatAssistChange = (Button) findViewById(R.id.Button_TreatAssistChange);

        // 사진 영역을 누르면 카메라로 환자 사진을 새로 찍는다
        imgView_PatientPicture.setOnClickListener(patientPicture_OnClickListener);
        txtview_PatientPictureText.setOnClickListener(patientPicture_OnClickListener);
        btn_TreatDoctor.setOnClickListener(headerPopover_OnClickListener);
        btn_Assist.setOnClickListener(headerPopover_OnClickListener);
        btn_Caution.setOnClickListener(headerPopover_OnClickListener);
        btn_MedicalAlert.setOnClickListener(headerPopover_OnClickListener);
        btn_PostIt.setOnClickListener(headerPopover_OnClickListener);
        btn_ConsentForm.setOnClickListener(consentForm_OnClickListener);
        btn_ReceiptChart.setOnClickListener(headerPopover_OnClickListener);
        btn_TreatEdit.setOnClickListener(treatEdit_OnClickListener);
        btn_TreatDelete.setOnClickListener(treatDelete_OnClickListener);
        btn_TreatDoctorChange.setOnClickListener(headerPopover_OnClickListener);
        btn_TreatAssistChange.setOnClickListener(headerPopover_OnClickListener);

        setTxSetVisible();
        setPatientInfo();
    }

    /**
     * A click on the selected row, with the same MasterKey and position, clears the selection. Any
     * other row becomes the selection. The position is reported to TxMainView in both cases, so
     * iTreatCurrentPosition keeps the scroll place even after deselecting.
     */
    private View.OnClickListener treat_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TreatViewHolder tmpViewHolder = (TreatViewHolder) v.getTag();
            // 이미 선택된 행(마스터키와 position이 같음)을 다시 누르면 선택 해제
            if (selectedTreat != null && tmpViewHolder.getTreat().getMasterKey().equals(selectedTreat.getMasterKey()) && tmpViewHolder.position == iTreatCurrentPosition) {
                didSelectedPosition(tmpViewHolder.position);
                selectedTreat = null;
                tmpViewHolder.btn_AudioPlay.setVisibility(View.GONE);
            } else {
                didSelectedPosition(tmpViewHolder.position);
                selectedTreat = tmpViewHolder.getTreat();

                if (tmpViewHolder.getTreat().getKindNo().equals("0900"))
                    tmpViewHolder.btn_AudioPlay.setVisibility(View.VISIBLE);
            }

            // Repaints every visible row, so the previous selection loses its highlight. The edit
            // bar then follows selectedTreat.
            SetTreatRowColor(v);
            checkTreatRowSelected();
        }
    };

    private View.OnClickListener xray_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the image viewer at the row's treatment date through TxMainView with request
            // code 1. Without a patient the button does nothing.
            if (patientManager != null) {
                TreatViewHolder tmpViewHolder = (TreatViewHolder) v.getTag();
                ((TxMainView) mContext).startActivityForResult(getImageViewerIntent(tmpViewHolder.getTreat().getMDate()), 1);
            }
        }
    };

    private View.OnClickListener audioPlay_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The playback state is the app-wide recorder's. When anything is playing, this click
            // stops it, even if it was started from another row. Otherwise the file is loaded in
            // FtpThread and play starts once loading succeeds. The icon switches to stop at once,
            // before that.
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

    /**
     * Starts the device camera for a new patient photo, written to Picture_Temp.jpg where
     * TxMainView reads it back for request 990 (same folder rule as there). The file is handed to
     * the camera through the app's FileProvider.
     */
    private View.OnClickListener patientPicture_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The folder choice must match where TxMainView reads Picture_Temp.jpg back for
            // request 990. getUriForFile needs a FileProvider declared under the package name plus
            // ".fileprovider" whose paths cover this folder, or it throws.
            if (patientManager == null) return;

            File tempFile;
            if (AppCommonClass.isSDCardMounted())
                tempFile = new File(mContext.getExternalFilesDir(null), "Picture_Temp.jpg");
            else
                tempFile = new File(mContext.getFilesDir(), "Picture_Temp.jpg");

            Uri photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", tempFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The write grant lets the camera app write the photo through the content URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ((TxMainView) mContext).startActivityForResult(cameraIntent, REQUEST_CODE_PATIENT_PICTURE);
        }
    };

    /**
     * Keeps the new popover in qa so dialogDismiss can close it. Opening another replaces the
     * reference.
     */
    private void showPopover(View anchor, View actionView) {
        qa = new QuickAction(anchor);
        qa.setActionView(actionView);
        qa.show();
    }

    /**
     * Header and row-bar popovers. They are built with the TxMainView context, which implements
     * their callbacks and hands them on to this view.
     */
    private View.OnClickListener headerPopover_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The doctor and assist popovers work without a patient. Every other header or row-bar
            // button below needs one and does nothing otherwise.
            if (v == btn_TreatDoctor) {
                showPopover(v, new TreatDoctorList(mContext, null, mTreatDoctor));
                return;
            }
            if (v == btn_Assist) {
                showPopover(v, new AssistList(mContext, null, mTreatDoctor, mAssistList));
                return;
            }

            if (patientManager == null) return;

            if (v == btn_Caution) {
                showPopover(v, new CautionView(mContext, null, patientManager));
            } else if (v == btn_MedicalAlert) {
                showPopover(v, new MedicalAlertView(mContext, null, patientManager));
            } else if (v == btn_PostIt) {
                showPopover(v, new PostItView(mContext, null, patientManager.getPatientid()));
            } else if (v == btn_ReceiptChart) {
                showPopover(v, new ReceiptChartAdd(mContext, null, ""));
            } else if (selectedTreat != null && v == btn_TreatDoctorChange) {
                TreatDoctor rowDoctor = new TreatDoctor();
                rowDoctor.setCode(selectedTreat.getDoctorNo());
                rowDoctor.setCodeName(selectedTreat.getDoctor());
                showPopover(v, new TreatDoctorList(mContext, null, rowDoctor, selectedTreat.getMasterKey()));
            } else if (selectedTreat != null && v == btn_TreatAssistChange) {
                // The row assist change starts from an empty assistant list with the row's
                // MasterKey. didChangedAssist then sends the chosen codes for selectedTreat.
                showPopover(v, new AssistList(mContext, null, mTreatDoctor, new ArrayList<Assist>(), selectedTreat.getMasterKey()));
            }
        }
    };

    // 정보동의서 : RxPatientView 와 같은 값으로 ConsentFormControl 을 연다
    private View.OnClickListener consentForm_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // KindCode is first put with the default consent kind. When a form was found, putting
            // the same key again replaces it with that form's kind. Without a form, the date,
            // sequence, name and file extras are empty strings.
            if (patientManager != null) {
                Intent intent = new Intent(mContext, ConsentFormControl.class);
                intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
                intent.putExtra("AssistId", getAssistId());
                intent.putExtra("PatientId", patientManager.getPatientid());
                intent.putExtra("ChartId", patientManager.getChartid());
                intent.putExtra("PatientName", patientManager.getName());
                intent.putExtra("KindCode", AppCommonClass.kConsentFormKindCode_001);
                intent.putExtra("BolSignedConsentFrom", mBolSignedConsentFrom);

                if (mCurrentPatientConsentForm == null) {
                    intent.putExtra("ConSentDate", "");
                    intent.putExtra("Seq", "");
                    intent.putExtra("CodeName", "");
                    intent.putExtra("FileName", "");
                } else {
                    intent.putExtra("KindCode", mCurrentPatientConsentForm.getKindCode());
                    intent.putExtra("ConSentDate", mCurrentPatientConsentForm.getConsentDate());
                    intent.putExtra("Seq", mCurrentPatientConsentForm.getSeq());
                    intent.putExtra("CodeName", mCurrentPatientConsentForm.getCodeName());
                    intent.putExtra("FileName", mCurrentPatientConsentForm.getFileName());
                }

                ((TxMainView) mContext).startActivity(intent);
            }
        }
    };

    private View.OnClickListener treatEdit_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order: no selection or no patient does nothing silently, then a
            // missing update authority warns, then a locked row warns. Only then is the row's
            // screen opened in update mode.
            if (selectedTreat == null || patientManager == null) return;

            if (appCommonClass.authorUpdate.equals("N")) {
                showWarning("수정권한이 없습니다.");
                return;
            }

            if (isLocked(selectedTreat)) {
                showWarning("잠김글 입니다.");
                return;
            }

            startTreatControl(selectedTreat.getKindNo(), selectedTreat.getKindName(), selectedTreat);
        }
    };

    private View.OnClickListener treatDelete_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedTreat == null || patientManager == null) return;

            // Delete authority "N" blocks deletion, and so does a locked row, each with a warning.
            // Otherwise a confirm dialog names the row's date and kind.
            if (appCommonClass.authorDelete.equals("N")) {
                showWarning("삭제권한이 없습니다.");
                return;
            }

            if (isLocked(selectedTreat)) {
                showWarning("잠김글 입니다.");
                return;
            }

            // The row is captured in a final local, so the dialog deletes the row that was chosen
            // when it opened, even if the selection changes while it is shown.
            final Treat deleteTreat = selectedTreat;
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("삭제 확인");
            alert.setMessage(deleteTreat.getMDate() + " " + deleteTreat.getKindName() + " 내역을 삭제 하시겠습니까?");
            alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteTreat(deleteTreat);
                }
            });
            alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }
    };

    /**
     * Deletes a chart entry by its kind: consent forms through RxConsentFormList D2, root canal
     * records through TxRootPipe D2, every other kind through TxChartView D1.
     */
    private void deleteTreat(Treat treat) {
        // The kinds send different keys. Consent forms carry the doctor but no patient, root canal
        // records carry the date, and the rest carry the kind. Every reply goes to
        // updateTreatResult, which reloads the list on success.
        MultipartParams params = new MultipartParams();
        try {
            if (treat.getKindNo().equals(AppCommonClass.kMenuKindCode_ConsentForm)) {
                params.addMultipartContent("request", "RxConsentFormList");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "D2");
                params.addMultipartContent("masterkey", treat.getMasterKey());
                params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctor.getCode());
            } else if (treat.getKindNo().equals(AppCommonClass.kMenuKindCode_RootPipe)) {
                params.addMultipartContent("request", "TxRootPipe");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "D2");
                params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                params.addMultipartContent("patientid", patientManager.getPatientid());
                params.addMultipartContent("mdate", treat.getMDate());
                params.addMultipartContent("masterkey", treat.getMasterKey());
            } else {
                params.addMultipartContent("request", "TxChartView");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "D1");
                params.addMultipartContent("patientid", patientManager.getPatientid());
                params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctor.getCode());
                params.addMultipartContent("masterkey", treat.getMasterKey());
                params.addMultipartContent("kind", treat.getKindNo());
            }
            postRequest(REQUEST_CODE_DATA_DELETE_TREAT, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 선택된 진료 내역의 진료의/보조/중요팝업 값을 바꾼다 (TxChartView UD, UA, UP)
    private void updateTreat(String tag, String masterKey, String key, String value) {
        // key and value carry the one changed field. Examples: ("doctorid", code) with tag UD,
        // ("assistid", codes) with UA, and ("treatimportpop", "N") with UP.
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxChartView");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", tag);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("masterkey", masterKey);
            params.addMultipartContent(key, value);
            postRequest(REQUEST_CODE_DATA_UPDATE_TREAT, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 삭제/변경 결과 : 성공하면 목록을 다시 불러온다
    private void updateTreatResult(InputStream result) {
        try {
            String returnValue = ConvertUtilClass.getString(result);

            if (returnValue == "") return;

            JSONObject jResult = new JSONObject(returnValue);
            // On success the selection is cleared, the button bar hidden and the list refetched
            // from the server at the remembered position. On failure the selection stays and the
            // server message is shown.
            if (jResult.getBoolean("Result") == true) {
                selectedTreat = null;
                checkTreatRowSelected();
                setTreatList(true, iTreatCurrentPosition);
            } else {
                showWarning(jResult.getString("Message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty while the assist feature is off, so a previously picked assistant is never sent with
     * new entries.
     */
    private String getAssistId() {
        return mTxSetting.isVisibleAssist() ? mAssist.getCode() : "";
    }

    /**
     * Builds the image viewer intent for the current patient and doctors at the given date; "" is
     * passed for a new x-ray. The assist name follows the same feature switch as getAssistId.
     */
    private Intent getImageViewerIntent(String imageDate) {
        Intent intent = new Intent(mContext, ImageViewer.class);
        intent.putExtra("patientid", patientManager.getPatientid());
        intent.putExtra("ChartId", patientManager.getChartid());
        intent.putExtra("PatientName", patientManager.getName());
        intent.putExtra("doctorid", appCommonClass.currentDoctorID);
        intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
        intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
        intent.putExtra("ImageDate", imageDate);
        intent.putExtra("AssistId", getAssistId());
        intent.putExtra("AssistName", mTxSetting.isVisibleAssist() ? mAssist.getCodeName() : "");
        return intent;
    }

    /**
     * Samsung devices below Android 11 (R) use the S Pen screens for new entries and for the fee
     * editor.
     */
    private boolean isSamsungSPen() {
        return Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Opens the screen of a chart kind. treat == null: a new entry from the insert menu;
     * otherwise the chosen row in the screen's update mode. Results come back to TxMainView
     * (RESULT_OK / 3 reload the list, 2001 reopens the fee tree, 8900 opens the image viewer).
     */
    private void startTreatControl(String kindNo, String kindName, Treat treat) {
        if (patientManager == null) return;

        // Editing follows the row's saved format: an S row opens the S screen below R, whatever
        // the device brand. New entries follow the device through isSamsungSPen. A non-S row
        // therefore opens the normal screen even on a Samsung tablet.
        boolean update = (treat != null);
        // 저장 형식 S(S펜)는 S 화면에서 고친다
        boolean sPenEdit = update ? (treat.getMobileYN().equals("S") && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) : isSamsungSPen();
        Intent intent;

        // The order of the checks matters. 0090 must be tested before the general "00" prefix, and
        // 0800 before the general "08" prefix, or root canal and next-visit entries would open the
        // note or plan screen.
        if (kindNo.equals(AppCommonClass.kMenuKindCode_RootPipe)) {                     // 0090 근관
            intent = new Intent(mContext, RootPipeControl.class);
            intent.putExtra("patientid", patientManager.getPatientid());
            intent.putExtra("ChartId", patientManager.getChartid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            intent.putExtra("TreatDate", update ? treat.getMDate() : "");
        } else if (kindNo.startsWith("00")) {                                            // 0010-0070 노트
            intent = new Intent(mContext, sPenEdit ? SNoteControl.class : NoteControl.class);
            intent.putExtra("KindName", kindName);
            putNoteExtras(intent, kindNo, treat);
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_Next)) {                   // 0800 다음진료
            intent = new Intent(mContext, sPenEdit ? SNextControl.class : NextControl.class);
            putNoteExtras(intent, kindNo, treat);
        } else if (kindNo.startsWith("08")) {                                            // 0810/0830 치료계획
            intent = new Intent(mContext, TxTreatPlanControl.class);
            intent.putExtra("patientid", patientManager.getPatientid());
            intent.putExtra("ChartId", patientManager.getChartid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
            intent.putExtra("ImportantColor", mTxSetting.getImportantColor());
            intent.putExtra("MasterKey", update ? treat.getMasterKey() : null);         // 없으면 첫 계획을 연다
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_Inx) || kindNo.equals(AppCommonClass.kMenuKindCode_Prescription)) {   // 1000 보험청구, 1100 처방
            intent = new Intent(mContext, InxTreeControl.class);
            intent.putExtra("patientid", patientManager.getPatientid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            if (update)
                intent.putExtra("TreatDate", treat.getMDate());
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_Tx)) {                     // 2000 수가
            // New fee entries open the tree. Editing opens the select screen chosen by device
            // alone, and it carries the row's tab, item and real code, which the parser stores in
            // ImageKey, DetailKey and MedicalNo.
            if (!update) {
                intent = new Intent(mContext, TxTreeControl.class);
                intent.putExtra("patientid", patientManager.getPatientid());
                intent.putExtra("ChartId", patientManager.getChartid());
                intent.putExtra("PatientName", patientManager.getName());
                intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
                intent.putExtra("AssistId", getAssistId());
                intent.putExtra("expendoption", mTxSetting.isExpendedViewTree());
            } else {
                // 수가 행 : ImageKey = 탭(txkey), DetailKey = 항목(levelkey), MedicalNo = 실코드, 첫 줄 = 항목명
                intent = new Intent(mContext, isSamsungSPen() ? STxTreeSelect.class : TxTreeSelect.class);
                intent.putExtra("Update", true);
                intent.putExtra("txkey", treat.getImageKey());
                intent.putExtra("txcode", treat.getDetailKey());
                intent.putExtra("txrealcode", treat.getMedicalNo());
                intent.putExtra("txname", treat.getMedicalShortName());
                intent.putExtra("patientid", patientManager.getPatientid());
                intent.putExtra("ChartId", patientManager.getChartid());
                intent.putExtra("PatientName", patientManager.getName());
                intent.putExtra("KindCode", kindNo);
                intent.putExtra("masterkey", treat.getMasterKey());
                intent.putExtra("memo", treat.getEtcMemos());
                intent.putExtra("teeth", treat.getTooth());
                intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
                intent.putExtra("AssistId", getAssistId());
                putDrawingExtras(intent, "MobileYN", treat);
            }
        } else if (kindNo.startsWith("30")) {                                            // 3010 교정
            intent = new Intent(mContext, OrthoControl.class);
            intent.putExtra("Update", update);
            intent.putExtra("Patientid", patientManager.getPatientid());
            intent.putExtra("ChartId", patientManager.getChartid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("KindCode", kindNo);
            intent.putExtra("MasterKey", update ? treat.getMasterKey() : "");
            intent.putExtra("Tooth", update ? treat.getTooth() : "");
            intent.putExtra("MedicalNo", update ? treat.getMedicalNo() : "");
            intent.putExtra("MedicalName", update ? treat.getMedicalName() : "");
            intent.putExtra("Memo", update ? treat.getEtcMemos() : "");
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            intent.putExtra("AssistId", getAssistId());
            putDrawingExtras(intent, "MobileYN", treat);
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_Tablet) || kindNo.equals(mTxSetting.isTabletTreatKind())) {   // 4000 태블릿
            intent = new Intent(mContext, sPenEdit ? STabletControl.class : TabletControl.class);
            intent.putExtra("Update", update);
            intent.putExtra("Editable", true);
            intent.putExtra("Patientid", patientManager.getPatientid());
            intent.putExtra("ChartId", patientManager.getChartid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("MasterKey", update ? treat.getMasterKey() : "");
            intent.putExtra("DetailKey", update ? treat.getDetailKey() : "");
            intent.putExtra("Tooth", update ? treat.getTooth() : "");
            intent.putExtra("KindCode", update ? kindNo : mTxSetting.isTabletTreatKind());
            intent.putExtra("FilterKindNo", update ? treat.getFilterKindNo() : AppCommonClass.kMenuKindCode_Tablet);
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            intent.putExtra("AssistId", getAssistId());
            if (update)
                intent.putExtra("MedicalName", treat.getMedicalName());
            putDrawingExtras(intent, "MobileGubun", treat);
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_Pic)) {                    // 8000 그림
            intent = new Intent(mContext, sPenEdit ? SPicControl.class : PicControl.class);
            intent.putExtra("Update", update);
            intent.putExtra("Editable", true);
            intent.putExtra("patientid", patientManager.getPatientid());
            intent.putExtra("ChartId", patientManager.getChartid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("MasterKey", update ? treat.getMasterKey() : "");
            intent.putExtra("DetailKey", update ? treat.getDetailKey() : "");
            intent.putExtra("DoctorId", appCommonClass.currentDoctorID);
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            intent.putExtra("AssistId", getAssistId());
            intent.putExtra("KindCode", kindNo);
            intent.putExtra("FilterKindNo", update ? treat.getFilterKindNo() : kindNo);
            if (update) {
                intent.putExtra("ImageKey", treat.getImageKey());
                intent.putExtra("MedicalName", treat.getMedicalName());
                intent.putExtra("MDate", treat.getMDate());
                // 저장한 화면 방향 (0 가로, 1 세로) 은 TxSelectNames 첫 값
                String orientation = treat.getTxSelectNames().split(",")[0];
                if ((treat.getMobileYN().equals("S") || treat.getMobileYN().equals("C")) && orientation.matches("[0-9]+"))
                    intent.putExtra("Orientation", Integer.parseInt(orientation));
            }
            putDrawingExtras(intent, "MobileGubun", treat);
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_ConsentForm)) {            // 8700 동의서
            // The consent list picks its S version by Android version alone, below R, not by
            // device brand.
            intent = new Intent(mContext, Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? SConsentFormListControl.class : ConsentFormListControl.class);
            intent.putExtra("PatientId", patientManager.getPatientid());
            intent.putExtra("DoctorId", appCommonClass.currentDoctorID);
            intent.putExtra("ChartId", patientManager.getChartid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
            intent.putExtra("AssistId", getAssistId());
            intent.putExtra("MasterKey", update ? treat.getMasterKey() : "");
            intent.putExtra("Phone", patientManager.getPhone());
            intent.putExtra("Addr", patientManager.getAddr1() + " " + patientManager.getAddr2());
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_Scan)) {                   // 8800 스캔
            intent = new Intent(mContext, ScanImageViewer.class);
            intent.putExtra("Patientid", patientManager.getPatientid());
            intent.putExtra("ChartId", patientManager.getChartid());
            intent.putExtra("PatientName", patientManager.getName());
            intent.putExtra("MasterKey", update ? treat.getMasterKey() : "");
            intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
            intent.putExtra("AssistId", getAssistId());
            intent.putExtra("FilterKindNo", kindNo);
        } else if (kindNo.equals(AppCommonClass.kMenuKindCode_Xray)) {                   // 8900 X-ray
            // X-ray rows and new x-rays both open the image viewer; a new one has no date filter
            // (""). Kinds with no entry screen, such as 0900 audio, fall through to the plain
            // return below and open nothing.
            intent = getImageViewerIntent(update ? treat.getMDate() : "");
        } else {
            // 0900 음성 등 입력 화면이 없는 종류
            return;
        }

        ((TxMainView) mContext).startActivityForResult(intent, 1);
    }

    // NoteControl / NextControl (S 포함) 공통 값
    private void putNoteExtras(Intent intent, String kindNo, Treat treat) {
        // Common extras of the note and next-visit screens. A new entry gets empty keys, teeth and
        // text, and its filter kind is the kind itself.
        boolean update = (treat != null);
        intent.putExtra("Update", update);
        intent.putExtra("Patientid", patientManager.getPatientid());
        intent.putExtra("ChartId", patientManager.getChartid());
        intent.putExtra("PatientName", patientManager.getName());
        intent.putExtra("MasterKey", update ? treat.getMasterKey() : "");
        intent.putExtra("DetailKey", update ? treat.getDetailKey() : "");
        intent.putExtra("KindCode", kindNo);
        intent.putExtra("FilterKindNo", update ? treat.getFilterKindNo() : kindNo);
        intent.putExtra("Tooth", update ? treat.getTooth() : "");
        intent.putExtra("MedicalName", update ? treat.getMedicalName() : "");
        intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
        intent.putExtra("AssistId", getAssistId());
        putDrawingExtras(intent, "MobileYN", treat);
    }

    // 저장된 그림 파일 정보 (새로 입력할 때는 빈 값, 저장 형식 키는 화면마다 다르다)
    private void putDrawingExtras(Intent intent, String mobileKey, Treat treat) {
        // A new entry gets empty file names and no format or size extras at all. mobileKey differs
        // because the screens read the saved format under different names, MobileYN or
        // MobileGubun.
        if (treat == null) {
            intent.putExtra("ImageFtpName", "");
            intent.putExtra("AnnotationFileName", "");
            intent.putExtra("OriginalFileName", "");
            return;
        }
        intent.putExtra(mobileKey, treat.getMobileYN());
        intent.putExtra("ImageFtpName", treat.getImageFtpName());
        intent.putExtra("AnnotationFileName", treat.getAnnotationFtpName());
        intent.putExtra("OriginalFileName", treat.getOriginalFtpName());
        intent.putExtra("OriWidth", treat.getWidth());
        intent.putExtra("OriHeight", treat.getHeight());
    }

    /**
     * One button per chart kind in the filter settings (UseYn "Y"); plans only with T/038 and
     * insurance/prescription only with T/037. Audio (0900) is recorded from TxMainView instead.
     */
    public void createInsertMenuButton() {
        // The menu is rebuilt from scratch in filterDataList order, so calling this again after a
        // settings change does not duplicate buttons.
        linLayout_InsertMenu.removeAllViews();

        for (SettingData aSettingData : filterDataList) {
            String code = aSettingData.getCode();

            if (code.equals(AppCommonClass.kMenuKindCode_Audio))
                continue;
            // Plan kinds, meaning "08" codes other than 0800 next visit, need the plan setting
            // T/038. Insurance and prescription need useInx. Each button carries its SettingData
            // in its tag for insertMenu_OnClickListener.
            if (code.startsWith("08") && !code.equals(AppCommonClass.kMenuKindCode_Next) && !mTxSetting.isShowTxPlan())
                continue;
            if ((code.equals(AppCommonClass.kMenuKindCode_Inx) || code.equals(AppCommonClass.kMenuKindCode_Prescription)) && !appCommonClass.useInx)
                continue;

            Button btn = new Button(mContext);
            btn.setText(aSettingData.getCodeName());
            btn.setTag(aSettingData);
            btn.setOnClickListener(insertMenu_OnClickListener);
            linLayout_InsertMenu.addView(btn);
        }
    }

    private View.OnClickListener insertMenu_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingData kind = (SettingData) v.getTag();
            // A null Treat opens the kind's screen for a new entry.
            startTreatControl(kind.getCode(), kind.getCodeName(), null);
        }
    };

    public void didSelectedPosition(int position) {
        // Remembers the position here and reports it to TxMainView, which keeps its own copy of
        // the selection.
        iTreatCurrentPosition = position;
        ((TxMainView) mContext).didSelectedPosition(position);
    }

    @Override
    public void reloadTreatList() {
        // Re-filters the rows already loaded, without asking the server, after clearing the
        // selection. The scroll position stays where it was.
        selectedTreat = null;
        setTreatList(false, iTreatCurrentPosition);
    }

    private String getPriceString(String price) {
        // Formats with thousands separators and no decimals. Example: "12345" gives "12,345" and
        // "1234.6" gives "1,235". An empty price gives "". A non-numeric value throws out of
        // getView.
        if (!price.equals("")) {
            return new DecimalFormat("#,##0").format(Double.valueOf(price).doubleValue());
        }
        return "";
    }

    // 선택한 치아나 검색어에 걸리는 행인지
    private boolean isSearchMatched(Treat treat) {
        // The teeth filter passes when any searched tooth equals any of the row's teeth, with row
        // values trimmed and searched values not. Example: a search for "11,21" matches a row with
        // "21, 22". The text filter then needs a case-sensitive substring in MedicalName or
        // KindName.
        if (!mSearchTeeth.equals("")) {
            boolean found = false;
            for (String tooth : mSearchTeeth.split(",")) {
                for (String rowTooth : treat.getTooth().split(",")) {
                    if (rowTooth.trim().equals(tooth))
                        found = true;
                }
            }
            if (!found) return false;
        }

        if (!mSearchText.equals("")) {
            return treat.getMedicalName().contains(mSearchText) || treat.getKindName().contains(mSearchText);
        }
        return true;
    }

    private ArrayList<Treat> getFilterTreatList(ArrayList<SettingData> filterList) {
        // Always returns a new list. A null or empty mTreatList gives an empty one.
        ArrayList<Treat> tmpTreatList = new ArrayList<Treat>();

        if (mTreatList != null && mTreatList.size() != 0) {
            boolean isAnyChecked = false;

            for (SettingData aSettingData : filterList ) {
                if ( aSettingData.isChecked() == true) {
                    isAnyChecked = true;
                }
            }

            ArrayList<Treat> tmpActionUnLockTreatList = new ArrayList<Treat>();
            // 선택되어 있는 데이터가 없다면 설정 목록에 있는 항목을 모두, 있다면 선택된 항목만 표시함.
            for (Treat ptmpTreat : mTreatList) {
                String filterKindNo = ptmpTreat.getFilterKindNo();
                // Plan codes (08 but not 0800) are filtered as 0810, and any code starting with 3
                // as 3010. getView's colour key groups only codes starting with 30.
                if (!filterKindNo.equals("0800") && filterKindNo.substring(0, 2).equals("08")) {
                    filterKindNo = "0810";
                }
                if (filterKindNo.substring(0, 1).equals("3")) {
                    filterKindNo = "3010";
                }

                boolean containTF = false;
                for (SettingData aSettingData : filterList) {
                    // Example: with filter entries 0010 checked and 8000 unchecked, only 0010 rows
                    // show; with none checked, rows of every listed code show. A code missing from
                    // filterList never shows.
                    if (aSettingData.getCode().equals(filterKindNo) && (isAnyChecked == false || aSettingData.isChecked() == true))
                        containTF = true;
                }

                // 잠김글 보기를 끄면 잠긴 행은 빼고 보여준다
                if (!isViewLock && ptmpTreat.getLock().equals("Y"))
                    containTF = false;

                // Rows with a LastShow value leave the date order. They are appended after all
                // dated rows, sorted by LastShow, so they sit at the bottom where a position of -1
                // scrolls.
                if (containTF == true && isSearchMatched(ptmpTreat)) {
                    if (!ptmpTreat.getLastShow().equals("")) {
                        tmpActionUnLockTreatList.add(ptmpTreat);
                    } else {
                        tmpTreatList.add(ptmpTreat);
                    }
                }
            }

            // 같은 날짜끼리 OrdNo 순으로 정렬
            if (isViewOrdNo && tmpTreatList.size() > 0) {
                ArrayList<Treat> addTreatList = new ArrayList<Treat>();
                ArrayList<Treat> sameTreatList = new ArrayList<Treat>();
                String beforeDate = tmpTreatList.get(0).getMDate();
                for (Treat aTreat : tmpTreatList) {
                    if (!beforeDate.equals(aTreat.getMDate())) {
                        Collections.sort(sameTreatList, new OrdNoComparator());
                        addTreatList.addAll(sameTreatList);
                        sameTreatList = new ArrayList<Treat>();
                        beforeDate = aTreat.getMDate();
                    }
                    sameTreatList.add(aTreat);
                }
                Collections.sort(sameTreatList, new OrdNoComparator());
                addTreatList.addAll(sameTreatList);

                tmpTreatList = addTreatList;
            }

            Collections.sort(tmpActionUnLockTreatList, mComparatorLastShow);
            tmpTreatList.addAll(tmpActionUnLockTreatList);
        }

        return tmpTreatList;
    }

    /**
     * With no patient, the data and adapter are dropped and nothing is requested. refresh true
     * drops the local rows and refetches, so the list stays empty until the reply. refresh false
     * re-filters mTreatList locally. The image cache is cleared first in both cases.
     */
    public void setTreatList(boolean refresh, final int position) {
        if (patientManager == null) {
            removeTreatList();
            clearAdapter();
            return;
        }

        if (treatListRow != null) {
            treatListRow.mTxImageDownloader.clearCache();
        }

        clearAdapter();

        if (refresh) {
            removeTreatList();
            setTreatListRefresh(position);
        } else {
            // When nothing has been loaded yet, mTreatList is null and the filter gives an empty
            // list.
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
     * Same as setTreatList(refresh, position) with a teeth (comma-separated numbers) and text
     * filter; both "" clear it. The filter holds for later reloads until the patient changes.
     */
    public void setTreatList(boolean refresh, int position, String teeth, String text) {
        // null is treated as "", which switches that filter off. The values stay in force for
        // later reloads until setPatientManager switches to another patient.
        mSearchTeeth = (teeth == null) ? "" : teeth;
        mSearchText = (text == null) ? "" : text;
        setTreatList(refresh, position);
    }

    private void removeTreatList() {
        // Drops the loaded rows and dates, so a later local re-filter finds nothing until the
        // server reply arrives.
        cTreatList = null;
        mDateList = new ArrayList<Date>();
        mTreatList = null;
    }

    private void clearAdapter() {
        // Detaches the adapter from the ListView. Without an adapter there is nothing to do.
        if (treatListRow != null) {
            treatListRow = null;
            lstView_TreatList.setAdapter(treatListRow);
        }
    }

    @Override
    public void destroyDrawingCache() {
        // Also asks for garbage collection before the drawing cache is dropped.
        System.gc();
        super.destroyDrawingCache();
    }

    public void setPatientManager(PatientManager patientManager) {
        // 다른 환자로 바뀌면 치아/검색어 필터와 선택된 행을 지운다
        if (patientManager == null || this.patientManager == null || !patientManager.getPatientid().equals(this.patientManager.getPatientid())) {
            mSearchTeeth = "";
            mSearchText = "";
            selectedTreat = null;
            mImportPopPatientId = "";
            checkTreatRowSelected();
        }
        this.patientManager = patientManager;
    }

    /**
     * Fills the patient header (picture, name line, caution and medical alert buttons) and the
     * patient line the other screens show (AppCommonClass.currentPatientInfo).
     */
    public void setPatientInfo() {
        // Without a patient the header is emptied and the app-wide patient line set to null. The
        // consent button returns to its default, and both alert buttons turn black.
        if (patientManager == null) {
            imgView_PatientPicture.setImageBitmap(null);
            txtview_PatientPictureText.setVisibility(View.VISIBLE);
            txtView_PatientInfo.setText(null);
            txtView_PatientInfo.setBackgroundColor(Color.TRANSPARENT);
            appCommonClass.currentPatientInfo = null;
            btn_ConsentForm.setTextColor(Color.BLACK);
            btn_ConsentForm.setText("정보동의서");
            mCurrentPatientConsentForm = null;
            setAlertButtons();
            return;
        }

        Bitmap picture = patientManager.getPicture();
        imgView_PatientPicture.setImageBitmap(picture);
        txtview_PatientPictureText.setVisibility(picture == null ? View.VISIBLE : View.GONE);

        // The patient line reads: name, chart id in brackets, then age and sex joined by "·". The
        // same string becomes AppCommonClass.currentPatientInfo, so other screens show exactly
        // this line.
        String patientInfo = patientManager.getName() + " (" + patientManager.getChartid() + ") " + patientManager.getAge() + "·" + patientManager.getSex();
        txtView_PatientInfo.setText(patientInfo);
        txtView_PatientInfo.setBackgroundColor(patientManager.getPatientColor());     // 환자 색상은 이름의 배경
        appCommonClass.currentPatientInfo = patientInfo;

        setAlertButtons();
    }

    // 주의사항/Medical Alert 가 있으면 버튼에 표시
    private void setAlertButtons() {
        // Caution text takes the configured caution colour when the patient has alert text.
        // Otherwise, or without a patient, it is black. A medical alert replaces the button label
        // and turns it red.
        String alert = (patientManager == null) ? null : patientManager.getAlert();
        btn_Caution.setTextColor(alert != null && !alert.equals("") ? mTxSetting.getCautionColor() : Color.BLACK);

        String medicalAlert = (patientManager == null) ? null : patientManager.getMedicalAlert();
        if (medicalAlert != null && !medicalAlert.equals("")) {
            btn_MedicalAlert.setText(medicalAlert);
            btn_MedicalAlert.setTextColor(Color.RED);
        } else {
            btn_MedicalAlert.setText("Medical Alert");
            btn_MedicalAlert.setTextColor(Color.BLACK);
        }
    }

    // 오늘 진료 환자 목록 중 현재 환자 표시
    public void checkPatientSelected() {
        // Each strip child carries its WaitPatient in its tag. Only the current patient's button
        // gets the selection drawable, and all others are cleared, even without a patient.
        for (int i = 0; i < linLayout_TreatPatients.getChildCount(); i++) {
            View child = linLayout_TreatPatients.getChildAt(i);
            WaitPatient rowPatient = (WaitPatient) child.getTag();
            if (patientManager != null && rowPatient.getPatientid().equals(patientManager.getPatientid()))
                child.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
            else
                child.setBackgroundDrawable(null);
        }
    }

    // 진료 내역 버튼 바는 행이 선택되어 있을 때만 보인다
    public void checkTreatRowSelected() {
        // The row button bar shows only while a row is selected, so edit, delete and change always
        // have a target.
        linLayout_EtcOperation.setVisibility(selectedTreat == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads today's visit list (WaitPatient Q4, for the clinic's doctors) into the patient strip
     * above the insert menu.
     */
    public void setTreatPatients() {
        // The sort kind defaults to "D" unless setting E/024 holds another value. When several
        // rows match, the last one wins.
        String sortKind = "D";
        for (SettingData data : settingDataList) {
            if (data.getGubun().equals("E") && data.getCode().equals("024")) {
                sortKind = data.getFilterCk();
            }
        }

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "WaitPatient");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q4");
            params.addMultipartContent("doctors", ConvertUtilClass.getDoctorId(appCommonClass.doctorList, ","));
            params.addMultipartContent("sortkind", sortKind);
            params.addMultipartContent("mobileversion", appCommonClass.mobileVersion);
            params.addMultipartContent("doctorid", appCommonClass.currentDoctorID);
            postRequest(REQUEST_CODE_DATA_TREATPATIENTS, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setTreatPatients(InputStream result) {
        // The strip is rebuilt even when the reply fails. In that case the list is empty and the
        // strip is cleared. The text colour shows the visit status: 1 is dark red, 2 dark green,
        // anything else dark blue.
        ArrayList<WaitPatient> patientList = new ArrayList<WaitPatient>();
        try {
            String returnValue = ConvertUtilClass.getString(result);
            if (returnValue == "") return;

            JSONObject jResult = new JSONObject(returnValue);
            if (jResult.getBoolean("Result") == true) {
                JSONArray array = jResult.getJSONArray("Table");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    WaitPatient waitPatient = new WaitPatient();
                    waitPatient.setPatientid(obj.getString("patientid"));
                    waitPatient.setName(obj.getString("name"));
                    waitPatient.setChartid(obj.getString("chartid"));
                    waitPatient.setDoctorid(obj.getString("doctorid"));
                    waitPatient.setDoctorname(obj.getString("doctorname"));
                    waitPatient.setVisitid(obj.getString("visitid"));
                    waitPatient.setVisitstatus(obj.getString("visitstatus"));
                    patientList.add(waitPatient);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTreatPatientList = patientList;
        linLayout_TreatPatients.removeAllViews();
        for (WaitPatient waitPatient : mTreatPatientList) {
            Button btn = new Button(mContext);
            btn.setText(waitPatient.getName());
            // 1 접수, 2 진료중, 그 외 완료
            if (waitPatient.getVisitstatus().equals("1"))
                btn.setTextColor(MyColor.DarkRed);
            else if (waitPatient.getVisitstatus().equals("2"))
                btn.setTextColor(MyColor.DarkGreen);
            else
                btn.setTextColor(MyColor.DarkBlue);
            btn.setTag(waitPatient);
            btn.setOnClickListener(treatPatient_OnClickListener);
            linLayout_TreatPatients.addView(btn);
        }
        checkPatientSelected();
    }

    /**
     * Opens a patient of today's list with its visit, as the wait list does: a registered
     * patient (status 1) gets the treatment-start flag, after a confirm dialog when the
     * doctor's confirm alert (CommonDatas QM) is on.
     */
    private View.OnClickListener treatPatient_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A running recording blocks switching patients until it is finished.
            if (appCommonClass.isRecording()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("작업실패");
                builder.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }

            final WaitPatient patient = (WaitPatient) v.getTag();
            // A patient who is not just registered (any status but 1) opens directly, with no flag
            // and no dialog.
            if (!patient.getVisitstatus().equals("1")) {
                ((TxMainView) mContext).didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
                return;
            }

            // The first alert entry for the visit's doctor decides. When there is no entry, or the
            // list was never set, the patient is flagged and opened without a dialog.
            boolean useConfirmAlert = false;
            if (mTreatConfirmAlertList != null) {
                for (TreatConfirmAlertMessage alertItem : mTreatConfirmAlertList) {
                    if (alertItem.getDoctorID().equals(patient.getDoctorid())) {
                        useConfirmAlert = alertItem.getAlertYN();
                        break;
                    }
                }
            }

            if (useConfirmAlert) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("진료 확인");
                builder.setMessage(patient.getName() + "(" + patient.getChartid() + ") 환자 입니다.");
                // "진료시작" sends the start flag and opens the patient. "차트보기" only opens the chart,
                // and the visit stays registered.
                builder.setPositiveButton("진료시작", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        didFlagsCheck("1", appCommonClass.currentDoctorID, patient.getVisitid(), patient.getPatientid(), patient.getDoctorid());
                        ((TxMainView) mContext).didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
                    }
                });
                builder.setNegativeButton("차트보기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((TxMainView) mContext).didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
                    }
                });
                builder.show();
            } else {
                didFlagsCheck("1", appCommonClass.currentDoctorID, patient.getVisitid(), patient.getPatientid(), patient.getDoctorid());
                ((TxMainView) mContext).didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
            }
        }
    };

    /**
     * The doctor of the patient's visit in today's list, or null when the patient is not there.
     */
    public String getExistsVisitPatient(String patientId) {
        // Returns the doctor of the first visit for this patient. Visits with an empty doctor id
        // are skipped. Before the first Q4 reply the list is empty, so the result is null.
        for (WaitPatient waitPatient : mTreatPatientList) {
            if (waitPatient.getPatientid().equals(patientId) && !waitPatient.getDoctorid().equals(""))
                return waitPatient.getDoctorid();
        }
        return null;
    }

    public void setTreatConfirmAlertList(ArrayList<TreatConfirmAlertMessage> treatConfirmAlertList) {
        mTreatConfirmAlertList = treatConfirmAlertList;
    }

    // 정보동의서 작성 여부 (RxConsentForm Q4)
    public void setConsentFormState() {
        // The state is reset before the request, so the button shows the plain label until the
        // reply arrives. With no patient it stays that way.
        mCurrentPatientConsentForm = null;
        mBolSignedConsentFrom = false;
        btn_ConsentForm.setTextColor(Color.BLACK);
        btn_ConsentForm.setText("정보동의서");

        if (patientManager == null)
            return;

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "RxConsentForm");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q4");
            params.addMultipartContent("patientid", patientManager.getPatientid());
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", appCommonClass.currentDoctorID);
            postRequest(REQUEST_CODE_DATA_CONSENTFORM_STATE, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setConsentFormState(InputStream inStream) {
        try {
            String sTemp = ConvertUtilClass.getString(inStream);

            if (sTemp == "") return;

            JSONObject jsonObject = new JSONObject(sTemp);
            // Result true with rows takes the first row as the current form and marks the button
            // (O). Result true with no rows keeps the plain label. Result false marks it (X).
            if (jsonObject.getBoolean("Result") == true) {
                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                if (jsonArray.length() > 0) {
                    JSONObject tmpObj = jsonArray.getJSONObject(0);
                    mCurrentPatientConsentForm = new ConsentForm();
                    mCurrentPatientConsentForm.setKindCode(tmpObj.getString("KindCode"));
                    mCurrentPatientConsentForm.setConsentDate(tmpObj.getString("ConSentDate"));
                    mCurrentPatientConsentForm.setSeq(tmpObj.getString("Seq"));
                    mCurrentPatientConsentForm.setCodeName(tmpObj.getString("CodeName"));
                    mCurrentPatientConsentForm.setFileName(tmpObj.getString("FileName"));

                    btn_ConsentForm.setTextColor(Color.BLUE);
                    btn_ConsentForm.setText("정보동의서(O)");
                    mBolSignedConsentFrom = true;
                }
            } else {
                btn_ConsentForm.setTextColor(Color.RED);
                btn_ConsentForm.setText("정보동의서(X)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didSelectedTreatDoctor(TreatDoctor selectedDoctor) {
        // Changes only this view's doctor for new entries; the app-wide current doctor is left as
        // it is.
        mTreatDoctor = selectedDoctor;
        btn_TreatDoctor.setText(mTreatDoctor.getCodeName());
    }

    /**
     * Takes the assist list as it stands (AssistList's index 0 is its header row, code ""): the
     * first checked assistant becomes the one sent with new entries.
     */
    @Override
    public void didSelectedAssist(ArrayList<Assist> assistList) {
        // AssistList empties its own list when its popover closes (destroyDrawingCache): keep a copy
        mAssistList = new ArrayList<Assist>(assistList);
        // When nothing is checked, mAssist stays an empty Assist and getAssistId sends its empty
        // code.
        mAssist = new Assist();
        for (Assist assist : assistList) {
            if (assist.getChecked() && !assist.getCode().equals("")) {
                mAssist = assist;
                break;
            }
        }
        // With no assistant chosen, the button shows a single space instead of a name.
        btn_Assist.setText(mAssist.getCode().equals("") ? " " : mAssist.getCodeName());
    }

    // 선택된 진료 내역의 진료의 변경
    @Override
    public void didChangedTreatDoctor(TreatDoctor selectedDoctor) {
        // Changes the doctor of the row still held in selectedTreat. Without a selection the
        // choice is dropped. A successful reply reloads the list.
        if (selectedTreat != null)
            updateTreat("UD", selectedTreat.getMasterKey(), "doctorid", selectedDoctor.getCode());
    }

    // 선택된 진료 내역의 보조 변경 ('\u00a7' 로 이어진 코드)
    @Override
    public void didChangedAssist(String strAssistCodes) {
        // With no selected row the codes are dropped. Otherwise they are sent as assistid for that
        // row's MasterKey.
        if (selectedTreat != null)
            updateTreat("UA", selectedTreat.getMasterKey(), "assistid", strAssistCodes);
    }

    /**
     * A treatment confirmed in the important-treatment popup is not offered again; when the
     * popup's list is empty (isListEmpty true) the popup closes.
     */
    @Override
    public void didUpdateTreatImportPopFlag(Treat treat, boolean isListEmpty) {
        // Each confirmed row gets TreatImportPop "N" on the server, so a later reload does not
        // offer it again.
        if (treat != null)
            updateTreat("UP", treat.getMasterKey(), "treatimportpop", "N");
        if (isListEmpty)
            dialogDismiss();
    }

    /**
     * 수납 차트 (TxMainView 가 SSignViewInterface 로 받아 넘겨준다): 수납 입력을 저장하면 (A1) 싸인,
     * 싸인을 저장하면 (U1) 메모 (U2) 팝오버가 이어서 열린다. 닫기는 insertMemoDatas 로 빈 값이 온다.
     */
    @Override
    public void insertReceiptChart(String strReceiptDate, String strPrice, String strAssistId, Bitmap bmPaint, String strContent, String strTSPicName, boolean isReceipt) {
        // Starts the receipt flow with A1, sending the drawing as predata when there is one.
        // setReceiptChartResult keeps the new receipt chart id from the reply and opens the
        // signature popover.
        if (patientManager == null) return;

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxReceiptChart");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A1");
            params.addMultipartContent("patientid", patientManager.getPatientid());
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctor.getCode());
            params.addMultipartContent("receiptdate", strReceiptDate);
            params.addMultipartContent("price", strPrice);
            params.addMultipartContent("assistid", strAssistId);
            params.addMultipartContent("content", strContent);
            if (bmPaint != null)
                params.addMultipartContent("predata", ConvertUtilClass.getByteArray(bmPaint));
            postRequest(REQUEST_CODE_DATA_RECEIPTCHART_ADD, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertPaintDatas(Bitmap bmPaint, boolean isReceipt) {
        // Closes the signature popover first. Without a drawing the flow ends here, and no U1
        // request or memo popover follows.
        dialogDismiss();
        if (bmPaint == null) return;

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxReceiptChart");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "U1");
            params.addMultipartContent("receiptchartid", mReceiptChartID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("predata", ConvertUtilClass.getByteArray(bmPaint));
            postRequest(REQUEST_CODE_DATA_RECEIPTCHART_SAVE, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The memo popover opens right after U1 is posted, without waiting for its reply. U1 and
        // U2 both use mReceiptChartID from the A1 reply.
        showPopover(btn_ReceiptChart, new ReceiptChartMemo(mContext, null, ""));
    }

    @Override
    public void insertMemoDatas(String strMemo, boolean isReceipt) {
        // false : 수납 입력 화면의 펜 터치 알림
        if (!isReceipt) return;
        dialogDismiss();
        // An empty memo means the popover was closed, so nothing is sent.
        if (strMemo.equals("")) return;

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxReceiptChart");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "U2");
            params.addMultipartContent("receiptchartid", mReceiptChartID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("memo", strMemo);
            postRequest(REQUEST_CODE_DATA_RECEIPTCHART_SAVE, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // A1 은 새 수납 차트 키를 Message 로 돌려준다
    private void setReceiptChartResult(int requestCode, InputStream result) {
        try {
            String returnValue = ConvertUtilClass.getString(result);

            if (returnValue == "") return;

            // A failure of any receipt request shows the server message. A successful A1 stores
            // its id and moves on to the signature popover. A successful save changes nothing
            // here.
            JSONObject jResult = new JSONObject(returnValue);
            if (jResult.getBoolean("Result") == false) {
                showWarning(jResult.getString("Message"));
            } else if (requestCode == REQUEST_CODE_DATA_RECEIPTCHART_ADD) {
                mReceiptChartID = jResult.getString("Message");
                dialogDismiss();
                showPopover(btn_ReceiptChart, new SSignView(mContext, null, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // TxMainView.dialogDismiss 에서 불린다 : 이 뷰가 연 팝오버를 닫고 머리글을 갱신한다
    @Override
    public void dialogDismiss() {
        // Closes the popover this view opened, if any. The alert buttons are refreshed every time,
        // so their text and colour follow the current patientManager after any popover.
        if (qa != null) {
            qa.dismiss();
            qa = null;
            System.gc();
        }
        setAlertButtons();
    }

    // URL의 이미지를 받아 크기를 구한다
    private Point getUrlImageSize(String mUrl) {
        // Downloads and fully decodes the image only to read its size, with a fresh client used
        // once. A non-200 reply returns null. Any other error is logged and returns the Point left
        // at 0x0.
        Point imageSize = new Point();
        HttpClient getClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(mUrl);
        InputStream inputStream = null;

        try {
            HttpResponse response = getClient.execute(request);
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + mUrl);
                return null;
            }

            HttpEntity httpEntity = response.getEntity();

            if (httpEntity != null) {
                try {
                    inputStream = httpEntity.getContent();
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
        } catch (Exception e) {
            request.abort();
            Log.w("LOG_TAG", "Error while retrieving bitmap from " + mUrl, e);
        } finally {
            if ((getClient instanceof AndroidHttpClient)) {
                ((AndroidHttpClient) getClient).close();
            }
            // Shutting down the connection manager frees this one-off client's connections after
            // each call.
            getClient.getConnectionManager().shutdown();
        }

        return imageSize;
    }
}
