/*
 * Lists the files in the app's storage directory whose names contain a tag picked by a kind code,
 * so the user can tick rows to delete them or tap a row to pass its entry to the host. The
 * constructor inflates the layout, casts the host Context to both callback interfaces and calls
 * setSaveFailInfoList, which scans the directory and attaches a new adapter. Tick state lives on
 * the SaveFail objects in one list, which the outer view and the adapter share. The delete button
 * reads that state, deletes the files and rebuilds the list. A row tap forwards its entry and then
 * closes the dialog.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.SaveFail;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SaveFailSelectedInderface;

public class SaveFailView extends LinearLayout implements SaveFailSelectedInderface, QuickActionDialogInterface {
	Button btn_SelectedDelete;
	ListView lstView_SaveFail;
	Context mContext = null;
	
	AppCommonClass appCommonClass = null;
	SaveFailViewRow saveFailViewRow = null;
	
	LayoutInflater inflater;
    View viewSaveFailView;
    
    ArrayList<SaveFail> mSaveFailList = null;
    
    SaveFailSelectedInderface mSaveFailSelectedInderface = null;
    QuickActionDialogInterface mQuickActionDialogInterface = null;
    
    String kindNo = null;
    
	public SaveFailView(Context context, AttributeSet attrs, String kindno) {
		super(context, attrs);
		
		mContext = context;
		
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		// The host Context must implement both interfaces, or the cast throws during construction.
		mSaveFailSelectedInderface = (SaveFailSelectedInderface) context;
		mQuickActionDialogInterface = (QuickActionDialogInterface) context;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attachToRoot false and then calling addView makes this view the parent,
        // which is why the findViewById calls below find the child widgets.
        viewSaveFailView = inflater.inflate(R.layout.tx_savefailview, this, false);
        addView(viewSaveFailView);
        
        mSaveFailList = new ArrayList<SaveFail>();
        
        btn_SelectedDelete = (Button)findViewById(R.id.Button_SelectedDelete);
        lstView_SaveFail = (ListView)findViewById(R.id.ListView_PostIt);
        btn_SelectedDelete.setOnClickListener(selectedDelete_OnClickListener);
        
        kindNo = kindno;
        
        setSaveFailInfoList();
	}

	private void setSaveFailInfoList() {
		String path;
		
		// Files are read from the external files directory when the SD card is mounted, otherwise
		// from internal storage.
		if (AppCommonClass.isSDCardMounted())
        {
            path = mContext.getExternalFilesDir(null) + "/";
        }
        else
        {
            path =  mContext.getFilesDir() + "/";
        }

        File f = new File(path);
		final File[] files = f.listFiles();
		String fileKinds = null;
		
		// clearList may null mSaveFailList, so a new list is always made before scanning.
		clearList();
		mSaveFailList = new ArrayList<SaveFail>();
		
		// The kind code becomes a name fragment. For example, "8000" lists every file whose name
		// contains "Pic". kindNo must be non-null here.
		if(kindNo.equals("4000"))
		{
			fileKinds = "Tablet";
		}
		else if(kindNo.equals("8000"))
		{
			fileKinds = "Pic";
		}
		else if(kindNo.equals("8700"))
		{
			fileKinds = "ConsentForm";
		}
		else if(kindNo.equals("0800"))
		{
			fileKinds = "Next";
		}
		else if(kindNo.equals("0010"))
		{
			fileKinds = "Note";
		}
		
		for(int i = 0; i < files.length; i++) {
			
			if(files[i].isFile()) {
				// This is a substring match, so the tag may appear anywhere in the file name.
				if(files[i].getName().contains(fileKinds))
				{
					SaveFail saveFail = new SaveFail();
					
					saveFail.setFileName(files[i].getName());
					saveFail.setFilePath(files[i].getPath());
					
					mSaveFailList.add(saveFail);
				}
			}
		}
		
        if(mContext != null) {
        	// Each rebuild creates a new adapter over mSaveFailList itself, so ticks set in the
        	// adapter are visible to the delete listener. mContext is null after
        	// destroyDrawingCache, so no adapter is attached then.
        	saveFailViewRow = new SaveFailViewRow(mContext, R.layout.tx_savefailrow, mSaveFailList);
            lstView_SaveFail.setAdapter(saveFailViewRow);
        }
	}
	
	private void clearList() {
		// Clearing the adapter only happens while the ListView shows rows. ArrayAdapter.clear
		// empties the list it was given, which here is mSaveFailList.
		if(lstView_SaveFail.getChildCount() > 0) {
			saveFailViewRow.clear();
			saveFailViewRow = null;
			lstView_SaveFail.setAdapter(saveFailViewRow);
		}
		
		if(mSaveFailList != null && mSaveFailList.size() > 0) {
			mSaveFailList.removeAll(mSaveFailList);
			mSaveFailList.clear();
			mSaveFailList = null;
		}
    }
	
	@Override
	public void destroyDrawingCache() {
		if(saveFailViewRow != null)
		{
			saveFailViewRow.saveFailViewHolder = null;
			saveFailViewRow.inflater = null;
			saveFailViewRow.mItems = null;
			saveFailViewRow.mLayoutResourceId = null;
			saveFailViewRow.inStream = null;
		}
		
		// clearList still uses lstView_SaveFail, so it must run before that field is set to null
		// below.
		clearList();
		
		if(mContext != null)
		{
			mContext = null;
		}
		if(appCommonClass != null)
		{
			appCommonClass = null;
		}
		if(inflater != null)
		{
			inflater = null;
		}
		if(viewSaveFailView != null)
		{
			viewSaveFailView = null;
		}
		if(lstView_SaveFail != null)
		{
			lstView_SaveFail = null;
		}
		
		if(saveFailViewRow != null)
		{
			saveFailViewRow = null;
		}

		if(mSaveFailList != null)
		{
			mSaveFailList = null;
		}
		
		System.gc();
		super.destroyDrawingCache();
	}
	
	@Override
	public void didSelectedSaveFail(SaveFail saveFail) {
		// Row selection is passed on to the host activity.
		mSaveFailSelectedInderface.didSelectedSaveFail(saveFail);
	}
	
	@Override
	public void dialogDismiss() {
		// Closing the dialog is handled by the host activity.
		mQuickActionDialogInterface.dialogDismiss();
	}
	
	View.OnClickListener selectedDelete_OnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	int selectCount = 0;
        	SaveFail saveFail;
        	
        	// Every listed item is checked, including items whose rows are scrolled out of view.
        	for(int i = 0; i < mSaveFailList.size(); i++) 
        	{
        		if(mSaveFailList.get(i).isChecked()) {
        			saveFail = mSaveFailList.get(i);
        			new File(saveFail.getFilePath()).delete();
        			
        			// This counts ticked entries, whether or not the delete succeeded. Any count
        			// above zero triggers a rescan.
        			selectCount++;
        		}
        	}
        	
        	if(selectCount > 0) {
        		setSaveFailInfoList();
        	}
        }
    };
	
	/**
	 * Adapter that binds each SaveFail to a row holding a checkbox and a file name.
	 */
	public class SaveFailViewRow extends ArrayAdapter<SaveFail> {
    	Integer mLayoutResourceId;
    	InputStream inStream;
    	LayoutInflater inflater = null;
    	SaveFailViewHolder saveFailViewHolder = null;
        ArrayList<SaveFail> mItems = null;
        
        public SaveFailViewRow(Context context, int layoutResourceId, ArrayList<SaveFail> items) {
            super(context, layoutResourceId, items);
            
            // These assignments write the enclosing view's mContext and appCommonClass fields,
            // because this inner class declares neither field itself.
            mContext = context;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();
            
            mLayoutResourceId = layoutResourceId;                   
            mItems = items;
        }
       
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;
            final SaveFail saveFail = mItems.get(position);

            // A new row inflates its layout, builds a holder and wires its listeners once. A
            // recycled row reuses the holder stored in its tag.
            if(convertView == null) {
            	saveFailViewHolder = new SaveFailViewHolder();
            	
            	inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	v = inflater.inflate(mLayoutResourceId, null);	//비어있는 view 하나 만들어서 넘김
            	
            	saveFailViewHolder.setSaveFail(saveFail);
            	saveFailViewHolder.chkBox_FileName = (CheckBox)v.findViewById(R.id.CheckBox_FileName);
            	saveFailViewHolder.txtView_FileName = (TextView)v.findViewById(R.id.TextView_FileName);
            	
            	v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            	v.setOnClickListener(saveFailOnClickListener);
            	
            	saveFailViewHolder.chkBox_FileName.setOnTouchListener(new View.OnTouchListener() {
					
					// Here v is the checkbox, whose tag holds the row's holder. Its item's tick
					// flag is flipped on finger lift.
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP) {
							SaveFailViewHolder holder = (SaveFailViewHolder)v.getTag();
							
							for(int i = 0; i < mItems.size(); i++) {
								// Items are matched by reference equality of the file name, and
								// the search stops at the first match.
								if(mItems.get(i).getFileName() == holder.getSaveFail().getFileName()) {
									mItems.get(i).setChecked(!mItems.get(i).isChecked());
									break;
								}
							}
						}
						
						// Returning false lets the CheckBox still handle the touch and toggle its
						// own display.
						return false;
					}
				});
            	
            	// The checkbox gets the tag so the touch listener can find the holder. The row
            	// gets the tag so recycling and the row click can find it.
            	saveFailViewHolder.chkBox_FileName.setTag(saveFailViewHolder);
            	v.setTag(saveFailViewHolder);
            	
            } else {
            	saveFailViewHolder = (SaveFailViewHolder) convertView.getTag();
                v = convertView;
            }
            
            // The entry is rebound on every call, because a recycled row may have shown a
            // different position.
            saveFailViewHolder.setSaveFail(saveFail);
            saveFailViewHolder.txtView_FileName.setText(saveFail.getFileName());
            // The checkbox is reset from the model so a recycled row does not keep the previous
            // item's tick.
            saveFailViewHolder.chkBox_FileName.setChecked(saveFail.isChecked());
            
            return v;
        }
    }
	
	/**
	 * Caches a row's widgets and the SaveFail currently shown in it.
	 */
	public class SaveFailViewHolder {
		private SaveFail saveFail;
    	
    	TextView txtView_FileName;
    	CheckBox chkBox_FileName;
    	
    	public SaveFail getSaveFail() {
			return saveFail;
		}
		public void setSaveFail(SaveFail saveFail) {
			this.saveFail = saveFail;
		}
    }
	
	private OnClickListener saveFailOnClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			SaveFailViewHolder tmpSaveFailViewHolder = (SaveFailViewHolder)v.getTag();
			SaveFail saveFail = tmpSaveFailViewHolder.getSaveFail();
			
			// The entry is forwarded only while the list has items, but the dialog is dismissed in
			// every case.
			if(mSaveFailList != null && mSaveFailList.size() > 0) {
				didSelectedSaveFail(saveFail);
			}
			
			dialogDismiss();
		}
	};
}
