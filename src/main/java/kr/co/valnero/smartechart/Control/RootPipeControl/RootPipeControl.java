/*
 * Runs the screen for recording root-canal measurements per tooth, with a read-only list of
 * registered entries and an editable list for the teeth picked in TeethControl. At start the Q2
 * request loads the registered rows, and setInsteredRootPipeList opens the entry dated mTreatDate
 * in edit mode or falls back to a fresh entry. Selecting a registered entry or touching teeth
 * sends the Q1 request, and setRootPipeList merges any registered rows into the new template rows.
 * Save sends the edit list, serialized by makeSaveString, with tag A1, and deletes send D1, D2 or
 * D3. Both flows then reload the registered list. The two selection fields and the mBinding flag
 * are shared by the adapters and listeners, all of which run on the UI thread.
 */
package kr.co.valnero.smartechart.Control.RootPipeControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.RootPipe;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.RootPipeControl.Interface.RootSelectedInerface;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.TeethControl.SelectedTeethEventListener;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives tooth selections through onTeethSelectListener and canal picks through didSelectedRoot,
 * and dialogDismiss closes the canal popup. Results of network calls come back through the
 * HttpThread and DeleteHttpThread inner classes.
 */
public class RootPipeControl extends Activity implements SelectedTeethEventListener, RootSelectedInerface, QuickActionDialogInterface {
    /**
     * Assigned from the application context in onCreate and again by each adapter constructor. It
     * supplies the request URL, the current doctor ID and the patient banner text.
     */
    private AppCommonClass appCommonClass;
    private Context mContext;

    Button btn_PatientInfo;	                                       //환자정보
    Button btn_Close; 									//닫기
    Button btn_MemoEdit; 									//메모장수정
    Button btn_Delete;										//삭제
    Button btn_ToothDelete;								//치아삭제
    Button btn_RootDelete;		                           //근관삭제
    Button btn_TreatDate;									//치료일자
    Button btn_AddRoot;									//근관추가
    Button btn_Save; 											//저장
    Button btn_New;											//신규등록

    ListView lstView_InsertedRootPipe;			//등록된 근관리스트
    ListView lstView_RootPipe;						//근관오픈팁리스트

    TeethControl teethControl;							//치아배열 UserControl 객체선언
    LinearLayout linLayout_EtcOperation;		//기타 Layout

    /**
     * Editable rows for the selected teeth, shown by RootPipeRow and serialized by makeSaveString.
     * setRootPipeList replaces it with a new list on each Q1 response, and the New button empties
     * it.
     */
    ArrayList<RootPipe> mRootPipeList;	//치아별 근관리스트
    /**
     * Every row returned by Q2, checked or not. Only the checked subset is displayed, but date
     * checks and edit-mode binding scan the full list.
     */
    ArrayList<RootPipe> mInsteredRootPipeList; //등록된 근관리스트
    /**
     * Registered rows that share the selected entry's master key, collected by editeModeBind. The
     * next setRootPipeList merges them into the template rows.
     */
    ArrayList<RootPipe> mSelectedRootPipeList; //(근관)추가시 선택된 치아의 근관list
    RootPipeRow rootPipeRow;					// 근관오픈팁 애답터
    InsertedRootPipeRow insertedRootPipeRow;  //등록된 근관리스트 애답터
    QuickAction qa;                           //근관추가 다이얼로그 팝업

    /**
     * Set to true by RootPipeRow.getView while it pushes model values into recycled widgets.
     * GenericTextWatcher and the checkbox listener return early while it is set, so binding is not
     * recorded as a user edit.
     */
    private boolean mBinding = false;			//바인딩중 여부
    /**
     * InsertedRootPipeRow.getView binds cell values only while this is false.
     */
    private boolean mBusy = false;				//Edit중 여부
    private Intent intentRecieved;		//전달함수
    private String mPatientID;				//환자ID
    private String mChartId;				//ChartID
    private String mPatientName;			//환자이름
    private String mCurDate;					//현재일자
    private String mTreatDoctorId;			//TreatDoctorID
    private String mTreatDate;					//치료일자
    private String mCallMasterKey;			//Master Key

    /**
     * Each request code is passed as the first AsyncTask argument and picks which result handler
     * parses the response.
     */
    private final int REQUEST_CODE_DATA_ROOTPIPELIST = 100;						//치아별 근관 리스트 호출
    private final int REQUEST_CODE_DATA_INSTEREDROOTPIPELIST = 101;			//등록된 근관리스트 호출
    /**
     * Holds the same value, 103, as REQUEST_CODE_DATA_DELETEROOTPIPE. deleteRootPipe sends a D2
     * delete under this code, and setDeleteRootPipeList compares against it to tell a D2 result
     * from D1 or D3.
     */
    private final int REQUEST_CODE_DATA_SAVE_ROOTPIPE = 103;								//근관오픈팁 저장,삭제하고,등록된 근관 리스트 호출
    private final int REQUEST_CODE_DATA_DELETEROOTPIPE = 103;							//근관삭제
    private final int REQUEST_CODE_DATA_DELETEROOTPIPETOOTH = 104;					//치아삭제
    private final int REQUEST_CODE_DATA_DELETEROOTPIPEROW = 105;						// 등록된 근관 Row 삭제

    /**
     * -1 means no row is selected. Only the registered-list click path and didSelectedPosition
     * write it.
     */
    private int iInsteredRootPipeCurrentPosition = -1;//등록된 근관 리스트에서 선택된 위치
    private int iRootPipeCurrentPosition = -1;//근관리스트에서 선택된 위치

    /**
     * Target of edit-mode binding and of the D2 delete. Rows compare against it by master key when
     * they are highlighted.
     */
    RootPipe selectedInsertRootPipe; //등록된 근관리스트에서 선택된 근관
    /**
     * Target of canal adding and of the D1 and D3 deletes. Row clicks, focus changes and the
     * default first-row pick in setRootPipeList all set it.
     */
    RootPipe selectedRootPipe; //근관리스트에서 선택된 근관


    //Row 선택시 발생이벤트
    private View.OnClickListener insertedTreat_OnClickListener = new View.OnClickListener() {									//근관 치료 Row 클릭
        @Override
        public void onClick(View v) {
            // The row is identified by master key, detail key, tooth, canal and list position.
            // Tapping the selected row again clears only selectedInsertRootPipe and leaves the
            // edit list and teeth as they are. Any other tap selects the row and calls
            // editeModeBind, which reloads the edit list through Q1.
            RootPipeViewHolder holder = (RootPipeViewHolder)v.getTag();

            //if the selected row is selected again
            if (selectedInsertRootPipe != null &&
                    holder.getRootPipe().getMasterKey().equals(selectedInsertRootPipe.getMasterKey()) &&
                    holder.getRootPipe().getDetailKey().equals(selectedInsertRootPipe.getDetailKey()) &&
                    holder.getRootPipe().getTooth().equals(selectedInsertRootPipe.getTooth()) &&
                    holder.getRootPipe().getCanal().equals(selectedInsertRootPipe.getCanal()) &&
                    holder.position == iInsteredRootPipeCurrentPosition)
            {
                //clear selection
                didSelectedPosition(holder.position);
                // Because editeModeBind is skipped here, the edit list still holds the previously
                // opened entry after the selection is cleared.
                selectedInsertRootPipe = null;
            }
            else
            {
                //set selectedRowIndex
                didSelectedPosition(holder.position);

                selectedInsertRootPipe = null;
                selectedInsertRootPipe = holder.getRootPipe();

                //update Binding
                editeModeBind();
            }

            // Repaints the visible rows after the selection changes. SetTreatRowColorAt reads
            // selectedInsertRootPipe, so this must come after the field is updated.
            SetInsertedTreatRowColor(v);
        }
    };
    private View.OnClickListener rootPipe_OnClickListener = new View.OnClickListener() {									//근관 Row 클릭
        @Override
        public void onClick(View v) {
            // Matches on the same four keys plus position as the registered list. A repeat tap
            // deselects the row but leaves the add button's tooth label unchanged.
            RootPipeViewHolder holder = (RootPipeViewHolder)v.getTag();

            //if the selected row is selected again
            if (selectedRootPipe != null &&
                    holder.getRootPipe().getMasterKey().equals(selectedRootPipe.getMasterKey()) &&
                    holder.getRootPipe().getDetailKey().equals(selectedRootPipe.getDetailKey()) &&
                    holder.getRootPipe().getTooth().equals(selectedRootPipe.getTooth()) &&
                    holder.getRootPipe().getCanal().equals(selectedRootPipe.getCanal()) &&
                    holder.position == iRootPipeCurrentPosition)
            {
                //set selectedRowIndex
                iRootPipeCurrentPosition = holder.position;
                selectedRootPipe = null;
            }
            else
            {
                //set selectedRowIndex
                iRootPipeCurrentPosition = holder.position;

                selectedRootPipe = null;
                selectedRootPipe = holder.getRootPipe();


                // For a row with tooth "16" the label becomes "#16 근관추가".
                btn_AddRoot.setText("#" + holder.rootPipe.getTooth() + " 근관추가");
            }

            // Uses the "S" rule, which highlights only the row whose four keys equal
            // selectedRootPipe.
            SetTreatRowColor(v);
        }
    };

