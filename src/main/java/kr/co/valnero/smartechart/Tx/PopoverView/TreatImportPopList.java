/*
 * Shows a list of Treat records in a popup, lets the user pick one row, and through the footer
 * button passes the picked record back to the hosting context and removes it from the list.
 * TreatListRow binds each Treat into a recycled row: teeth, date, kind name, doctor, medical name
 * and, for records with images, a scaled thumbnail. The thumbnail comes either from
 * TxImageDownloader or from an ImageDownTask followed by Glide. Row clicks set selectedTreat and
 * iTreatCurrentPosition, which the adapter and the recoloring helpers both read to paint the
 * highlight. ImageDownTask instances are tracked per ImageView in mImageDownTasks, so a recycled
 * row cancels the download still pending for its previous record.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.Info.Treat;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Control.TeethControl.TeethView;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TreatImportPopInterface;
import kr.co.valnero.smartechart.Tx.TxSetting;
import kr.co.valnero.smartechart.Tx.Utils.TxImageDownloader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Both a LinearLayout that inflates its own content and a TreatImportPopInterface. Its own
 * callback does nothing; selection events go to the host context's implementation, taken in the
 * constructor.
 */
public class TreatImportPopList extends LinearLayout implements TreatImportPopInterface {

	/**
	 * The list the adapter shows. The same object is handed to TreatListRow, so removing an item
	 * here and then calling notifyDataSetChanged drops its row.
	 */
	ArrayList<Treat> mTreatPopuList;
	Context mContext;
	LayoutInflater inflater;
	AppCommonClass appCommonClass;

	View viewTreatImport;
	/**
	 * Footer that holds the import button; checkTreatRowSelected shows it only while a record is
	 * selected.
	 */
	LinearLayout linLayout_EtcOperation;
	Button btn_ImportYN;
	ListView lstView_Treat;
	TreatListRow treatListRow;

	private final int REQUEST_CODE_DATA_ASSIST = 101;
	PatientManager patientManager;
	/**
	 * Default text colors keyed by kind number: htListColor is used for the contents text and
	 * htKindColor for the kind name. getView looks them up after folding some kind numbers
	 * together.
	 */
	Hashtable<String, Integer> htListColor;
	Hashtable<String, Integer> htKindColor;

	TreatImportPopInterface treatImportSelectedInderface;
	/**
	 * The currently picked record, or null. Null hides the footer and suppresses every selection
	 * highlight.
	 */
	Treat selectedTreat;
	TxSetting mTxSetting;
	private boolean mBusy = false;
	/**
	 * Maps each row's content ImageView to the ImageDownTask most recently started for it. The
	 * ImageDownTask constructor inserts the entry, getView removes and cancels it before
	 * rebinding, and onPostExecute removes only its own entry.
	 */
	private final Hashtable<ImageView, ImageDownTask> mImageDownTasks = new Hashtable<ImageView, ImageDownTask>();
	/**
	 * Adapter position of the last clicked row, -1 before any click. getView and the click handler
	 * require both the same MasterKey and this position, so two rows sharing a MasterKey are told
	 * apart.
	 */
	public int iTreatCurrentPosition = -1;
	/**
	 * Starting width in pixels for thumbnails, before the doctor column is subtracted and the
	 * per-kind rate is applied.
	 */
	public int mWidth = 800;
	/**
	 * Subtracted instead of the doctor layout's width while that layout has not been measured yet.
	 */
	public int mDoctorWidth;
	public int mTeethWidth;
	/**
	 * Used as the reference image width when a record's stored width is 0 and its first
	 * TxSelectNames entry is 0.
	 */
	public int mHorizentalWidth;

	/**
	 * The context must implement TreatImportPopInterface, or the cast below throws
	 * ClassCastException. The layout is inflated against this view but attached through addView,
	 * so the later findViewById calls search the inflated tree.
	 */
	public TreatImportPopList(Context context, AttributeSet attrs,
			ArrayList<Treat> _treatPopuList, TxSetting _mTxSetting,
			PatientManager _patientManager,
			Hashtable<String, Integer> _htListColor,
			Hashtable<String, Integer> _htKindColor) {
		super(context, attrs);

		this.mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		mTxSetting = _mTxSetting;
		htListColor = _htListColor;
		htKindColor = _htKindColor;
		patientManager = _patientManager;
		mTreatPopuList = new ArrayList<Treat>();
		mTreatPopuList = _treatPopuList;
		treatImportSelectedInderface = (TreatImportPopInterface) context;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewTreatImport = inflater.inflate(R.layout.tx_treatimportpopupview,this,false);
		addView(viewTreatImport);

		linLayout_EtcOperation = (LinearLayout) findViewById(R.id.LinearLayout_Footer);

		btn_ImportYN = (Button) findViewById(R.id.Button_ImportYN);
		btn_ImportYN.setOnClickListener(importYNOnClickListener);

		lstView_Treat = (ListView) findViewById(R.id.ListView_TreatKind);

		treatListRow = new TreatListRow(mContext, R.layout.tx_treatlistrow,
				mTreatPopuList);
		lstView_Treat.setAdapter(treatListRow);
	}