    //Button 클릭 이벤트
    View.OnClickListener onClickEvent_AddRoot = new View.OnClickListener() //근관 추가
    {
        @Override
        public void onClick(View v) {
            // Adding a canal needs a loaded edit list and a selected row. The popup opens only for
            // a non-empty list, because didSelectedRoot copies the master key and date from
            // element 0.
            if (mRootPipeList == null)
            {
                return;
            }
            if (selectedRootPipe == null)
            {
                return;
            }
            if (mRootPipeList.size() > 0)
            {
                // The popup is anchored to the tapped button and kept in a field so dialogDismiss
                // can close it and drop the reference later.
                qa = new QuickAction(v);
                SelectRootControl selectRootControl = new SelectRootControl(mContext, null);
                qa.setActionView(selectRootControl);
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                qa.show();
            }
        }
    };
    View.OnClickListener onClickEvent_Save = new View.OnClickListener()									//저장하기
    {
        @Override
        public void onClick(View v)
        {
            // The button stays disabled until a reload finds the saved date in
            // setInsteredRootPipeList, or the request fails.
            btn_Save.setEnabled(false);
            //hide keyboard
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard from the save button's window before the request is built.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
            MultipartParams mpParams = new MultipartParams();
            try
            {
                // Tag A1 marks a save. userid and treatdoctorid both carry the current doctor, and
                // itemrows1 carries the whole edit list in the "@@" format built by
                // makeSaveString.
                mpParams.addMultipartContent("request", "TxRootPipe");
                mpParams.addMultipartContent("requesttype", "json");
                mpParams.addMultipartContent("tag", "A1");
                mpParams.addMultipartContent("userid", appCommonClass.currentDoctorID);
                mpParams.addMultipartContent("patientid", mPatientID);
                mpParams.addMultipartContent("treatdoctorid", appCommonClass.currentDoctorID);
                mpParams.addMultipartContent("itemrows1", makeSaveString());

                // Request code 103 sends the response to setSaveRootPipe.
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_SAVE_ROOTPIPE, requestURL, mpParams);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                // No request was started, so nothing else would re-enable the button.
                btn_Save.setEnabled(true);
            }
            finally
            {
                System.gc();
            }
        }
    };
    View.OnClickListener onClickEvent_Delete = new View.OnClickListener()	//삭제
    {
        @Override
        public void onClick(final View v)
        {
            // The three delete buttons share this handler. It only needs one selection of either
            // kind here; deleteRootPipe then checks the specific selection its code uses.
            if (selectedRootPipe == null &&
                    selectedInsertRootPipe == null)
            {
                return;
            }
            //build Dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("삭제확인");
            alert.setMessage("삭제 하시겠습니까?");
            alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The code is chosen by button id: Button_Delete sends D2 for the registered
                    // entry, Button_ToothDelete sends D3, and Button_RootDelete sends D1 for the
                    // selected edit row.
                    if (v.getId() == R.id.Button_Delete)
                    {
                        deleteRootPipe("D2");
                    }
                    else if (v.getId() == R.id.Button_ToothDelete)
                    {
                        deleteRootPipe("D3");
                    }
                    else if (v.getId() == R.id.Button_RootDelete)
                    {
                        deleteRootPipe("D1");
                    }
                    dialog.dismiss();
                }
            });

            alert.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alert.show();
        }
    };
    View.OnClickListener onClickEvent_New = new View.OnClickListener()	//신규등록
    {
        //신규등록
        public void onClick(View v)
        {
            //init selected
            selectedRootPipe = null;
            // A new entry starts with both selections cleared, so neither delete path has a target
            // until a row is picked again.
            selectedInsertRootPipe = null;
            if (mSelectedRootPipeList == null)
            {
                mSelectedRootPipeList = new ArrayList<>();
            }
            mSelectedRootPipeList.clear();

            // Removing the adapter clears the rows on screen. Clearing mRootPipeList also makes
            // makeSaveString return "", so onBackPressed no longer asks for confirmation.
            lstView_RootPipe.setAdapter(null);
            if (mRootPipeList == null)
            {
                mRootPipeList = new ArrayList<>();
            }
            mRootPipeList.clear();

            //init teeth
            teethControl.clearTeeth();

            //init button
            btn_AddRoot.setText("근관추가");

            //init treatDate Button
            btn_TreatDate.setEnabled(true);

            //if exists today treat
            if (checkExistTreatDate(mCurDate))
            {
                // Shown when a registered row already carries today's date. Touching teeth is then
                // turned off, and the date button keeps its text and stays enabled, so the user
                // must pick another date. dateSetListener turns touching back on.
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("진료일자 확인");
                alert.setMessage("오늘 일자로 등록한 내역이 있습니다.");
                alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        //init touchable
                        teethControl.setTouchable(false);
                    }
                });
                alert.show();

                return;
            }
            else
            {
                // Reached only when no registered row has today's date; the new entry then
                // defaults to today.
                btn_TreatDate.setText(mCurDate);
            }
        }
    };
    View.OnClickListener onClickEvent_TreatDate = new View.OnClickListener()	//치료일자
    {
        @Override
        public void onClick(View v) {
            // mCurDate is "yyyy-MM-dd": characters 0–4 give the year, 5–7 the month and 8–10 the
            // day. The month is lowered by one because DatePickerDialog counts months from zero.
            DatePickerDialog dialog = new DatePickerDialog(
                    mContext, dateSetListener,
                    Integer.parseInt(mCurDate.substring(0, 4)),
                    Integer.parseInt(mCurDate.substring(5, 7)) - 1,
                    Integer.parseInt(mCurDate.substring(8, 10)));
            dialog.show();
        }
    };
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        //날자설정 다이얼로그 bind datetime
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Rebuilds the picked date in the same "yyyy-MM-dd" form used for MDate. For example,
            // monthOfYear 2 and dayOfMonth 5 become "03" and "05", because the month is shifted
            // back to one-based and both parts are zero-padded.
            String strCurDate =String.valueOf(year)+ String.format("%02d",(monthOfYear + 1))+String.format("%02d", dayOfMonth);
            String strSelectedDate = strCurDate.substring(0, 4) + "-" + strCurDate.substring(4, 6) + "-" + strCurDate.substring(6, 8);
            //if exists treat
            if (checkExistTreatDate(strSelectedDate))
            {
                // A date that any registered row already uses is refused, and the button keeps its
                // previous date.
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("진료일자 확인");
                alert.setMessage("진료일자를 확인하기 바랍니다.");
                alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
            else
            {
                // Only a free date enables touching teeth, so the Q1 template rows get this date
                // from btn_TreatDate in setRootPipeList.
                btn_TreatDate.setText(strSelectedDate);
                teethControl.setTouchable(true);
            }
        }
    };
    View.OnClickListener onClickEvent_Close = new View.OnClickListener()	//닫기
    {
        @Override
        public void onClick(View v) {
            // Hands back the unchanged launch intent with RESULT_OK.
            setResult(RESULT_OK, intentRecieved);
            finish();
        }
    };
    private CompoundButton.OnCheckedChangeListener checkBoxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() { //check
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           // Binding in RootPipeRow.getView triggers this listener through setChecked, and
           // registered rows have untagged boxes; both cases are ignored.
           if (mBinding || buttonView.getTag() == null)
            {
                return;
            }
            final RootPipeViewHolder holder = (RootPipeViewHolder) buttonView.getTag();
            //term setting
            if (buttonView.getId() == R.id.CheckBox_Chk)
            {
                // Unchecking the row checkbox of a row that came from the server (AUD not "A")
                // sets it as selectedRootPipe and clicks the root-delete button, which opens the
                // D1 confirmation. Unchecking a newly added row only clears its flag locally.
                if (isChecked == false)
                {
                    if (!holder.getRootPipe().getAUD().equals("A"))
                    {
                        selectedRootPipe = holder.getRootPipe();

                        btn_RootDelete.performClick();
                    }
                    else
                    {
                        holder.rootPipe.setCheck(false);
                    }
                }
            }
            else
            {
                // Any attribute box change marks the row as checked. With mBinding false,
                // setChecked(true) re-enters this listener for CheckBox_Chk with isChecked true,
                // which does nothing.
                holder.chkBox_Chk.setChecked(true);
                holder.rootPipe.setCheck(true);
                if (buttonView.getId() == R.id.CheckBox_F)
                {
                    // Flags are stored as "Y" or "N" strings, the form that getView tests and
                    // makeSaveString turns into its flag list.
                    holder.rootPipe.setF(isChecked ? "Y" : "N");
                }
                else if (buttonView.getId() == R.id.CheckBox_FM)
                {
                    holder.rootPipe.setFM(isChecked ? "Y" : "N");
                }
                else if (buttonView.getId() == R.id.CheckBox_M)
                {
                    holder.rootPipe.setM(isChecked ? "Y" : "N");
                }
                else if (buttonView.getId() == R.id.CheckBox_ML)
                {
                    holder.rootPipe.setML(isChecked ? "Y" : "N");
                }
                else if (buttonView.getId() == R.id.CheckBox_04)
                {
                    holder.rootPipe.setT04(isChecked ? "Y" : "N");
                }
                else if (buttonView.getId() == R.id.CheckBox_06)
                {
                    holder.rootPipe.setT06(isChecked ? "Y" : "N");
                }
            }
        }
    };
    private TextView.OnEditorActionListener editTextOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
           // Pressing the IME action moves focus down to the same column in the next row. On the
           // last row it goes back to the first visible row and moves one column right: WL, TWL,
           // IAF, MAF, then Reference. Reference on the last row sets IME_ACTION_DONE and hides
           // the keyboard.
           if (v.getTag() == null)
            {
                return false;
            }
            RootPipeViewHolder holder = (RootPipeViewHolder) v.getTag();
            if (holder.position + 1 < lstView_RootPipe.getCount())
            {
                // getChildAt takes an index among visible children, so the adapter position is
                // shifted by the first visible position. Position 7 with first visible 5 gives
                // child 3. A null child means the next row is not laid out, and false leaves the
                // action to the default handling.
                View nextView = lstView_RootPipe.getChildAt(holder.position + 1 - lstView_RootPipe.getFirstVisiblePosition());
                if (nextView == null)
                {
                    return false;
                }
                RootPipeViewHolder nextHolder = (RootPipeViewHolder) nextView.getTag();
                if (v.getId() == R.id.EditText_WL)
                {
                    nextHolder.edtText_WL.requestFocus();
                }
                else if (v.getId() == R.id.EditText_TWL)
                {
                    nextHolder.edtText_TWL.requestFocus();
                }
                else if (v.getId() == R.id.EditText_IAF)
                {
                    nextHolder.edtText_IAF.requestFocus();
                }
                else if (v.getId() == R.id.EditText_MAF)
                {
                    nextHolder.edtText_MAF.requestFocus();
                }
                else if (v.getId() == R.id.EditText_Reference)
                {
                    nextHolder.edtText_Reference.requestFocus();
                }
                return true;
            }
            else
            {
                // Child 0 is the first visible row, which is not adapter position 0 once the list
                // has been scrolled.
                RootPipeViewHolder nextHolder = (RootPipeViewHolder) lstView_RootPipe.getChildAt(0).getTag();
                if (v.getId() == R.id.EditText_WL)
                {
                    nextHolder.edtText_TWL.requestFocus();
                }
                else if (v.getId() == R.id.EditText_TWL)
                {
                    nextHolder.edtText_IAF.requestFocus();
                }
                else if (v.getId() == R.id.EditText_IAF)
                {
                    nextHolder.edtText_MAF.requestFocus();
                }
                else if (v.getId() == R.id.EditText_MAF)
                {
                    nextHolder.edtText_Reference.requestFocus();
                }
                else if (v.getId() == R.id.EditText_Reference)
                {
                    nextHolder.edtText_Reference.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    if (nextHolder.position < lstView_RootPipe.getCount())
                    {
                        //hide keyboard
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return true;
            }
        }
    };
    /**
     * One watcher is created per EditText and remembers that view, so its id selects the model
     * field and its tag gives the row holder.
     */
    private class GenericTextWatcher implements TextWatcher {
        private String beforeText;
        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text before the change is saved so afterTextChanged can skip edits that end with
            // the same value.
            beforeText = s.toString();
            RootPipeViewHolder holder = (RootPipeViewHolder) view.getTag();
            // For the measurement fields the cursor is moved to the end of the old text.
            if (view.getId() == R.id.EditText_IAF) {
                holder.edtText_IAF.setSelection(beforeText.length());
            }
            else if (view.getId() == R.id.EditText_MAF)
            {
                holder.edtText_MAF.setSelection(beforeText.length());
            }
            else if (view.getId() == R.id.EditText_Reference && !mBinding)
            {
                holder.rootPipe.setReference(s.toString());
            }
            else if (view.getId() == R.id.EditText_TWL)
            {
                holder.edtText_TWL.setSelection(beforeText.length());
            }
            else if (view.getId() == R.id.EditText_WL)
            {
                holder.edtText_WL.setSelection(beforeText.length());
            }
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        /**
         * Writes the edited field into the row, marks the row checked, and turns AUD "" into "U".
         * Nothing is written while binding, when the text is unchanged, or for a blank field
         * becoming "0.00".
         */
        public void afterTextChanged(Editable s) {
           if (mBinding == true) //if binding
            {
                return;
            }
           if (view.getTag() == null)
            {
                return;
            }
            if (beforeText.equals(s.toString()))
            {
                //취소,수정후 값이 같을 경우 아무일도 수행하지 않습니다.
                return;
            }
           // A blank field becoming "0.00" does not count as an edit, so the row stays unchecked.
           if (beforeText.equals("") && s.toString().equals("0.00"))
            {
                return;
            }

            RootPipeViewHolder holder = (RootPipeViewHolder)view.getTag();
            switch (view.getId())
            {
                case R.id.EditText_WL:
                    holder.rootPipe.setWL(s.toString());
                    break;
                case R.id.EditText_TWL:
                    holder.rootPipe.setTWL(s.toString());
                    break;
                case R.id.EditText_IAF:
                    holder.rootPipe.setIAF(s.toString());
                    break;
                case R.id.EditText_MAF:
                    holder.rootPipe.setMAF(s.toString());
                    break;
                case R.id.EditText_Reference:
                    holder.rootPipe.setReference(s.toString());
                    break;
                default:
                    break;
            }

            // Any real edit checks the row so makeSaveString writes "Y" for it. Rows that are
            // still "A" keep that mark.
            holder.chkBox_Chk.setChecked(true);
            holder.rootPipe.setCheck(true);
            if (holder.rootPipe.getAUD().equals(""))
            {
                holder.rootPipe.setAUD("U");
            }
        }
    }
    /**
     * Runs on both gaining and losing focus. It makes the row being typed in the target of canal
     * adding and root delete, and relabels the add button with its tooth.
     */
    View.OnFocusChangeListener editTextOnFocusChangeListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getTag() == null)
            {
                return;
            }
            RootPipeViewHolder holder = (RootPipeViewHolder)v.getTag();
            btn_AddRoot.setText("#" + holder.rootPipe.getTooth() + " 근관추가");
            selectedRootPipe = holder.rootPipe;
        }
    };

    /**
     * Shared by both adapters. position is the adapter position set in getView, and the holder is
     * set as the tag of the row view and its child widgets so listeners can get back to the row.
     */
    public class RootPipeViewHolder
    {
        int position;
        TextView txtView_State;
        TextView txtView_MDate;
        TextView txtView_Tooth;
        TextView txtView_Canal;
        TextView txtView_Taperness;
        EditText edtText_TWL;
        EditText edtText_WL;
        EditText edtText_IAF;
        EditText edtText_MAF;
        CheckBox chkBox_F;
        CheckBox chkBox_FM;
        CheckBox chkBox_M;
        CheckBox chkBox_ML;
        CheckBox chkBox_T04;
        CheckBox chkBox_T06;
        CheckBox chkBox_Chk;
        EditText edtText_Reference;
        LinearLayout linLayout_MDate;
        LinearLayout linLayout_Contents;


        /**
         * Re-pointed on every getView, because a recycled row view keeps its holder but shows a
         * different RootPipe.
         */
        private RootPipe rootPipe;
        public void setRootPipe(RootPipe rootPipe)
        {
            this.rootPipe = rootPipe;
        }

        public RootPipe getRootPipe()
        {
            return this.rootPipe;
        }
    }
    /**
     * Read-only adapter for the checked registered rows. Rows are assumed to arrive grouped by
     * MDate, and the date header shows only where the date changes.
     */
    public class InsertedRootPipeRow extends ArrayAdapter<RootPipe>
    {
        Integer mLayoutResourceId;
        ArrayList<RootPipe> mItems;
        RootPipeViewHolder treatViewHolder;
        InputStream inStream;
        LayoutInflater inflater;

        public InsertedRootPipeRow(Context context, int layoutResourceId,  ArrayList<RootPipe> items)
        {
            super(context, layoutResourceId, items);
            // Overwrites the activity's appCommonClass field with the same application object.
            appCommonClass = (AppCommonClass) context.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            mItems=items;
        }

        /**
         * Returns null for positions at or beyond the list size instead of throwing.
         */
        public RootPipe getItems(int position) {
           if (mItems != null && mItems.size() > position) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RootPipe rootPipe = mItems.get(position);
            // Overwritten with the previous item when position > 0; it is only used for the date
            // comparison.
            RootPipe tempTreat = new RootPipe();

            //Row Cell 분할(View Cache)
            if (convertView == null)
            {
                // Inflation, view lookup and listener wiring happen only for a new row view; a
                // recycled view reuses its tagged holder.
                treatViewHolder = new RootPipeViewHolder();
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, null);

                treatViewHolder.setRootPipe(rootPipe);
                treatViewHolder.txtView_MDate = (TextView) convertView.findViewById(R.id.TextView_InsertedDate);
                treatViewHolder.txtView_Tooth = (TextView) convertView.findViewById(R.id.TextView_Tooth);
                treatViewHolder.txtView_Canal = (TextView) convertView.findViewById(R.id.TextView_Canal);
                treatViewHolder.edtText_TWL = (EditText) convertView.findViewById(R.id.EditText_TWL);
                treatViewHolder.edtText_WL = (EditText) convertView.findViewById(R.id.EditText_WL);
                treatViewHolder.edtText_IAF = (EditText) convertView.findViewById(R.id.EditText_IAF);
                treatViewHolder.edtText_MAF = (EditText) convertView.findViewById(R.id.EditText_MAF);
                treatViewHolder.chkBox_F = (CheckBox) convertView.findViewById(R.id.CheckBox_F);
                treatViewHolder.chkBox_FM = (CheckBox) convertView.findViewById(R.id.CheckBox_FM);
                treatViewHolder.chkBox_M = (CheckBox) convertView.findViewById(R.id.CheckBox_M);
                treatViewHolder.chkBox_ML = (CheckBox) convertView.findViewById(R.id.CheckBox_ML);
                treatViewHolder.chkBox_T04 = (CheckBox) convertView.findViewById(R.id.CheckBox_04);
                treatViewHolder.chkBox_T06 = (CheckBox) convertView.findViewById(R.id.CheckBox_06);
                treatViewHolder.edtText_Reference = (EditText) convertView.findViewById(R.id.EditText_Reference);
                treatViewHolder.linLayout_MDate = (LinearLayout) convertView.findViewById(R.id.LinearLayout_MDate);
                treatViewHolder.linLayout_Contents = (LinearLayout)convertView.findViewById(R.id.LinearLayout_Contents);

                //등록된 근관치료는 Read Only로 설정합니다.
                treatViewHolder.edtText_WL.setBackgroundColor(Color.TRANSPARENT);
                // Registered rows never get text watchers; clearing the edit backgrounds makes the
                // cells read as plain text.
                treatViewHolder.edtText_TWL.setBackgroundColor(Color.TRANSPARENT);
                treatViewHolder.edtText_IAF.setBackgroundColor(Color.TRANSPARENT);
                treatViewHolder.edtText_MAF.setBackgroundColor(Color.TRANSPARENT);
                treatViewHolder.edtText_Reference.setBackgroundColor(Color.TRANSPARENT);
                // Not focusable by touch, so a tap on a cell becomes a click that selects the row
                // instead of starting an edit.
                treatViewHolder.edtText_TWL.setFocusableInTouchMode(false);
                treatViewHolder.edtText_WL.setFocusableInTouchMode(false);
                treatViewHolder.edtText_IAF.setFocusableInTouchMode(false);
                treatViewHolder.edtText_MAF.setFocusableInTouchMode(false);
                treatViewHolder.edtText_Reference.setFocusableInTouchMode(false);

                // The flag boxes are disabled and have no listener, so their state only reflects
                // the model.
                treatViewHolder.chkBox_F.setEnabled(false);
                treatViewHolder.chkBox_FM.setEnabled(false);
                treatViewHolder.chkBox_M.setEnabled(false);
                treatViewHolder.chkBox_ML.setEnabled(false);
                treatViewHolder.chkBox_T04.setEnabled(false);
                treatViewHolder.chkBox_T06.setEnabled(false);

                // The row view and the four measurement cells all carry the holder for
                // insertedTreat_OnClickListener.
                convertView.setTag(treatViewHolder);

                //set edtText Tag
                treatViewHolder.edtText_TWL.setTag(treatViewHolder);
                treatViewHolder.edtText_WL.setTag(treatViewHolder);
                treatViewHolder.edtText_IAF.setTag(treatViewHolder);
                treatViewHolder.edtText_MAF.setTag(treatViewHolder);

                //set edtText ClickListener
                treatViewHolder.edtText_TWL.setOnClickListener(insertedTreat_OnClickListener);
                // Cell taps and row taps both go to the same selection handler.
                treatViewHolder.edtText_WL.setOnClickListener(insertedTreat_OnClickListener);
                treatViewHolder.edtText_IAF.setOnClickListener(insertedTreat_OnClickListener);
                treatViewHolder.edtText_MAF.setOnClickListener(insertedTreat_OnClickListener);
                convertView.setOnClickListener(insertedTreat_OnClickListener);
            }
            else
            {
                treatViewHolder = (RootPipeViewHolder)convertView.getTag();
                treatViewHolder.setRootPipe(rootPipe);
            }

            //Cell값 Bindind
            if (mBusy == false)
            {
                // position must be updated even for recycled rows, because the click handler
                // compares it with iInsteredRootPipeCurrentPosition.
                treatViewHolder.position = position;
                treatViewHolder.txtView_MDate.setText(rootPipe.getMDate());
                // With MDate values A, A, B at positions 0–2, the header shows at 0, hides at 1
                // and shows at 2.
                if (position > 0)
                {
                    tempTreat = mItems.get(position - 1);
                    if (treatViewHolder.txtView_MDate.getText().equals(tempTreat.getMDate()))
                    {
                        treatViewHolder.linLayout_MDate.setVisibility(View.GONE);
                    }
                    else
                    {
                        treatViewHolder.linLayout_MDate.setVisibility(View.VISIBLE);
                    }
                }
                else if (position == 0)
                {
                    treatViewHolder.linLayout_MDate.setVisibility(View.VISIBLE);
                }

                treatViewHolder.txtView_Tooth.setText(rootPipe.getTooth());
                treatViewHolder.txtView_Canal.setText(rootPipe.getCanal());
                treatViewHolder.edtText_TWL.setText(rootPipe.getTWL());
                treatViewHolder.edtText_WL.setText(rootPipe.getWL());
                treatViewHolder.edtText_IAF.setText(rootPipe.getIAF());
                treatViewHolder.edtText_MAF.setText(rootPipe.getMAF());
                treatViewHolder.chkBox_F.setChecked(rootPipe.getF().equals("Y"));
                treatViewHolder.chkBox_FM.setChecked(rootPipe.getFM().equals("Y"));
                treatViewHolder.chkBox_M.setChecked(rootPipe.getM().equals("Y"));
                treatViewHolder.chkBox_ML.setChecked(rootPipe.getML().equals("Y"));
                treatViewHolder.chkBox_T04.setChecked(rootPipe.getT04().equals("Y"));
                treatViewHolder.chkBox_T06.setChecked(rootPipe.getT06().equals("Y"));
                treatViewHolder.edtText_Reference.setText(rootPipe.getReference());

                // Every row sharing the selected master key is highlighted, so all canals of one
                // treatment light up together.
                if (selectedInsertRootPipe != null)
                {
                    if (rootPipe.getMasterKey().equals(selectedInsertRootPipe.getMasterKey()))
                    {
                        convertView.setBackgroundDrawable(null);
                        convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
                    }
                    else
                    {
                        convertView.setBackgroundDrawable(null);
                    }
                }
            }
            // Returns the recycled or newly inflated view with its holder bound to this position.
            return convertView;
        }
    }

    /**근관 채우기 리스트 애답터**/
    public class RootPipeRow extends ArrayAdapter<RootPipe>
    {
        /**
         * Editable adapter for mRootPipeList. Watchers and listeners are attached once per
         * inflated view and find the current row through the holder tag.
         */
        Integer mLayoutResourceId;
        ArrayList<RootPipe> mItems;
        RootPipeViewHolder treatViewHolder;
        InputStream inStream;
        LayoutInflater inflater;

        public RootPipeRow(Context context, int layoutResourceId,  ArrayList<RootPipe> items)
        {
            super(context, layoutResourceId, items);
            appCommonClass = (AppCommonClass) context.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            this.mItems=items;

        }

        /**
         * Returns null past the end of the list, like InsertedRootPipeRow.getItems.
         */
        public RootPipe getItems(int position) {
            if (mItems != null && mItems.size() > position) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RootPipe rootPipe = mItems.get(position);

            //Row Cell 분할(View Cache)
            if (convertView == null)
            {
                // Unlike the registered list, the row checkbox and every flag box are wired here.
                treatViewHolder = new RootPipeViewHolder();
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, null);

                treatViewHolder.setRootPipe(rootPipe);
                treatViewHolder.txtView_MDate = (TextView) convertView.findViewById(R.id.TextView_InsertedDate);
                treatViewHolder.txtView_Tooth = (TextView)convertView.findViewById(R.id.TextView_Tooth);
                treatViewHolder.txtView_Canal = (TextView)convertView.findViewById(R.id.TextView_Canal);
                treatViewHolder.edtText_TWL = (EditText)convertView.findViewById(R.id.EditText_TWL);
                treatViewHolder.edtText_WL = (EditText)convertView.findViewById(R.id.EditText_WL);
                treatViewHolder.edtText_IAF = (EditText)convertView.findViewById(R.id.EditText_IAF);
                treatViewHolder.edtText_MAF = (EditText)convertView.findViewById(R.id.EditText_MAF);
                treatViewHolder.chkBox_F = (CheckBox)convertView.findViewById(R.id.CheckBox_F);
                treatViewHolder.chkBox_FM = (CheckBox)convertView.findViewById(R.id.CheckBox_FM);
                treatViewHolder.chkBox_M = (CheckBox)convertView.findViewById(R.id.CheckBox_M);
                treatViewHolder.chkBox_ML = (CheckBox)convertView.findViewById(R.id.CheckBox_ML);
                treatViewHolder.chkBox_T04 = (CheckBox)convertView.findViewById(R.id.CheckBox_04);
                treatViewHolder.chkBox_T06 = (CheckBox)convertView.findViewById(R.id.CheckBox_06);
                treatViewHolder.chkBox_Chk = (CheckBox)convertView.findViewById(R.id.CheckBox_Chk);
                treatViewHolder.edtText_Reference = (EditText)convertView.findViewById(R.id.EditText_Reference);
                treatViewHolder.linLayout_MDate = (LinearLayout) convertView.findViewById(R.id.LinearLayout_MDate);
                //set tag
                treatViewHolder.edtText_WL.setTag(treatViewHolder);
                // Every editable widget carries the holder, because the watchers and listeners
                // read their row from the tag.
                treatViewHolder.edtText_TWL.setTag(treatViewHolder);
                treatViewHolder.edtText_IAF.setTag(treatViewHolder);
                treatViewHolder.edtText_MAF.setTag(treatViewHolder);
                treatViewHolder.edtText_Reference.setTag(treatViewHolder);
                treatViewHolder.chkBox_F.setTag(treatViewHolder);
                treatViewHolder.chkBox_FM.setTag(treatViewHolder);
                treatViewHolder.chkBox_M.setTag(treatViewHolder);
                treatViewHolder.chkBox_ML.setTag(treatViewHolder);
                treatViewHolder.chkBox_T04.setTag(treatViewHolder);
                treatViewHolder.chkBox_T06.setTag(treatViewHolder);
                treatViewHolder.chkBox_Chk.setTag(treatViewHolder);

                //select text on getFocus
                treatViewHolder.edtText_WL.setSelectAllOnFocus(true);
                // Selecting the whole text on focus lets a typed value replace the old one.
                treatViewHolder.edtText_TWL.setSelectAllOnFocus(true);
                treatViewHolder.edtText_IAF.setSelectAllOnFocus(true);
                treatViewHolder.edtText_MAF.setSelectAllOnFocus(true);
                treatViewHolder.edtText_Reference.setSelectAllOnFocus(true);
                // Each field gets its own watcher because GenericTextWatcher keeps the view and
                // the previous text.
                treatViewHolder.edtText_WL.addTextChangedListener(new GenericTextWatcher(treatViewHolder.edtText_WL));
                treatViewHolder.edtText_TWL.addTextChangedListener(new GenericTextWatcher(treatViewHolder.edtText_TWL));
                treatViewHolder.edtText_IAF.addTextChangedListener(new GenericTextWatcher(treatViewHolder.edtText_IAF));
                treatViewHolder.edtText_MAF.addTextChangedListener(new GenericTextWatcher(treatViewHolder.edtText_MAF));
                treatViewHolder.edtText_Reference.addTextChangedListener(new GenericTextWatcher(treatViewHolder.edtText_Reference));
                // Shares one IME listener that moves focus across rows and columns.
                treatViewHolder.edtText_WL.setOnEditorActionListener(editTextOnEditorActionListener);
                treatViewHolder.edtText_TWL.setOnEditorActionListener(editTextOnEditorActionListener);
                treatViewHolder.edtText_IAF.setOnEditorActionListener(editTextOnEditorActionListener);
                treatViewHolder.edtText_MAF.setOnEditorActionListener(editTextOnEditorActionListener);
                treatViewHolder.edtText_Reference.setOnEditorActionListener(editTextOnEditorActionListener);
                // Focusing any field makes its row the current selectedRootPipe.
                treatViewHolder.edtText_WL.setOnFocusChangeListener(editTextOnFocusChangeListener);
                treatViewHolder.edtText_TWL.setOnFocusChangeListener(editTextOnFocusChangeListener);
                treatViewHolder.edtText_IAF.setOnFocusChangeListener(editTextOnFocusChangeListener);
                treatViewHolder.edtText_MAF.setOnFocusChangeListener(editTextOnFocusChangeListener);
                treatViewHolder.edtText_Reference.setOnFocusChangeListener(editTextOnFocusChangeListener);

                // The row checkbox and the six flag boxes share one listener that branches on view
                // id.
                treatViewHolder.chkBox_Chk.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                treatViewHolder.chkBox_F.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                treatViewHolder.chkBox_FM.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                treatViewHolder.chkBox_M.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                treatViewHolder.chkBox_ML.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                treatViewHolder.chkBox_T04.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                treatViewHolder.chkBox_T06.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);

                convertView.setTag(treatViewHolder);
                // A tap on the row outside the fields goes to rootPipe_OnClickListener.
                convertView.setOnClickListener(rootPipe_OnClickListener);
            }
            else
            {
                // The recycled holder keeps its widgets and listeners; only the row it points to
                // changes.
                treatViewHolder = (RootPipeViewHolder)convertView.getTag();
                treatViewHolder.setRootPipe(rootPipe);
            }
            //화면구성
            mBinding = true;
            treatViewHolder.txtView_MDate.setVisibility(View.GONE);
            treatViewHolder.txtView_Tooth.setVisibility(View.VISIBLE);
            treatViewHolder.chkBox_Chk.setVisibility(View.VISIBLE);
            treatViewHolder.linLayout_MDate.setVisibility(View.GONE);

            // Read by the IME listener to find the next row and by the click handler to detect a
            // repeat tap.
            treatViewHolder.position = position;
            treatViewHolder.txtView_Tooth.setText(rootPipe.getTooth());
            treatViewHolder.txtView_Canal.setText(rootPipe.getCanal());
            treatViewHolder.edtText_TWL.setText(rootPipe.getTWL());
            treatViewHolder.edtText_WL.setText(rootPipe.getWL());
            treatViewHolder.edtText_IAF.setText(rootPipe.getIAF());
            treatViewHolder.edtText_MAF.setText(rootPipe.getMAF());
            treatViewHolder.chkBox_F.setChecked(rootPipe.getF().equals("Y"));
            treatViewHolder.chkBox_FM.setChecked(rootPipe.getFM().equals("Y"));
            treatViewHolder.chkBox_M.setChecked(rootPipe.getM().equals("Y"));
            treatViewHolder.chkBox_ML.setChecked(rootPipe.getML().equals("Y"));
            treatViewHolder.chkBox_T04.setChecked(rootPipe.getT04().equals("Y"));
            treatViewHolder.chkBox_T06.setChecked(rootPipe.getT06().equals("Y"));
            treatViewHolder.edtText_Reference.setText(rootPipe.getReference());

            // The row checkbox is set last, from the model's check flag.
            if (rootPipe.getCheck())
            {
                treatViewHolder.chkBox_Chk.setChecked(true);
            }
            else
            {
                treatViewHolder.chkBox_Chk.setChecked(false);
            }

            // Enables the WL and TWL fields on every bind, whether the view is new or recycled.
            treatViewHolder.edtText_WL.setEnabled(true);
            treatViewHolder.edtText_TWL.setEnabled(true);
            mBinding = false;

            return convertView;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initControl must run before the first load, because the request uses mPatientID and the
        // result handler reads mTreatDate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_rootpipecontrol);

        this.mContext = this;
        appCommonClass = (AppCommonClass) getApplicationContext();

        //UI 구성
        initControl();

        //load data
        getInsteredRootPipe(true);
    }

    private void initControl()
    {
        // The launch intent supplies the patient, chart and treatment context. It is kept so the
        // close button can return it.
        intentRecieved= getIntent();
        mPatientID = intentRecieved.getStringExtra("patientid");
        mChartId = intentRecieved.getStringExtra("ChartId");
        mPatientName = intentRecieved.getStringExtra("PatientName");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        // A treatment date passed in makes the first load open the entry with that date.
        mTreatDate = intentRecieved.getStringExtra("TreatDate");

        btn_PatientInfo = (Button)findViewById(R.id.Button_PatientInfo);
        btn_Close = (Button)findViewById(R.id.Button_Close);
        btn_MemoEdit = (Button)findViewById(R.id.Button_MemoEdit);
        btn_Delete = (Button)findViewById(R.id.Button_Delete);
        btn_ToothDelete = (Button)findViewById(R.id.Button_ToothDelete);
        btn_RootDelete = (Button)findViewById(R.id.Button_RootDelete);
        btn_TreatDate = (Button)findViewById(R.id.Button_Date);
        btn_AddRoot = (Button)findViewById(R.id.Button_AddRoot);
        btn_Save = (Button)findViewById(R.id.Button_Save);
        btn_New = (Button)findViewById(R.id.Button_New);

        teethControl = (TeethControl)findViewById(R.id.teethControl);
        lstView_InsertedRootPipe = (ListView)findViewById(R.id.ListView_InsertedRootPipe);
        lstView_RootPipe = (ListView)findViewById(R.id.ListView_InsertRootPipe);

        linLayout_EtcOperation = (LinearLayout)findViewById(R.id.LinearLayout_TreatEtcOperation);

        btn_Close.setOnClickListener(onClickEvent_Close);//닫기
        btn_TreatDate.setOnClickListener(onClickEvent_TreatDate);//진료일자
        btn_Delete.setOnClickListener(onClickEvent_Delete);//삭제
        btn_RootDelete.setOnClickListener(onClickEvent_Delete);//근관삭제
        btn_ToothDelete.setOnClickListener(onClickEvent_Delete);//치아삭제
        btn_Save.setOnClickListener(onClickEvent_Save);//저장
        btn_AddRoot.setOnClickListener(onClickEvent_AddRoot);//근관추가
        btn_New.setOnClickListener(onClickEvent_New);//신규

        //환자정보 setting
        if (appCommonClass.currentPatientInfo != null)
        {
            // The banner text is shown only when the application object has patient info.
            btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        }

        // TeethControl gets the patient ID before any tooth can be selected.
        teethControl.setPatientId(mPatientID);

        // Formats today as "yyyy-MM-dd", the same form as MDate, so checkExistTreatDate can
        // compare them as strings.
        mCurDate = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());

        //Treat date setting
        if (mTreatDate == null || mTreatDate.equals("")) {
            // A missing or blank date falls back to today, so the first load looks for an entry
            // dated today and clicks New if there is none.
            btn_TreatDate.setText(mTreatDate = mCurDate);
        }
        else {
            btn_TreatDate.setText(mTreatDate);
        }
    }

    /**
     * Asks through SPenSDKUtils.alertActivityFinish before closing whenever the edit list has any
     * row, because makeSaveString returns "" only for an empty list. The call also sets every row
     * not marked "A" to "U".
     */
    @Override
    public void onBackPressed() {
        if (mRootPipeList != null && !makeSaveString().equals("")) //변경사항이 있을 경우
        {
            SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
        }
        else
        {
            finish();
        }
    }

    //Dialog List Dismiss
    public void dialogDismiss()
    {
        // Needs the popup shown by the add-canal button; the reference is dropped after closing.
        qa.dismiss();
        qa = null;
    }

    //등록된 근관리스트 불러오기
    private void getInsteredRootPipe(boolean loadActivity)
    {
        // Q2 sends only the patient ID. loadActivity rides along as the fourth AsyncTask argument
        // and reaches setInsteredRootPipeList.
        String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams mpParams = new MultipartParams();
        try
        {
            mpParams.addMultipartContent("request", "TxRootPipe");
            mpParams.addMultipartContent("requesttype", "json");
            mpParams.addMultipartContent("tag", "Q2");
            mpParams.addMultipartContent("patientid", mPatientID);

            new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_INSTEREDROOTPIPELIST, requestURL, mpParams, loadActivity);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        finally
        {
            System.gc();
        }
    }

    //선택된 치아별 RootPipe list 불러오기
    private void setToothRootPipeInfo(String tooths)
    {
        // The add button label drops any tooth number because the selection is about to change.
        btn_AddRoot.setText("근관추가");

        // An empty tooth string clears the list without a request. mRootPipeList keeps its old
        // rows.
        if (tooths.equals(""))
        {
            lstView_RootPipe.setAdapter(null);
        }
        else
        {
            String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
            MultipartParams mpParams = new MultipartParams();
            try
            {
                mpParams.addMultipartContent("request", "TxRootPipe");
                mpParams.addMultipartContent("requesttype", "json");
                mpParams.addMultipartContent("tag", "Q1");
                // The teeth are wrapped in parentheses, so "11,12" is sent as "(11,12)".
                mpParams.addMultipartContent("tooth", "(" + tooths + ")");

                // Request code 100 sends the response to setRootPipeList.
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ROOTPIPELIST, requestURL, mpParams);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            finally
            {
                System.gc();
            }
        }
    }

    //근관 및 치아 삭제하기
    private void deleteRootPipe(String code)
    {
        // D2 deletes a registered entry and needs selectedInsertRootPipe. D1 and D3 act on an edit
        // row and need selectedRootPipe.
        if (code.equals("D2"))  //등록된 근관치료 삭제
        {
            if (selectedInsertRootPipe == null)
            {
                return;
            }
        }
        else
        {
            if (selectedRootPipe == null)
            {
                return;
            }
        }

        String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams mpParams = new MultipartParams();
        try
        {
            mpParams.addMultipartContent("request", "TxRootPipe");
            mpParams.addMultipartContent("requesttype", "json");
            mpParams.addMultipartContent("tag", code);
            mpParams.addMultipartContent("userid", appCommonClass.currentDoctorID);
            mpParams.addMultipartContent("patientid", mPatientID);

            // D2 identifies the entry by date and master key only. D1 and D3 also send the detail
            // key and the tooth.
            if (code.equals("D2"))
            {
                mpParams.addMultipartContent("mdate", selectedInsertRootPipe.getMDate());
                mpParams.addMultipartContent("masterkey", selectedInsertRootPipe.getMasterKey());
            }
            else
            {
                mpParams.addMultipartContent("mdate", selectedRootPipe.getMDate());
                mpParams.addMultipartContent("masterkey", selectedRootPipe.getMasterKey());
                mpParams.addMultipartContent("detailkey", selectedRootPipe.getDetailKey());
                mpParams.addMultipartContent("tooth", selectedRootPipe.getTooth());
            }
            // D2 stays on 103, D1 uses 105 and D3 uses 104. setDeleteRootPipeList only tells 103
            // apart from the other two.
            int REQUEST_CODE = REQUEST_CODE_DATA_SAVE_ROOTPIPE;
            if (code.equals("D1"))
            {
                REQUEST_CODE = REQUEST_CODE_DATA_DELETEROOTPIPEROW;
            }
            else if (code.equals("D3"))
            {
                REQUEST_CODE = REQUEST_CODE_DATA_DELETEROOTPIPETOOTH;
            }
            // Delete responses always go to setDeleteRootPipeList through DeleteHttpThread,
            // whatever the code.
            new DeleteHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE, requestURL, mpParams);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        finally
        {
            System.gc();
        }
    }

    @Override
    public void didSelectedRoot(String value) {
        // Adds the picked canal as a new row for the selected tooth. A canal the tooth already has
        // is refused with a notice.
        if (selectedRootPipe == null)
        {
            return;
        }

        for (int i = 0; i < mRootPipeList.size(); i++) {
            if (mRootPipeList.get(i).getTooth().equals(selectedRootPipe.getTooth())) {
                if (mRootPipeList.get(i).getCanal().equals(value)) {
                    //build Dialog
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle("근관확인");
                    alert.setMessage("동일한 근관은 추가 할 수 없습니다.");
                    alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    alert.show();

                    return;
                }
            }
        }

        RootPipe root = new RootPipe();
        // Element 0 exists because the add button opens the popup only for a non-empty list. The
        // new row gets that row's master key and date.
        root.setMasterKey(mRootPipeList.get(0).getMasterKey());
        // A detail key of -1 and AUD "A" mark a row that is not yet on the server, the same as the
        // template rows from setRootPipeList.
        root.setDetailKey("-1");
        root.setMDate(mRootPipeList.get(0).getMDate());
        root.setTooth(selectedRootPipe.getTooth());
        root.setCanal(value);
        root.setTWL("");
        root.setWL("");
        root.setIAF("");
        root.setMAF("");
        root.setTaperness("");
        root.setReference("");
        root.setF("N");
        root.setFM("N");
        root.setM("N");
        root.setML("N");
        root.setT04("N");
        root.setT06("N");
        root.setMemo("");
        root.setAUD("A");
        // Sort is taken before the add. With 3 rows the new row gets sort "2" while it sits at
        // index 3.
        root.setSort(String.valueOf(mRootPipeList.size() - 1));

        mRootPipeList.add(root);

        // A fresh adapter redraws the whole list, so the new row shows without notifying the old
        // adapter.
        rootPipeRow = new RootPipeRow(this, R.layout.ct_rootpipelistrow, mRootPipeList);
        lstView_RootPipe.setAdapter(rootPipeRow);
    }

    //등록된 근관리스트 Bind
    private void setInsteredRootPipeList(InputStream in, boolean loadActivity)
    {
        // Parses the Q2 response into mInsteredRootPipeList and shows only the rows whose Chk is
        // "Y". A parse error keeps the rows read so far; the adapter is rebuilt in every case that
        // gets past the blank-result return.
        ArrayList<RootPipe> mCheckedList = new ArrayList<>();
        try
        {
            String resultData = ConvertUtilClass.getString(in);
            in.close();

            if (resultData == "")
            {
                return;
            }

            JSONObject jsonObject = null;
            jsonObject = new JSONObject(resultData);

            // When Result is false the old mInsteredRootPipeList is kept, but the display is
            // rebuilt from the empty checked list.
            if (jsonObject.getBoolean("Result") == true)
            {
                JSONArray jsonArray = jsonObject.getJSONArray("Table");

                int iItemCount = jsonArray.length();
                // A new list is created for each successful response, so rows from the previous
                // load never stay in it.
                mInsteredRootPipeList = new ArrayList<>();

                for (int iItem = 0; iItem < iItemCount ; iItem++)
                {
                    JSONObject itemObject = jsonArray.getJSONObject(iItem);
                    RootPipe rootPipe = new RootPipe();
                    //값설정
                    rootPipe.setMasterKey(itemObject.getString("C84"));	//MasterKey
                    rootPipe.setDetailKey(itemObject.getString("C77"));	//DetailKey
                    rootPipe.setMDate(itemObject.getString("C28"));			//treatDate
                    rootPipe.setTooth(itemObject.getString("C34"));;			//tooth
                    rootPipe.setCanal(itemObject.getString("C26"));				//canal
                    rootPipe.setTWL(itemObject.getString("C61"));					//twl
                    rootPipe.setWL(itemObject.getString("C46"));						//wl
                    rootPipe.setIAF(itemObject.getString("C17"));					//iaf
                    rootPipe.setMAF(itemObject.getString("C55"));					//maf
                    rootPipe.setTaperness(itemObject.getString("C41"));		//taperness
                    rootPipe.setReference(itemObject.getString("C64"));  //reference
                    rootPipe.setF(itemObject.getString("F"));						//F
                    rootPipe.setFM(itemObject.getString("FM"));					//FM
                    rootPipe.setM(itemObject.getString("M"));						//M
                    rootPipe.setML(itemObject.getString("ML"));					//ML
                    rootPipe.setT04(itemObject.getString("04"));					//04
                    rootPipe.setT06(itemObject.getString("06"));					//06
                    // Chk "Y" decides both the row's check flag and whether the row is displayed.
                    rootPipe.setCheck(itemObject.getString("Chk").equals("Y"));
                    // A missing or blank sort column becomes "0", so RootPipeComparator can always
                    // parse it.
                    if (itemObject.has("C27"))
                    {
                        if (itemObject.getString("C27").equals(""))
                            rootPipe.setSort("0");
                        else
                            rootPipe.setSort(itemObject.getString("C27"));
                    }
                    else
                    {
                        rootPipe.setSort("0");
                    }

                    // Rows from the server start with AUD "", which GenericTextWatcher turns into
                    // "U" on edit and makeSaveString turns into "U" anyway.
                    rootPipe.setAUD("");

                    mInsteredRootPipeList.add(rootPipe);

                    if (rootPipe.getCheck())
                        mCheckedList.add(rootPipe);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Makes later loops in editeModeBind and checkExistTreatDate work even when the first load
        // failed.
        if (mInsteredRootPipeList == null)
        {
            mInsteredRootPipeList = new ArrayList<>();
        }
        insertedRootPipeRow = new InsertedRootPipeRow(this, R.layout.ct_rootpipelistrow, mCheckedList);
        lstView_InsertedRootPipe.setAdapter(insertedRootPipeRow);
        //binding

        if (loadActivity == true)
        {
            // When opening after load, save or delete, the first registered row dated mTreatDate
            // is selected, scrolled to and bound for editing. btn_Save is re-enabled here after a
            // successful save.
            for (int i = 0; i < mInsteredRootPipeList.size(); i++) {
                if (mInsteredRootPipeList.get(i).getMDate().equals(mTreatDate)) {
                    selectedInsertRootPipe = mInsteredRootPipeList.get(i);
                    // The match is found in the full list, but the scroll position comes from the
                    // displayed checked list. indexOf gives -1 for an unchecked row.
                    int shownPosition = mCheckedList.indexOf(selectedInsertRootPipe);
                    didSelectedPosition(shownPosition);
                    lstView_InsertedRootPipe.setSelection(shownPosition);

                    editeModeBind();

                    // Clearing the date stops the fallback below from running after a match.
                    mTreatDate = "";
                    btn_Save.setEnabled(true);
                    break;
                }
            }
            // No row has the date, so the screen resets to a new entry through the New button.
            if (mTreatDate.equals("") == false) {
                mTreatDate = "";
                btn_New.performClick();
            }
        }
    }
    //치아별 근관리스트 Bind
    private void setRootPipeList(InputStream in)
    {
        // Builds blank template rows for each tooth and canal returned by Q1. Each row is marked
        // "A", gets key -1 and takes its date from the date button.
        try
        {
            String resultData = ConvertUtilClass.getString(in);
            in.close();

            if (resultData == "")
            {
                return;
            }

            JSONObject jsonObject = null;
            jsonObject = new JSONObject(resultData);

            if (jsonObject.getBoolean("Result") == true)
            {
                JSONArray jsonArray = jsonObject.getJSONArray("Table");

                int iItemCount = jsonArray.length();
                // The list is replaced, so rows added through didSelectedRoot for the previous
                // selection are dropped.
                mRootPipeList = new ArrayList<>();

                for (int iItem = 0; iItem < iItemCount ; iItem++)
                {
                    JSONObject itemObject = jsonArray.getJSONObject(iItem);
                    RootPipe rootPipe = new RootPipe();
                    //값설정
                    rootPipe.setMasterKey("-1");	//MasterKey
                    rootPipe.setDetailKey("-1");	//DetailKey
                    rootPipe.setMDate(btn_TreatDate.getText().toString());			//treatDate
                    rootPipe.setTooth(itemObject.getString("C32"));;			//tooth
                    rootPipe.setCanal(itemObject.getString("C26"));				//canal
                    rootPipe.setTWL("");					//twl
                    rootPipe.setWL("");						//wl
                    rootPipe.setIAF("");					//iaf
                    rootPipe.setMAF("");					//maf
                    rootPipe.setTaperness("");		//taperness
                    rootPipe.setReference("");  //reference
                    rootPipe.setF("N");						//F
                    rootPipe.setFM("N");					//FM
                    rootPipe.setM("N");						//M
                    rootPipe.setML("N");					//ML
                    rootPipe.setT04("N");					//04
                    rootPipe.setT06("N");					//06
                    rootPipe.setMemo("");

                    rootPipe.setAUD("A");
                    // Sort comes from the response and orders canals within a tooth in
                    // RootPipeComparator.
                    rootPipe.setSort(itemObject.getString("Sort"));

                    mRootPipeList.add(rootPipe);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any failure the edit list is left empty.
            mRootPipeList = new ArrayList<>();
        }

        //등록된 근관에서 복사시
        //근관채우기 등록리스트와 같은 치아, 근관이 같다면 기존 RootPipe List에 포함합니다.
        if (mSelectedRootPipeList != null && mSelectedRootPipeList.size() > 0)
        {
            // Merges the opened entry into the templates. A matching tooth and canal takes the
            // registered values and keys and gets AUD "" (an update). An unmatched row is inserted
            // after the last template with the same tooth. Example: templates 16 MB, 16 DB, 16 P
            // at 0–2 and registered 16 MB2 give existCanalIndex 2, so it goes in at 3.
            for (int i = 0; i < mSelectedRootPipeList.size(); i++)
            {
                boolean bExists = false;
                // Stays 0 when no template has the tooth, so such a registered row is inserted at
                // index 1.
                int existCanalIndex = 0;
                for (int index = 0; index < mRootPipeList.size(); index++) {
                    if (mRootPipeList.get(index).getTooth().equals(mSelectedRootPipeList.get(i).getTooth())) {
                        if (mRootPipeList.get(index).getCanal().equals(mSelectedRootPipeList.get(i).getCanal())) {
                            mRootPipeList.get(index).setMasterKey(mSelectedRootPipeList.get(i).getMasterKey());
                            mRootPipeList.get(index).setDetailKey(mSelectedRootPipeList.get(i).getDetailKey());
                            mRootPipeList.get(index).setMDate(mSelectedRootPipeList.get(i).getMDate());
                            mRootPipeList.get(index).setMemo(mSelectedRootPipeList.get(i).getMemo());
                            mRootPipeList.get(index).setCheck(mSelectedRootPipeList.get(i).getCheck());
                            mRootPipeList.get(index).setWL(mSelectedRootPipeList.get(i).getWL());
                            mRootPipeList.get(index).setTWL(mSelectedRootPipeList.get(i).getTWL());
                            mRootPipeList.get(index).setIAF(mSelectedRootPipeList.get(i).getIAF());
                            mRootPipeList.get(index).setMAF(mSelectedRootPipeList.get(i).getMAF());
                            mRootPipeList.get(index).setReference(mSelectedRootPipeList.get(i).getReference());
                            mRootPipeList.get(index).setF(mSelectedRootPipeList.get(i).getF());
                            mRootPipeList.get(index).setFM(mSelectedRootPipeList.get(i).getFM());
                            mRootPipeList.get(index).setM(mSelectedRootPipeList.get(i).getM());
                            mRootPipeList.get(index).setML(mSelectedRootPipeList.get(i).getML());
                            mRootPipeList.get(index).setT04(mSelectedRootPipeList.get(i).getT04());
                            mRootPipeList.get(index).setT06(mSelectedRootPipeList.get(i).getT06());
                            mRootPipeList.get(index).setTaperness(mSelectedRootPipeList.get(i).getTaperness());
                            mRootPipeList.get(index).setSort(mSelectedRootPipeList.get(i).getSort());
                            mRootPipeList.get(index).setAUD("");

                            bExists = true;
                        }

                        // Updated on every tooth match, even a canal mismatch, so it ends at the
                        // last template for that tooth.
                        existCanalIndex = index;
                    }
                }
                //이미 등록된 근관이 아닐경우
                if (!bExists)
                {
                    //등록된 치아 뒤에 데이터를 넣습니다.
                    mRootPipeList.add(existCanalIndex + 1, mSelectedRootPipeList.get(i));
                }
            }
            //Sorting
            Collections.sort(mRootPipeList, new RootPipeComparator());
        }
        else if (mRootPipeList.size() > 0) //등록리스트에서 복사가 아닐경우
        {
            //심볼클릭시 첫번째 row default select!
            selectedRootPipe = mRootPipeList.get(0);
            // The default pick makes the first row the target of canal adding without a tap.
            // Merged lists get no default.
            iRootPipeCurrentPosition = 0;
            btn_AddRoot.setText("#" + mRootPipeList.get(0).getTooth() + " 근관추가");
        }

        // The list is shown after either branch, using a new adapter.
        rootPipeRow = new RootPipeRow(this, R.layout.ct_rootpipelistrow, mRootPipeList);
        lstView_RootPipe.setAdapter(rootPipeRow);
    }
    //rootPipe Treat 저장하기
    private void setSaveRootPipe(InputStream in)
    {
        // On success the current date is remembered and the registered list is reloaded in opening
        // mode, which selects the saved entry again and re-enables btn_Save.
        try
        {
            String resultData = ConvertUtilClass.getString(in);
            in.close();

            if (resultData == "")
            {
                btn_Save.setEnabled(true);
                return;
            }

            JSONObject jsonObject = null;
            jsonObject = new JSONObject(resultData);

            if (jsonObject.getBoolean("Result") == true)
            {
                mTreatDate = btn_TreatDate.getText().toString();
                getInsteredRootPipe(true);
            }
            else
            {
                // A false Result, a blank response or a parse error re-enables the button so the
                // user can retry.
                btn_Save.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            btn_Save.setEnabled(true);
        }
    }
    //삭제후 등록된 근관리스트 불러오기
    private void setDeleteRootPipeList(InputStream in, int requestCode)
    {
        // After a successful delete the registered list is reloaded in opening mode. For D2 (code
        // 103) the screen first resets through New. For D1 and D3 the current date is kept, so the
        // same entry reopens.
        try
        {
            String resultData = ConvertUtilClass.getString(in);
            in.close();

            if (resultData == "")
            {
                return;
            }

            JSONObject jsonObject = null;
            jsonObject = new JSONObject(resultData);

            if (jsonObject.getBoolean("Result") == true)
            {
                if (requestCode == REQUEST_CODE_DATA_SAVE_ROOTPIPE) //등록된 근관치료 삭제
                {
                    //근관치료 전부 삭제시
                    btn_New.performClick();
                }
                else
                {
                    // mTreatDate is consumed by setInsteredRootPipeList after the reload.
                    mTreatDate = btn_TreatDate.getText().toString();
                }
                // Clears any tooth number from the add button, because the deleted row may have
                // been the one selected.
                btn_AddRoot.setText("근관추가");
                getInsteredRootPipe(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Treat 편집모드 Binding
    private void editeModeBind()
    {
        // Opens the selected registered entry for editing. It locks the date button to the entry's
        // date, collects the entry's rows by master key and selects their teeth. Fetching the
        // tooth templates then lets setRootPipeList merge them.
        if (selectedInsertRootPipe == null)
        {
            return;
        }

        //set treat date
        btn_TreatDate.setText(selectedInsertRootPipe.getMDate());
        // The date is locked because the rows being edited keep their registered MDate.
        btn_TreatDate.setEnabled(false);

        //target data binding!
        if (mRootPipeList == null)
        {
            mRootPipeList = new ArrayList<>();
        }

        if (mSelectedRootPipeList == null)
        {
            mSelectedRootPipeList = new ArrayList<>();
        }

        // The list is refilled on each bind, so rows from a previously opened entry never get
        // merged.
        mSelectedRootPipeList.clear();

        String tooth = "";
        for (int i = 0; i < mInsteredRootPipeList.size(); i++)
        {
            if (mInsteredRootPipeList.get(i).getMasterKey().equals(selectedInsertRootPipe.getMasterKey()))
            {
                if (tooth == "")
                {
                    tooth = mInsteredRootPipeList.get(i).getTooth();
                }
                else
                {
                    // i - 1 is valid here: tooth is only non-empty after an earlier match, so i >
                    // 0.
                    if (mInsteredRootPipeList.get(i - 1).getTooth() != mInsteredRootPipeList.get(i).getTooth())
                    {
                        tooth = tooth + ",";
                        tooth = tooth + mInsteredRootPipeList.get(i).getTooth();
                    }
                }
                // Each row with the selected entry's master key is collected, checked or not.
                mSelectedRootPipeList.add(mInsteredRootPipeList.get(i));
            }
        }

        //선택된 치아 binding
        teethControl.setSelectedTeeth(tooth);
        //치아의 근관정보 불러오기
        setToothRootPipeInfo(teethControl.getSelectedTeeth());
    }

    //선택된 row index 등록
    private void didSelectedPosition(int position)
    {
        // Only records the index; callers repaint the rows separately.
        iInsteredRootPipeCurrentPosition = position;
    }

    //Set Row Color and focus
    private void SetInsertedTreatRowColor(View currentView) //등록된 리스트
    {
        //clear existing background resource
        for (int iRow = 0; iRow < lstView_InsertedRootPipe.getChildCount(); iRow++)
        {
            // Each visible row is reset and may be highlighted again, because SetTreatRowColorAt
            // decides from the current selection, not from which view was tapped.
            SetTreatRowColorAt(lstView_InsertedRootPipe.getChildAt(iRow), "I");
        }

        //highlight current row
        SetTreatRowColorAt(currentView, "I");

    }
    private void SetTreatRowColor(View currentView) //근관리스트
    {
        //clear existing background resource
        for (int iRow = 0; iRow < lstView_RootPipe.getChildCount(); iRow++)
        {
            // Works the same way as the registered list, using the "S" matching rule.
            SetTreatRowColorAt(lstView_RootPipe.getChildAt(iRow), "S");
        }

        //highlight current row
        SetTreatRowColorAt(currentView, "S");
    }
    private void SetTreatRowColorAt(View targetView, String type) //type별 Row Color Setting
    {
        // Views without a holder, such as non-row children, are skipped.
        RootPipeViewHolder holder = (RootPipeViewHolder)targetView.getTag();
        if (holder == null)
        {
            return;
        }

        RootPipe root = holder.getRootPipe();
        // Clears the background before either rule applies, so a row is highlighted only when it
        // matches.
        targetView.setBackgroundDrawable(null);

        // Registered rows also get their edit-field backgrounds cleared to keep them looking
        // read-only.
        if (type.equals("I"))       //등록된 리스트일 경우
        {
            holder.edtText_WL.setBackgroundColor(Color.TRANSPARENT);
            holder.edtText_TWL.setBackgroundColor(Color.TRANSPARENT);
            holder.edtText_IAF.setBackgroundColor(Color.TRANSPARENT);
            holder.edtText_MAF.setBackgroundColor(Color.TRANSPARENT);
            holder.edtText_Reference.setBackgroundColor(Color.TRANSPARENT);
        }

        targetView.setBackgroundColor(Color.TRANSPARENT);
        // "I" highlights every row of the selected entry by master key. "S" highlights only the
        // row whose four keys all match selectedRootPipe.
        if (type.equals("I")) //등록된 리스트일 경우
        {
            if (selectedInsertRootPipe != null)
            {
                if (root.getMasterKey().equals(selectedInsertRootPipe.getMasterKey()))
                {
                    targetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_item_selected));
                }
            }
        }
        else //근관리스트
        {
            if (selectedRootPipe != null)
            {

                if (root.getMasterKey().equals(selectedRootPipe.getMasterKey()) &&
                        root.getDetailKey().equals(selectedRootPipe.getDetailKey()) &&
                        root.getTooth().equals(selectedRootPipe.getTooth()) &&
                        root.getCanal().equals(selectedRootPipe.getCanal()))
                {
                    targetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_item_selected));
                }
            }
        }
    }

    //기타 Operation Set Visible
    public void checkTreatRowSelected()
    {
        // Shows the extra operations layout only while an edit row is selected.
        if (selectedRootPipe == null) //선택사항이 없을 경우!
        {
            linLayout_EtcOperation.setVisibility(View.GONE);
        }
        else
        {
            linLayout_EtcOperation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every tooth selection change reloads the template rows for the selected teeth.
     */
    @Override
    public void onTeethSelectListener() {
        //치아의 근관정보 불러오기
        setToothRootPipeInfo(teethControl.getSelectedTeeth());
    }

    //기 등록된 치료인지 확인
    private boolean checkExistTreatDate(String selectedDate)
    {
        // Before the first successful load no registered dates exist, so any date is accepted.
        if (mInsteredRootPipeList == null)
        {
            return false;
        }
        else
        {
            // Compares whole "yyyy-MM-dd" strings against every registered row, including
            // unchecked ones.
            for (int i = 0; i < mInsteredRootPipeList.size(); i++)
            {
                if (mInsteredRootPipeList.get(i).getMDate().equals(selectedDate))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Arguments are [request code, URL, params, optional loadActivity]. The POST runs on the pool
     * thread, and onPostExecute routes the stream on the UI thread.
     */
    private class HttpThread  extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        /**
         * Stays false when only three arguments are passed, as in the Q1 and save calls.
         */
        boolean mAtLoadActivity;
        @Override
        protected InputStream doInBackground(Object... args) {
            if (args != null && args.length > 0)
            {
                mAtRequestCode =(int) args[0];
            }
            // Only the Q2 load passes a fourth argument.
            if (args.length > 3)
            {
                mAtLoadActivity =(boolean)args[3];
            }

            MultipartParams mpParams = (MultipartParams)args[2];
            String url = (String) args[1];
            return MultipartPost.executeMultipartPost(mpParams, url);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // This runs on the UI thread. A null stream leaves the screen as it is, except that a
            // failed save re-enables btn_Save.
            if (result != null)
            {
                // Codes other than 100, 101 and 103 are ignored here. Deletes use DeleteHttpThread
                // instead.
                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_INSTEREDROOTPIPELIST:
                        setInsteredRootPipeList(result, mAtLoadActivity);
                        break;
                    case REQUEST_CODE_DATA_ROOTPIPELIST:
                        setRootPipeList(result);
                        break;
                    case REQUEST_CODE_DATA_SAVE_ROOTPIPE:
                        setSaveRootPipe(result);
                        break;
                }
            }
            else if (mAtRequestCode == REQUEST_CODE_DATA_SAVE_ROOTPIPE)
            {
                btn_Save.setEnabled(true);
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Same three-argument form as HttpThread. Every non-null response goes to
     * setDeleteRootPipeList with its request code, and a null stream leaves the screen unchanged.
     */
    private class DeleteHttpThread  extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        @Override
        protected InputStream doInBackground(Object... args) {
            if (args != null && args.length > 0)
            {
                mAtRequestCode =(int) args[0];
            }

            MultipartParams mpParams = (MultipartParams)args[2];
            String url = (String) args[1];
            return MultipartPost.executeMultipartPost(mpParams, url);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            if (result != null)
            {
                setDeleteRootPipeList(result, mAtRequestCode);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Orders rows by tooth number, then by sort within a tooth. Both must be integer strings,
     * because Integer.valueOf throws NumberFormatException otherwise.
     */
    public class RootPipeComparator implements Comparator<RootPipe> //Sort RootPipe
    {
        @Override
        public int compare(RootPipe o1, RootPipe o2) {
            // Teeth "16" and "21" compare as 16 < 21. Two "16" rows with sort "2" and "0" put sort
            // 0 first.
            if (o1.getTooth().equals(o2.getTooth()))
                return Integer.valueOf(o1.getSort()).compareTo(Integer.valueOf(o2.getSort()));
            else
                return Integer.valueOf(o1.getTooth()).compareTo(Integer.valueOf(o2.getTooth()));
        }
    }

    //save string ("@@" separated)
    private String makeSaveString()
    {
        // Serializes every edit row as fields each followed by "@@", and rows are joined with no
        // extra separator. "A" rows send tooth, canal, measures, flags, reference, memo, sort and
        // check. "U" rows send measures, flags, master key, reference, detail key, memo, sort and
        // check.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mRootPipeList.size(); i++)
        {

            //not Add -> Update
            if (!mRootPipeList.get(i).getAUD().equals("A"))
            {
                // This changes the rows themselves: on every call, including the one from
                // onBackPressed, each row not marked "A" becomes "U", edited or not.
                mRootPipeList.get(i).setAUD("U");
            }

            sb.append(mRootPipeList.get(i).getAUD());							//AUD
            sb.append("@@");
            // The row number is the index in mRootPipeList, so it follows the current sort order.
            sb.append(String.valueOf(i));												//RowNum
            sb.append("@@");
            sb.append(mRootPipeList.get(i).getMDate());
            sb.append("@@");
            // The flag list joins the "Y" flags with ", " and drops the final two characters. F
            // and M set give "F, M", and no flags leave the field empty.
            StringBuilder sbCheck = new StringBuilder();
            if (mRootPipeList.get(i).getF().equals("Y"))
                sbCheck.append("F, ");
            if (mRootPipeList.get(i).getFM().equals("Y"))
                sbCheck.append("FM, ");
            if (mRootPipeList.get(i).getM().equals("Y"))
                sbCheck.append("M, ");
            if (mRootPipeList.get(i).getML().equals("Y"))
                sbCheck.append("ML, ");
            if (mRootPipeList.get(i).getT04().equals("Y"))
                sbCheck.append("04, ");
            if (mRootPipeList.get(i).getT06().equals("Y"))
                sbCheck.append("06, ");

            // Update rows send the keys that identify the stored record. Add rows send the tooth
            // and canal that define the new one.
            if (mRootPipeList.get(i).getAUD().equals("U"))
            {
                sb.append(mRootPipeList.get(i).getTWL());						sb.append("@@");
                sb.append(mRootPipeList.get(i).getWL());							sb.append("@@");
                sb.append(mRootPipeList.get(i).getIAF());							sb.append("@@");
                sb.append(mRootPipeList.get(i).getMAF());							sb.append("@@");
                if (sbCheck.toString().length() > 0) {
                    sb.append(sbCheck.toString().substring(0, sbCheck.toString().length() - 2));
                }
                sb.append("@@");
                sb.append(mRootPipeList.get(i).getMasterKey());					sb.append("@@");
                sb.append(mRootPipeList.get(i).getReference());					sb.append("@@");
                sb.append(mRootPipeList.get(i).getDetailKey());						sb.append("@@");
                sb.append(mRootPipeList.get(i).getMemo());						sb.append("@@");
                sb.append(mRootPipeList.get(i).getSort());	sb.append("@@");
                sb.append(mRootPipeList.get(i).getCheck() ? "Y" : "N");	sb.append("@@");
            }
            else
            {
                sb.append(mRootPipeList.get(i).getTooth());			sb.append("@@");
                sb.append(mRootPipeList.get(i).getCanal());				sb.append("@@");
                sb.append(mRootPipeList.get(i).getTWL());				sb.append("@@");
                sb.append(mRootPipeList.get(i).getWL());					sb.append("@@");
                sb.append(mRootPipeList.get(i).getIAF());					sb.append("@@");
                sb.append(mRootPipeList.get(i).getMAF());					sb.append("@@");
                if (sbCheck.toString().length() > 0)
                {
                    sb.append(sbCheck.toString().substring(0, sbCheck.toString().length() - 2));
                }
                sb.append("@@");
                sb.append(mRootPipeList.get(i).getReference());						sb.append("@@");
                sb.append(mRootPipeList.get(i).getMemo());				sb.append("@@");
                sb.append(mRootPipeList.get(i).getSort());	sb.append("@@");
                sb.append(mRootPipeList.get(i).getCheck() ? "Y" : "N");	sb.append("@@");
            }
        }

        return sb.toString();
    }

}