	/**
	 * Called after each row click, so the import footer follows the selection.
	 */
	public void checkTreatRowSelected() {
		if (selectedTreat == null) {
			linLayout_EtcOperation.setVisibility(View.GONE);
		} else {
			linLayout_EtcOperation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Repaints every row currently attached to the ListView, then the given view. That view may be
	 * a freshly inflated row that is not yet a child, which is the case when getView calls this.
	 */
	private void SetTreatRowColor(View view) {
		for (int i = 0, j = lstView_Treat.getChildCount(); i < j; i++) {
			final View v = lstView_Treat.getChildAt(i);
			SetTreatRowColorAt(v);
		}
		SetTreatRowColorAt(view);
	}

	/**
	 * Rows without a TreatViewHolder tag are skipped. The background is reset first so a recycled
	 * row loses any old highlight; then LastShow "Y" gives a tinted color. For kinds 0810, 0820
	 * and 0830, DetailKey "Y" gives light gray, and the highlight goes to every such row whose
	 * EtcMemos equals the selected record's, so several rows can light up at once. For other kinds
	 * the highlight follows MasterKey alone. The later setters override the earlier ones, so the
	 * highlight drawable wins over both colors.
	 */
	private void SetTreatRowColorAt(View view) {
		TreatViewHolder viewHolder = (TreatViewHolder) view.getTag();
		if (viewHolder == null)
			return;

		Treat treat = viewHolder.getTreat();

		view.setBackgroundDrawable(null);
		view.setBackgroundColor(Color.TRANSPARENT);
		if (treat.getLastShow().equals("Y")) {
			view.setBackgroundColor(Color.parseColor("#FFFFF0F5"));
		}

		if (treat.getKindNo().equals("0810") || treat.getKindNo().equals("0820")
				|| treat.getKindNo().equals("0830")) {
			if (selectedTreat != null) {
				if (treat.getDetailKey().equals("Y"))
					view.setBackgroundColor(Color.LTGRAY);

				if (treat.getEtcMemos().equals(selectedTreat.getEtcMemos())) {
					view.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.action_item_selected));
				}
			} else {
				if (treat.getDetailKey().equals("Y"))
					view.setBackgroundColor(Color.LTGRAY);
			}
		} else if (selectedTreat != null
				&& treat.getMasterKey().equals(selectedTreat.getMasterKey())) {
			view.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.action_item_selected));
		}
	}

	/**
	 * Row click handler; the tag is the TreatViewHolder set in getView, and its position is
	 * refreshed on each bind. Clicking the row that matches both the selected MasterKey and
	 * iTreatCurrentPosition clears the selection; any other click selects that row's record. Both
	 * paths store the clicked position before every visible row is repainted and the footer
	 * updated.
	 */
	private android.view.View.OnClickListener ImportVisible_OnClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TreatViewHolder viewHolder = (TreatViewHolder) view.getTag();

			if (selectedTreat != null
					&& (viewHolder.getTreat().getMasterKey()
					.equals(selectedTreat.getMasterKey()))
					&& viewHolder.position == iTreatCurrentPosition) {
				// 이미 선택되어 있는 것을 다시 클릭하면 선택을 해제한다.
				didSelectedPosition(viewHolder.position);
				selectedTreat = null;
			} else {
				didSelectedPosition(viewHolder.position);

				selectedTreat = null;
				selectedTreat = viewHolder.getTreat();
			}

			SetTreatRowColor(view);
			checkTreatRowSelected();
		}
	};

	/**
	 * Only stores the position; the caller repaints the rows and updates the footer.
	 */
	public void didSelectedPosition(int currentPositon) {
		iTreatCurrentPosition = currentPositon;
	}

	/**
	 * Left empty because the constructor sends events to the host context's implementation, not to
	 * this view.
	 */
	@Override
	public void didUpdateTreatImportPopFlag(Treat treat, boolean isListEmpty) {
		
	}

	/**
	 * Import button: removes the selected record from the shared list and hides the footer, then
	 * tells the host whether the list is now empty. The adapter is refreshed only when items
	 * remain; when none remain, the host receives isListEmpty true instead.
	 */
	private android.view.View.OnClickListener importYNOnClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTreatPopuList.remove(selectedTreat);
			linLayout_EtcOperation.setVisibility(View.GONE);

			if (mTreatPopuList.size() == 0) {
				treatImportSelectedInderface.didUpdateTreatImportPopFlag(selectedTreat, true);
			} else {

				treatImportSelectedInderface.didUpdateTreatImportPopFlag(selectedTreat, false);
				treatListRow.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Adapter over the shared Treat list. It binds rows through TreatViewHolder and starts image
	 * loads sized to the row.
	 */
	public class TreatListRow extends ArrayAdapter<Treat> {

		Integer mLayoutResourceId;
		ArrayList<Treat> mItems;
		/**
		 * Holder of the row being bound in the current getView call. It is shared across calls and
		 * reassigned at the start of each one.
		 */
		TreatViewHolder treatViewHolder;
		InputStream inStream;
		LayoutInflater inflater;

		/**
		 * Used when appCommonClass.useFTPImageDownload is set and put into CORRECT mode by the
		 * constructor. Its downloads are not recorded in mImageDownTasks, so getView cannot cancel
		 * them.
		 */
		private final TxImageDownloader mTxImageDownloader = new TxImageDownloader();

		/**
		 * Returns null instead of throwing when the list is null or the position is at or past its
		 * end.
		 */
		public Treat getItems(int position) {
			if (mItems != null && mItems.size() > position) {
				return mItems.get(position);
			}
			return null;
		}

		public TreatListRow(Context context, int layoutResourceId,
				ArrayList<Treat> items) {
			super(context, layoutResourceId, items);
			// Sets the outer view's appCommonClass again from the application of the context
			// passed in.
			TreatImportPopList.this.appCommonClass = (AppCommonClass) context
					.getApplicationContext();

			this.mLayoutResourceId = layoutResourceId;
			this.mItems = items;

			mTxImageDownloader.setMode(TxImageDownloader.Mode.CORRECT);
		}

		/**
		 * Binds the record at position into a new or recycled row. A new row fills its holder from
		 * the layout, sets the lock icons, attaches the click listener and stores the holder as
		 * the tag of the row and of both buttons; a recycled row only gets its holder's Treat
		 * replaced. Any ImageDownTask still pending for this ImageView is cancelled next, so a
		 * late result for the old record cannot land in the reused view.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Treat treat = mItems.get(position);
			View view = null;

			if (convertView == null) {
				treatViewHolder = new TreatViewHolder();

				inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(mLayoutResourceId, null);

				treatViewHolder.setTreat(treat);
				treatViewHolder.linLayout_Contents = (LinearLayout) view.findViewById(R.id.LinearLayout_Contents);
				treatViewHolder.linLayout_Doctor = (LinearLayout) view.findViewById(R.id.LinearLayout_Doctor);
				treatViewHolder.linLayout_Xray = (LinearLayout) view.findViewById(R.id.LinearLayout_Xray);
				treatViewHolder.linLayout_KindName = (LinearLayout) view.findViewById(R.id.LinearLayout_KindName);
				treatViewHolder.txtView_State = (TextView) view.findViewById(R.id.TextView_State);
				treatViewHolder.teethView = (TeethView) view.findViewById(R.id.TeethView);
				treatViewHolder.linLayout_Width = (LinearLayout) view.findViewById(R.id.LinearLayout_Width);
				treatViewHolder.linLayout_MDate = (LinearLayout) view.findViewById(R.id.LinearLayout_MDate);
				treatViewHolder.txtView_MDate = (TextView) view.findViewById(R.id.TextView_MDate);
				treatViewHolder.txtView_KindName = (TextView) view.findViewById(R.id.TextView_KindName);
				treatViewHolder.txtView_Doctor = (TextView) view.findViewById(R.id.TextView_Doctor);
				treatViewHolder.txtView_Contents = (TextView) view.findViewById(R.id.TextView_Contents);
				treatViewHolder.txtView_Price = (TextView) view.findViewById(R.id.TextView_Price);
				treatViewHolder.imgView_Contents = (ImageView) view.findViewById(R.id.ImageView_Contents);
				treatViewHolder.btn_Xray = (Button) view.findViewById(R.id.Button_Xray);
				treatViewHolder.btn_AudioPlay = (Button) view.findViewById(R.id.Button_AudioPlay);
				treatViewHolder.txtView_Status = (TextView) view.findViewById(R.id.TextView_Status);

				treatViewHolder.relativeLayout_ImageView = (RelativeLayout) view.findViewById(R.id.RelativeLayout_ImageView);

				treatViewHolder.imgView_Sign = (ImageView) view.findViewById(R.id.ImageView_Sign);
				treatViewHolder.imgView_Sign2 = (ImageView) view.findViewById(R.id.ImageView_Sign2);
				treatViewHolder.imgView_Sign.setBackgroundResource(R.drawable.img_icon_signlock);
				treatViewHolder.imgView_Sign2.setBackgroundResource(R.drawable.img_icon_signlock);
				view.setOnClickListener(ImportVisible_OnClickListener);
				
				treatViewHolder.btn_Xray.setTag(treatViewHolder);
				treatViewHolder.btn_AudioPlay.setTag(treatViewHolder);
				view.setTag(treatViewHolder);

			} else {
				view = convertView;
				treatViewHolder = (TreatViewHolder) view.getTag();
				treatViewHolder.setTreat(treat);
			}
			ImageDownTask previousTask = mImageDownTasks.remove(treatViewHolder.imgView_Contents);
			if (previousTask != null) {
				previousTask.cancel(true);
			}

			// While mBusy is false the full row is bound; otherwise only the date is set and the
			// contents are hidden behind the state text.
			if (mBusy == false) {

				// Every field is cleared first so a recycled row keeps nothing from its previous
				// record, including a strike-through left by a cancelled or on-hold status.
				treatViewHolder.position = position;
				treatViewHolder.teethView.setTeeth(null);
				treatViewHolder.txtView_MDate.setText(null);
				treatViewHolder.txtView_KindName.setText(null);
				treatViewHolder.txtView_Doctor.setText(null);
				treatViewHolder.txtView_Price.setText(null);
				treatViewHolder.txtView_Contents.setText(null);
				treatViewHolder.txtView_Status.setText(null);
				treatViewHolder.txtView_Status.setPaintFlags(treatViewHolder.txtView_Status.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

				// Teeth are drawn with the configured teeth color; kinds 0810, 0820 and 0830 are
				// redrawn below in blue with their plan teeth added.
				treatViewHolder.teethView.setTeeth(treat.getTooth(),
						mTxSetting.getTeethColor(),
						treat.getTooth1(),
						treat.getTooth2(),
						treat.getTooth3(),
						treat.getTooth4());

				treatViewHolder.txtView_MDate.setText(treat.getMDate());
				treatViewHolder.txtView_KindName.setText(treat.getKindName());
				treatViewHolder.txtView_Doctor.setText(treat.getDoctor());
				treatViewHolder.txtView_Price.setVisibility(View.GONE);
				treatViewHolder.imgView_Sign.setVisibility(View.GONE);
				treatViewHolder.imgView_Sign2.setVisibility(View.GONE);
				treatViewHolder.btn_AudioPlay.setVisibility(View.GONE);
				// With nothing selected, the background is left alone here; SetTreatRowColor below
				// resets it anyway.
				if (selectedTreat != null) {
					if (selectedTreat.getMasterKey().equals(treat.getMasterKey()) && treatViewHolder.position == iTreatCurrentPosition) {
						view.setBackgroundDrawable(null);
						view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
					} else {
						view.setBackgroundDrawable(null);
					}
				}
				// Kinds 8000 and 4000, and kind 8800 with ScanPreView "Y", hide the kind name
				// block.
				if (treat.getKindNo().equals("8000") || treat.getKindNo().equals("4000") || (treat.getKindNo().equals("8800") && treat.getScanPreView().equals("Y"))) {
					treatViewHolder.linLayout_KindName.setVisibility(View.GONE);
				} else {
					treatViewHolder.linLayout_KindName.setVisibility(View.VISIBLE);
				}

				if (treat.getKindNo().equals("1000") || treat.getKindNo().equals("2000")) {
					treatViewHolder.txtView_Contents.setText(treat.getMedicalName());
				} else {
					treatViewHolder.txtView_Contents.setText(treat.getMedicalName());
				}
				// Locked records show fixed text instead of the medical name. The name is first
				// copied into MedicalName2, so every bind writes to the shared Treat.
				if (treat.getLock().equals("Y")) {
					treat.setMedicalName2(treat.getMedicalName());
					treatViewHolder.txtView_Contents.setText("잠김글 입니다.");
				}

				// mKindNo is the key for the color tables. Kinds 0810, 0820 and 0830 all read the
				// 0810 colors, and any kind starting with "30" reads 3010; for example "3025"
				// becomes "3010". substring(0, 2) needs a kind number of at least two characters.
				String mKindNo = treat.getKindNo();
				if (mKindNo.equals("0810") || mKindNo.equals("0820") || mKindNo.equals("0830")) {
					mKindNo = "0810";
					treatViewHolder.teethView.setTeeth(treat.getTooth(), Color.BLUE,
							treat.getTooth1(),
							treat.getTooth2(),
							treat.getTooth3(),
							treat.getTooth4(),
							treat.getToothPLAN1(),
							treat.getToothPLAN2(),
							treat.getToothPLAN3(),
							treat.getToothPLAN4());
					treatViewHolder.txtView_Status.setVisibility(View.VISIBLE);
					treatViewHolder.txtView_Status.setPaintFlags(treatViewHolder.txtView_Status.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					if (treat.getDetailKey().equals("E")) {
						treatViewHolder.txtView_Status.setText("[완료]");
						treatViewHolder.txtView_Status.setTextColor(Color.BLUE);
					} else if (treat.getDetailKey().equals("I")) {
						treatViewHolder.txtView_Status.setText("[진행]");
						treatViewHolder.txtView_Status.setTextColor(Color.GREEN);
					} else if (treat.getDetailKey().equals("C")) {

						treatViewHolder.txtView_Status.setText("[취소]");
						treatViewHolder.txtView_Status.setTextColor(Color.RED);
						treatViewHolder.txtView_Status.setPaintFlags(treatViewHolder.txtView_Status.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					} else if (treat.getDetailKey().equals("B")) {
						treatViewHolder.txtView_Status.setText("[보류]");
						treatViewHolder.txtView_Status.setPaintFlags(treatViewHolder.txtView_Status.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					}
				}else if(mKindNo.substring(0, 2).equals("30")){
					mKindNo = "3010";
				}
				// Called while the view may not yet be attached, which is why SetTreatRowColor
				// also paints the view it is given.
				SetTreatRowColor(view);

				// Both tables must hold the folded kind number. A missing key makes get return
				// null, unboxing it to int throws, and because this is outside the try below,
				// getView fails.
				int TreatKindPopupDefaultColor = htKindColor.get(mKindNo);
				int TreatListPopupDefaultColor = htListColor.get(mKindNo);
				// Kind name color takes the first that applies: the important color when
				// ImportantYN is "Y" and that option is on; GubunColor parsed as a decimal ARGB
				// int unless it is "0"; the table default. For example, "-16776961" parses to
				// opaque blue. When isUseGubunColor is off, the color left from a previous bind
				// stays.
				if (mTxSetting.isUseGubunColor()) {
					if (treat.getImportantYN().equals("Y") && mTxSetting.isUseImportantColor()) {
						treatViewHolder.txtView_KindName.setTextColor(mTxSetting.getImportantColor());
					} else {
						if (!treat.getGubunColor().equals("0")) {
							treatViewHolder.txtView_KindName.setTextColor(Integer.parseInt(treat.getGubunColor()));
						} else {
							treatViewHolder.txtView_KindName.setTextColor(TreatKindPopupDefaultColor);
						}
					}
				}
				// Same order for the contents text, using MedicalNameColor and the list color
				// table.
				if (mTxSetting.isUseMedicalNameColor()) {
					if (treat.getImportantYN().equals("Y") && mTxSetting.isUseImportantColor()) {
						treatViewHolder.txtView_Contents.setTextColor(mTxSetting.getImportantColor());
					} else {
						if (!treat.getMedicalNameColor().equals("0")) {
							treatViewHolder.txtView_Contents.setTextColor(Integer.parseInt(treat.getMedicalNameColor()));
						} else {
							treatViewHolder.txtView_Contents.setTextColor(TreatListPopupDefaultColor);
						}
					}
				}
				// Any non-empty LastShow bolds the kind name through the fake-bold paint flag; an
				// empty one clears the flag and resets the typeface.
				if (!treat.getLastShow().equals("")) {
					treatViewHolder.txtView_KindName.setPaintFlags(treatViewHolder.txtView_KindName.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
				} else {
					treatViewHolder.txtView_KindName.setTypeface(Typeface.DEFAULT);
					treatViewHolder.txtView_KindName.setPaintFlags(treatViewHolder.txtView_KindName.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
				}
				// Empty teeth keep their space (INVISIBLE) so the columns line up, except for
				// kinds 8000, 4000 and 8900 and previewed 8800, where the view collapses.
				if (treatViewHolder.teethView.getTeeth().equals("")) {
					treatViewHolder.teethView.setVisibility(View.INVISIBLE);
					if (treat.getKindNo().equals("8000")|| treat.getKindNo().equals("4000") || treat.getKindNo().equals("8900") || (treat.getKindNo().equals("8800") && treat.getScanPreView().equals("Y"))) {
						treatViewHolder.teethView.setVisibility(View.GONE);
					}
				} else {

					treatViewHolder.teethView.setVisibility(View.VISIBLE);
				}

				treatViewHolder.linLayout_Xray.setVisibility(View.GONE);
				treatViewHolder.linLayout_Contents.setVisibility(View.VISIBLE);
				treatViewHolder.txtView_State.setVisibility(View.GONE);

				// Images are shown when ImgYN is anything but "N" and the record is not locked.
				// ImgYN "Y" hides the text; other values show text and image together.
				String mImgYN = treat.getImgYN();
				if (!mImgYN.equals("N") && !treat.getLock().equals("Y")) {
					treatViewHolder.relativeLayout_ImageView.setVisibility(View.VISIBLE);

					if (treat.getESignYN().equals("Y")) {
						treatViewHolder.imgView_Sign.setVisibility(View.VISIBLE);
					}

					if (treat.getLock().equals("Y")) {
						treatViewHolder.relativeLayout_ImageView.setVisibility(View.GONE);
						treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);
					} else {
						if (mImgYN.equals("Y")) {
							treatViewHolder.txtView_Contents.setVisibility(View.GONE);
						} else {
							treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);
						}
					}

					// Server page used for every request through Multiparams and for the
					// query-string URLs below.
					String strURI = appCommonClass.getRealURL("RequestPage.aspx");

					// Display width is mWidth minus the doctor column. For example, mWidth 800
					// with an unmeasured doctor layout and mDoctorWidth 120 gives 680. Each kind
					// branch below then multiplies width and height by its own rate from
					// appCommonClass.
					int imageShowWidth = mWidth;
					if (treatViewHolder.linLayout_Doctor.getMeasuredWidth() != 0) {
						imageShowWidth = imageShowWidth - treatViewHolder.linLayout_Doctor.getMeasuredWidth();
					} else {
						imageShowWidth = imageShowWidth - mDoctorWidth;
					}
					// For kind 8000 with MobileYN "S" or "C", the first comma-separated
					// TxSelectNames entry becomes iWidth, with an empty entry read as 1. "0,..."
					// gives 0, which selects mHorizentalWidth when the stored width is 0. These
					// parses run before the try, so a non-numeric value throws out of getView.
					String[] mTxSelectName = treat.getTxSelectNames().split(",");
					int iWidth = 1;
					if (treat.getKindNo().equals("8000") && (treat.getMobileYN().equals("S") || treat.getMobileYN().equals("C"))){
						iWidth = Integer.valueOf("".equals(mTxSelectName[0]) ? "1" : mTxSelectName[0]);
					}

					// Stored sizes are parsed from strings, and a stored width of 0 is replaced
					// according to iWidth so the rate has a non-zero reference. The original
					// values, not the replacement width, go to ImageDownTask, and a 0 there makes
					// it ask the server for the real size.
					int oImageHeight = Integer.valueOf(treat.getHeight());
					int oImageWidth = Integer.valueOf(treat.getWidth());
					if (oImageWidth == 0) {
						if (iWidth == 0) {
							oImageWidth = mHorizentalWidth;
						} else {
							oImageWidth = mWidth;
						}
					}
					// The height is scaled by the rate ConvertUtilClass.getRate gives for the
					// reference width and the display width.
					int imageShowHeight = (int) (oImageHeight * ConvertUtilClass.getRate(oImageWidth, imageShowWidth));

					// Parameters for TxImageDownloader; the non-FTP branches repeat the same
					// fields as a query string for ImageDownTask.
					MultipartParams Multiparams = new MultipartParams();
					try {
						if (treat.getKindNo().equals("4000")) { // 태블릿뷰
							imageShowHeight = (int) (imageShowHeight * appCommonClass.rateTablet);
							imageShowWidth = (int) (imageShowWidth * appCommonClass.rateTablet);

							treatViewHolder.imgView_Contents.setMinimumHeight(imageShowHeight);

							Multiparams.addMultipartContent("request", "TxChartView");
							Multiparams.addMultipartContent("requesttype", "binary");
							Multiparams.addMultipartContent("tag", "Q2");
							Multiparams.addMultipartContent("masterkey", treat.getMasterKey());
							Multiparams.addMultipartContent("mobileyn", treat.getMobileYN());
							Multiparams.addMultipartContent("kind", treat.getKindNo());
							treatViewHolder.imgView_Contents.getLayoutParams().width = imageShowWidth;
							treatViewHolder.imgView_Contents.getLayoutParams().height = imageShowHeight;

							// Records with MobileYN "P" go through the server page with
							// Multiparams; the others are fetched by thumbnail name, with the
							// context and patientManager.
							if (appCommonClass.useFTPImageDownload) {
								if (treat.getMobileYN().equals("P")) {
									mTxImageDownloader.download(treat, strURI, treatViewHolder.imgView_Contents, Multiparams, imageShowWidth);
								} else {
									mTxImageDownloader.download(mContext, treat.getMasterKey(), treat.getThumbnailFtpName(), treatViewHolder.imgView_Contents, Multiparams, imageShowWidth, false, patientManager);
								}
							} else {
								String strImageURL = "";
								if (treat.getMobileYN().equals("P")) {
									strImageURL = strURI + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + treat.getMasterKey() + "&mobileyn=" + treat.getMobileYN() + "&kind=" + treat.getKindNo();
								} else {
									// Non-"P" thumbnails are read from the ImageData path of
									// webServer_IP and webServer_PORT, under folders made from the
									// first eight characters of the file name: "ABCDEFGH.jpg"
									// becomes "/Scan/ABCD/EF/GH/ABCDEFGH.jpg". A name shorter than
									// eight characters throws StringIndexOutOfBoundsException,
									// which is caught and printed below, and no image is
									// requested.
									String ftpFileName = treat.getThumbnailFtpName();
									String imagePath = "/Scan/" + ftpFileName.substring(0, 4) + "/" + ftpFileName.substring(4, 6) + "/" + ftpFileName.substring(6, 8) + "/" + ftpFileName;
									String strImageDataURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
									strImageURL = strImageDataURL + imagePath;
								}

								// The task shows a placeholder and registers itself in
								// mImageDownTasks before it runs.
								new ImageDownTask(strImageURL, treatViewHolder.imgView_Contents, imageShowWidth, oImageWidth, oImageHeight).execute();
							}
							// The kind name was just reset from the Treat, so " Mobile" is
							// appended only once per bind.
							if (treat.getMobileYN().equals("C")) {
								treatViewHolder.txtView_KindName.setText(treatViewHolder.txtView_KindName.getText() + " Mobile");
							}

						} else if (treat.getKindNo().equals("8000")) { // 사진뷰
							imageShowHeight = (int) (imageShowHeight * appCommonClass.ratePic);
							imageShowWidth = (int) (imageShowWidth * appCommonClass.ratePic);
							treatViewHolder.imgView_Contents.setMinimumHeight(imageShowHeight);

							Multiparams.addMultipartContent("request", "TxChartView");
							Multiparams.addMultipartContent("requesttype", "binary");
							Multiparams.addMultipartContent("tag", "Q2");
							Multiparams.addMultipartContent("masterkey", treat.getMasterKey());
							Multiparams.addMultipartContent("mobileyn", treat.getMobileYN());
							Multiparams.addMultipartContent("kind", treat.getKindNo());
							treatViewHolder.imgView_Contents.getLayoutParams().width = imageShowWidth;
							treatViewHolder.imgView_Contents.getLayoutParams().height = imageShowHeight;

							if (appCommonClass.useFTPImageDownload) {
								if (treat.getMobileYN().equals("P")) {
									mTxImageDownloader.download(treat, strURI, treatViewHolder.imgView_Contents, Multiparams, imageShowWidth);
								} else {
									mTxImageDownloader.download(mContext, treat.getMasterKey(), treat.getThumbnailFtpName(), treatViewHolder.imgView_Contents, Multiparams, imageShowWidth,false, patientManager);
								}
							} else {
								String strImageURL = "";
								if (treat.getMobileYN().equals("P")) {
									strImageURL = strURI + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + treat.getMasterKey() + "&mobileyn=" + treat.getMobileYN() + "&kind=" + treat.getKindNo();
								} else {
									String ftpFileName = treat.getThumbnailFtpName();
									String imagePath = "/Scan/" + ftpFileName.substring(0, 4) + "/" + ftpFileName.substring(4, 6) + "/" + ftpFileName.substring(6, 8) + "/" + ftpFileName;
									String strImageDataURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
									strImageURL = strImageDataURL + imagePath;

								}
								new ImageDownTask(strImageURL, treatViewHolder.imgView_Contents, imageShowWidth, oImageWidth, oImageHeight).execute();
							}
							if (treat.getMobileYN().equals("C")) {
								treatViewHolder.txtView_KindName.setText(treatViewHolder.txtView_KindName.getText() + " Mobile");
							}
						} else if (treat.getKindNo().equals("0830")) {
							// An EtcMemos value with exactly three "/" parts supplies the page and
							// detail sequence numbers; any other shape falls back to the image
							// key, in the URL branch below as well.
							String sImageInfo[] = treat.getEtcMemos().split(
									"/");
							// Kind 0830 asks with tag Q7 and adds the patient id and current
							// doctor id. In FTP mode it always goes through the server page, never
							// by thumbnail name.
							imageShowHeight = (int) (imageShowHeight * appCommonClass.rateTreatPlan);
							imageShowWidth = (int) (imageShowWidth * appCommonClass.rateTreatPlan);

							treatViewHolder.imgView_Contents.setMinimumHeight(imageShowHeight);
							Multiparams.addMultipartContent("request", "TxChartView");
							Multiparams.addMultipartContent("requesttype", "binary");
							Multiparams.addMultipartContent("tag", "Q7");
							Multiparams.addMultipartContent("patientid", patientManager.getPatientid());
							Multiparams.addMultipartContent("userid", appCommonClass.currentDoctorID);
							Multiparams.addMultipartContent("masterkey", treat.getMasterKey());
							if (sImageInfo.length == 3) {
								Multiparams.addMultipartContent("pageseq", sImageInfo[1]);
								Multiparams.addMultipartContent("detailseq", sImageInfo[2]);
							}else{
								Multiparams.addMultipartContent("imagekey", treat.getImageKey());
							}



							treatViewHolder.imgView_Contents.getLayoutParams().width = imageShowWidth;
							treatViewHolder.imgView_Contents.getLayoutParams().height = imageShowHeight;
							if (appCommonClass.useFTPImageDownload) {
								mTxImageDownloader.download(treat, strURI, treatViewHolder.imgView_Contents, Multiparams, imageShowWidth);
							} else {
								String strImageURL = strURI
										+ "?request=TxChartView&requesttype=binary&tag=Q7"
										+ "&patientid="
										+ patientManager.getPatientid()
										+ "&userid="
										+ appCommonClass.currentDoctorID
										+ "&masterkey="
										+ treat.getMasterKey()
										+ (sImageInfo.length == 3
										? "&pageseq=" + sImageInfo[1] + "&detailseq=" + sImageInfo[2]
										: "&imagekey=" + treat.getImageKey());

								new ImageDownTask(strImageURL,treatViewHolder.imgView_Contents, imageShowWidth, oImageWidth, oImageHeight).execute();
							}
						} else if (treat.getKindNo().equals("8900")) { // X-ray
							// Kind 8900 always goes through the server page, in both modes.
							imageShowHeight = (int) (imageShowHeight * appCommonClass.rateXray);
							imageShowWidth = (int) (imageShowWidth * appCommonClass.rateXray);
							treatViewHolder.imgView_Contents.setMinimumHeight(imageShowHeight);

							Multiparams.addMultipartContent("request", "TxChartView");
							Multiparams.addMultipartContent("requesttype", "binary");
							Multiparams.addMultipartContent("tag", "Q2");
							Multiparams.addMultipartContent("masterkey", treat.getMasterKey());
							Multiparams.addMultipartContent("mobileyn", treat.getMobileYN());
							Multiparams.addMultipartContent("kind", treat.getKindNo());
							treatViewHolder.imgView_Contents.getLayoutParams().width = imageShowWidth;
							treatViewHolder.imgView_Contents.getLayoutParams().height = imageShowHeight;

							if (appCommonClass.useFTPImageDownload) {
								mTxImageDownloader.download(treat, strURI,treatViewHolder.imgView_Contents, Multiparams, imageShowWidth);
							} else {
								String strImageURL = strURI + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + treat.getMasterKey() + "&mobileyn=" + treat.getMobileYN() + "&kind=" + treat.getKindNo();
								new ImageDownTask(strImageURL,treatViewHolder.imgView_Contents, imageShowWidth, oImageWidth, oImageHeight).execute();
							}
						} else if (treat.getKindNo().equals("8800")) { // 스캔
							// Kind 8800 uses ImageKey as the file name both for TxImageDownloader
							// and for the /Scan/ folder path, so the same eight-character rule
							// applies.
							imageShowHeight = (int) (imageShowHeight * appCommonClass.rateScan);
							imageShowWidth = (int) (imageShowWidth * appCommonClass.rateScan);
							treatViewHolder.imgView_Contents.setMinimumHeight(imageShowHeight);

							Multiparams.addMultipartContent("request", "TxChartView");
							Multiparams.addMultipartContent("requesttype", "binary");
							Multiparams.addMultipartContent("tag", "Q2");
							Multiparams.addMultipartContent("masterkey", treat.getMasterKey());
							Multiparams.addMultipartContent("mobileyn", treat.getMobileYN());
							Multiparams.addMultipartContent("kind", treat.getKindNo());
							treatViewHolder.imgView_Contents.getLayoutParams().width = imageShowWidth;
							treatViewHolder.imgView_Contents.getLayoutParams().height = imageShowHeight;

							if (appCommonClass.useFTPImageDownload) {
								mTxImageDownloader.download(mContext, treat.getMasterKey(),treat.getImageKey(), treatViewHolder.imgView_Contents, Multiparams, imageShowWidth, false, patientManager);
							} else {
								String ftpFileName = treat.getImageKey();
								String imagePath = "/Scan/" + ftpFileName.substring(0, 4) + "/" + ftpFileName.substring(4, 6) + "/" + ftpFileName.substring(6, 8)+ "/" + ftpFileName;
								String strImageDataURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
								String strImageURL = strImageDataURL + imagePath;

								new ImageDownTask(strImageURL, treatViewHolder.imgView_Contents, imageShowWidth, oImageWidth, oImageHeight).execute();

							}
						} else if (!treat.getImageFtpName().equals("")) {
							// Other kinds load an image only when ImageFtpName is non-empty, using
							// the tablet rate and the same routing as kind 4000; otherwise no
							// image request is made.
							imageShowHeight = (int) (imageShowHeight * appCommonClass.rateTablet);
							imageShowWidth = (int) (imageShowWidth * appCommonClass.rateTablet);

							treatViewHolder.imgView_Contents.setMinimumHeight(imageShowHeight);

							Multiparams.addMultipartContent("request", "TxChartView");
							Multiparams.addMultipartContent("requesttype", "binary");
							Multiparams.addMultipartContent("tag", "Q2");
							Multiparams.addMultipartContent("masterkey", treat.getMasterKey());
							Multiparams.addMultipartContent("mobileyn", treat.getMobileYN());
							Multiparams.addMultipartContent("kind", treat.getKindNo());
							treatViewHolder.imgView_Contents.getLayoutParams().width = imageShowWidth;
							treatViewHolder.imgView_Contents.getLayoutParams().height = imageShowHeight;

							if (appCommonClass.useFTPImageDownload) {
								if (treat.getMobileYN().equals("P")) {
									mTxImageDownloader.download(treat, strURI, treatViewHolder.imgView_Contents, Multiparams, imageShowWidth);
								} else {
									mTxImageDownloader.download(mContext, treat.getMasterKey(), treat.getThumbnailFtpName(), treatViewHolder.imgView_Contents, Multiparams, imageShowWidth, false, patientManager);
								}
							} else {
								String strImageURL = "";
								if (treat.getMobileYN().equals("P")) {
									strImageURL = strURI + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + treat.getMasterKey() + "&mobileyn=" + treat.getMobileYN() + "&kind=" + treat.getKindNo();
								} else {
									String ftpFileName = treat.getThumbnailFtpName();
									String imagePath = "/Scan/" + ftpFileName.substring(0, 4) + "/" + ftpFileName.substring(4, 6) + "/" + ftpFileName.substring(6, 8)+ "/" + ftpFileName;
									String strImageDataURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
									strImageURL = strImageDataURL + imagePath;
								}
								new ImageDownTask(strImageURL, treatViewHolder.imgView_Contents, imageShowWidth, oImageWidth, oImageHeight).execute();
							}
							if (treat.getMobileYN().equals("C")) {
								treatViewHolder.txtView_KindName.setText(treatViewHolder.txtView_KindName.getText() + " Mobile");
							}
						}
					} catch (UnsupportedEncodingException e) {
						// Any failure while building the request, such as an unparsable field or a
						// short file name, is only printed, and the row is still returned.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without an image, the signed lock icon shown is the second one, beside the
					// text.
					treatViewHolder.relativeLayout_ImageView.setVisibility(View.GONE);
					treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);
					if (treat.getESignYN().equals("Y")) {
						treatViewHolder.imgView_Sign2.setVisibility(View.VISIBLE);
					}
				}
			} else {
				treatViewHolder.txtView_MDate.setText(treat.getMDate());
				treatViewHolder.linLayout_Contents.setVisibility(View.INVISIBLE);
				treatViewHolder.txtView_State.setVisibility(View.VISIBLE);
			}
			// Compares this row's shown date with the previous record in the list: a match hides
			// the date block and, if the doctor matches too, blanks the doctor. Because it reads
			// the list rather than the previous row view, the grouping holds whatever rows are
			// recycled.
			if (position > 0) {
				Treat preTreat = mItems.get(position - 1);
				if (treatViewHolder.txtView_MDate.getText().equals(preTreat.getMDate())) {
					// 이전 데이터와 진료 시작시간이 같은 경우 진료 시작시간을 안보여준다
					treatViewHolder.linLayout_MDate.setVisibility(View.GONE);
					if (treat.getDoctor().equals(preTreat.getDoctor())) {
						// 진료 일자와 담당의가 같은 경우 담당의를 안보여준다
						treatViewHolder.txtView_Doctor.setText("");
					}

				} else {
					treatViewHolder.linLayout_MDate.setVisibility(View.VISIBLE);
				}
			} else if (position == 0) {
				treatViewHolder.linLayout_MDate.setVisibility(View.VISIBLE);
			}
			treatViewHolder.txtView_Price.setVisibility(View.VISIBLE);
			return view;
		}
	}

	/**
	 * Downloads the whole image at imageUrl on the calling thread and decodes it only to read its
	 * width and height. A non-200 status returns null; an exception is logged and the Point is
	 * returned as it stands, which is (0,0) when the failure came before the sizes were read. The
	 * stream and entity are released in the inner finally, and the client's connection manager is
	 * shut down in the outer one, so each call uses a fresh client.
	 */
	private Point getUrlImageSize(String imageUrl) {
		Point point = new Point();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(imageUrl);
		try {
			HttpResponse response = client.execute(get);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						// Wrapped in FlushedInputStream so the decoder's skip calls advance the
						// full amount they ask for.
						final Bitmap bitmap = BitmapFactory
								.decodeStream(new FlushedInputStream(
										inputStream));
						point.x = bitmap.getWidth();
						point.y = bitmap.getHeight();
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				}

			} else {
				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from " + imageUrl);
				return null;
			}

		} catch (IOException e) {
			// Aborting the request releases its connection before the finally shuts the manager
			// down.
			get.abort();
			Log.w("LOG_TAG", "I/O error while retrieving bitmap from "
					+ imageUrl, e);
		} catch (IllegalStateException e) {
			get.abort();
			Log.w("LOG_TAG", "Incorrect URL: " + imageUrl);
		} catch (Exception e) {
			get.abort();
			Log.w("LOG_TAG", "Error while retrieving bitmap from " + imageUrl,
					e);
		} finally {
			if (client instanceof AndroidHttpClient) {
				((AndroidHttpClient) client).close();
			}
			client.getConnectionManager().shutdown();
		}
		return point;
	}

	/**
	 * Per-row view cache stored as the row's tag. position is refreshed on each bind and compared
	 * by the click handler with iTreatCurrentPosition; treat is the record the row currently
	 * shows, read by the click and recolor code.
	 */
	public class TreatViewHolder {
		LinearLayout linLayout_Contents;
		
		int position;
		
		LinearLayout linLayout_MDate;
		LinearLayout linLayout_Doctor;
		LinearLayout linLayout_Xray;
		LinearLayout linLayout_KindName;
		LinearLayout linLayout_Width;
		TextView txtView_State;
		TextView txtView_MDate;
		TextView txtView_KindName;
		TextView txtView_Doctor;
		TextView txtView_Contents;
		TextView txtView_Price;
		TextView txtView_Status;

		Button btn_Xray;
		Button btn_AudioPlay;

		RelativeLayout relativeLayout_ImageView;
		ImageView imgView_Contents;
		ImageView imgView_Sign;
		ImageView imgView_Sign2;
		
		TeethView teethView;
		private Treat treat;

		public void setTreat(Treat treat) {
			this.treat = treat;
		}

		public Treat getTreat() {
			return this.treat;
		}
	}

	/**
	 * The constructor sets the placeholder and writes to mImageDownTasks, so it runs where getView
	 * runs. doInBackground asks the server for the size only when either stored dimension is 0.
	 * Otherwise it returns (0,0), and onPostExecute loads the bitmap without an override size.
	 */
	class ImageDownTask extends AsyncTask<Void, Void, Point>{

		private String mAtUrl;
		private ImageView mAtImageView;
		/**
		 * Display width the loaded image is fitted to.
		 */
		private int mAtImageWith;
		private int mAtOImageWidth;
		private int mAtOImageHeight;


		public ImageDownTask(String mAtUrl, ImageView mAtImageView, int mAtImageWith, int mAtOImageWidth, int mAtOImageHeight) {
			this.mAtUrl = mAtUrl;
			this.mAtImageView = mAtImageView;
			this.mAtImageWith = mAtImageWith;
			this.mAtOImageWidth = mAtOImageWidth;
			this.mAtOImageHeight = mAtOImageHeight;

			this.mAtImageView.setImageResource(R.drawable.placeholder);
			mImageDownTasks.put(this.mAtImageView, this);
		}

		@Override
		protected Point doInBackground(Void... voids) {
			Point oImageSize = new Point();

			// Only fetch the image size from the server when it is not already known
			if (mAtOImageWidth == 0 || mAtOImageHeight == 0) {
				return getUrlImageSize(mAtUrl);
			}

			return oImageSize;
		}

		@Override
		protected void onPostExecute(Point point) {

			// getView cancels with cancel(true), so a cancelled task leaves a recycled ImageView
			// to its newer record.
			if (isCancelled()) {
				return;
			}
			// The entry is removed only if it still points to this task; a newer task for the same
			// view may already have replaced it.
			if (mImageDownTasks.get(mAtImageView) == this) {
				mImageDownTasks.remove(mAtImageView);
			}


			// With a real size, the height is scaled from the image's own width to the display
			// width through getRate. The layout params are set before Glide loads, so the
			// placeholder and the final image use the same box; load errors appear as a Toast.
			if (point != null && point.x > 0 && point.y > 0) {
				int imageWidth = mAtImageWith;
				int imageHeight = (int) (point.y * ConvertUtilClass.getRate(point.x, mAtImageWith));

				mAtImageView.getLayoutParams().width = imageWidth;
				mAtImageView.getLayoutParams().height = imageHeight;
				try {

					Glide.with(mContext).load(mAtUrl).error(R.drawable.img_bg_noimagedata).placeholder(R.drawable.placeholder).override(imageWidth, imageHeight).into(mAtImageView);
				} catch (Exception e) {
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached with a null point (server error) or a (0,0) point (stored sizes already
				// known, or the size fetch failed); loads as a bitmap with the no-image drawable
				// on error.
				try {
					Glide.with(mContext).load(mAtUrl).asBitmap().error(R.drawable.img_bg_noimagedata).into(mAtImageView);
				} catch (Exception e) {
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * FilterInputStream whose skip keeps going until n bytes are skipped or the stream ends.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(final long n) throws IOException {
			// For example, with n = 10, the underlying skip returns 6 and then 0. The 0 triggers a
			// single read that counts as 1, and the next skip is asked for the remaining 3. Fewer
			// than n bytes are reported only at end of stream.
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
