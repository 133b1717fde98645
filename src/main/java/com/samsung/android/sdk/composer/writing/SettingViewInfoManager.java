/*
 * Keeps the pen, remover and selection settings of a writing view and stores them as
 * colon-separated strings in a private SharedPreferences file named after the app package. The
 * constructor loads saved state, trying the PREFERENCE_NAME_1_5 file when the current file has no
 * pen record and falling back to built-in defaults. It then matches the pen entries to the pens
 * SpenPenManager reports as installed and writes all three records back. Setters change the
 * in-memory state and save at once through one shared editor, and install or uninstall events
 * rebuild the pen list and pass it to the registered InfoListChangeListener. close() nulls every
 * field, so methods that read the lists must not run after it.
 */
package com.samsung.android.sdk.composer.writing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenInfo;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import java.util.ArrayList;
import java.util.List;

public class SettingViewInfoManager {
    private static final boolean DBG = true;
    private static final String TAG = "SettingViewInfoManager";

    /**
     * After getCandidatePenList this holds one entry per installed pen, in SpenPenManager's order.
     * A rebuild swaps in a new list and clears the old one, so a list handed out earlier by
     * getSettingPenInfoList ends up empty.
     */
    private ArrayList<SpenSettingPenInfo> mPenInfoList;
    private List<SpenPenInfo> mPenList;
    private SpenSettingRemoverInfo[] mRemoverInfoList;
    /**
     * Index into mPenInfoList, stored as the second field of the pen record.
     */
    private int mSelectedPenIndex = 0;
    /**
     * Also equals the type of the selected remover slot, so it is 0 or 1.
     */
    private int mSelectedRemoverIndex;
    /**
     * Holds a pen only while getCandidatePenList reads its default size.
     */
    private SpenPen mPen = null;
    private SpenPenManager mPenManager;
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is reused for every save, and each save puts its key and calls apply().
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;

    /**
     * Read only when the PREFERENCE_NAME file has no pen record. Its data is then written into the
     * PREFERENCE_NAME file by the constructor.
     */
    private static final String PREFERENCE_NAME_1_5 = "_spensettings0";
    private static final String PREFERENCE_NAME = "_spensettings0_1";
    private static final String KEY_SETTING_PEN_INFO = "KEY_SETTING_PEN_INFO";
    private static final String KEY_SETTING_REMOVER_INFO = "KEY_SETTING_REMOVER_INFO";
    private static final String KEY_SETTING_SELECTION_INFO = "KEY_SETTING_SELECTION_INFO";

    /**
     * Fields per pen record in the current format, and also the number of default pens loadData
     * builds.
     */
    private static final int PEN_INFO_ITEM_COUNT = 6;
    /**
     * Stride between pen records in the PREFERENCE_NAME_1_5 file.
     */
    private static final int PEN_INFO_ITEM_COUNT_1_5 = 5;
    /**
     * Serves both as the number of remover slots and as the fields per slot (type, size), which
     * are both 2.
     */
    private static final int REMOVER_INFO_ITEM_COUNT = 2;

    private SpenSettingSelectionInfo mSelectionInfo;
    private InfoListChangeListener mInfoListChangeListener;

    /**
     * The editor is created here and kept for all later saves rather than committed, which is what
     * the lint suppression covers.
     */
    @SuppressLint("CommitPrefEdits")
    public SettingViewInfoManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() +
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();

        boolean load15 = false;
        // An empty pen record in the current file is the only case in which the
        // PREFERENCE_NAME_1_5 file is consulted.
        if (mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "").isEmpty()) {
            load15 = loadData_1_5(context);
        }
        mPenList = new ArrayList<SpenPenInfo>();
        mPenManager = new SpenPenManager(context);
        // Both install and uninstall rebuild the pen list and notify the listener with the new
        // list object, not the one returned earlier.
        mPenManager.setListener(new SpenPenManager.InstallListener() {
            @Override
            public void onUninstalled(String packageName) {
                getCandidatePenList();
                if(mInfoListChangeListener != null) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }

            @Override
            public void onInstalled(String packageName) {
                getCandidatePenList();
                if(mInfoListChangeListener != null) {
                    mInfoListChangeListener.onPenInfoListChanged(getSettingPenInfoList());
                }
            }
        });

        // loadData would overwrite the state just read from the PREFERENCE_NAME_1_5 file, so it
        // runs only when that load failed.
        if (!load15) {
            loadData();
        }
        // This must follow loading, because it reads mPenInfoList and mSelectedPenIndex. It also
        // saves the pen record.
        getCandidatePenList();

        // Writing these here copies remover and selection data taken from the PREFERENCE_NAME_1_5
        // file or from defaults into the current file.
        saveRemoverData();
        saveSelectionData();
    }

    public void close() {
        if (mPenInfoList != null) {
            mPenInfoList.clear();
            mPenInfoList = null;
        }
        if (mPenList != null) {
            mPenList.clear();
            mPenList = null;
        }
        if (mPenManager != null) {
            // The listener is cleared first, so no install callback runs against the fields nulled
            // below.
            mPenManager.setListener(null);
            mPenManager.close();
            mPenManager = null;
        }
        mPen = null;
        mRemoverInfoList = null;
        mSelectionInfo = null;
        mSharedPreferences = null;
        mSharedPreferencesEditor = null;
        mInfoListChangeListener = null;
    }

    public final void setInfoListChangeListener(InfoListChangeListener listener) {
        mInfoListChangeListener = listener;
    }

    /**
     * Rebuilds mPenInfoList so it matches the installed pens. Saved settings are reused by name,
     * and new pens get a default entry. Saved entries for pens that are no longer installed are
     * dropped. The previously selected pen is then located again by name and the result is saved.
     */
    final void getCandidatePenList() {
        ArrayList<SpenSettingPenInfo> candidatePenList = new ArrayList<SpenSettingPenInfo>();

        if (mPenManager == null) {
            return;
        }
        // If the manager returns null, the previous mPenList is kept and reused.
        if (mPenManager.getPenInfoList() != null) {
            mPenList.clear();
            mPenList = mPenManager.getPenInfoList();
        }
        if (mPenList == null) {
            Log.e(TAG, "Pen List is null!!");
            return;
        }

        int size = mPenInfoList.size();
        // Requires a non-empty mPenInfoList and a valid mSelectedPenIndex, which the loaders
        // provide.
        String targetPenName = mPenInfoList.get(mSelectedPenIndex).name;
        int savedPenColor = mPenInfoList.get(mSelectedPenIndex).color;
        for (SpenPenInfo info : mPenList) {
            boolean matched = false;
            for (int i = 0; i < size; i++) {
                SpenSettingPenInfo penInfo = mPenInfoList.get(i);
                // Saved entries are keyed by name, which must equal the installed pen's className.
                if (penInfo.name.equals(info.className)) {
                    candidatePenList.add(penInfo);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                try {
                    // The pen is created only to read its default size and is destroyed right
                    // after use. A pen that cannot be created gets no entry.
                    mPen = mPenManager.createPen(info);
                } catch (Exception e) {
                    mPen = null;
                    Log.e(TAG, "getCandidatePenList() : fail to create penmanager");
                }
                // No saved info for this pen yet, so create a default one.
                if (mPen != null) {
                    SpenSettingPenInfo penInfo = new SpenSettingPenInfo();

                    if (info.className.equals("Marker")) {
                        // Keeps the RGB of the selected pen's color with alpha forced to 0x7F; for
                        // example, a saved 0xFF123456 becomes 0x7F123456.
                        penInfo.color = (savedPenColor & 0x00FFFFFF) | 0x7F000000;
                    } else if (info.className.equals("MagicPen")) {
                        penInfo.color = 0x7f000000;
                    } else {
                        penInfo.color = savedPenColor;
                    }
                    penInfo.advancedSetting = "";
                    penInfo.isCurvable = true;
                    penInfo.name = info.className;
                    penInfo.size = mPen.getSize();

                    candidatePenList.add(penInfo);
                    mPenManager.destroyPen(mPen);
                }
            }
        }
        // Clears the old list object before replacing it.
        mPenInfoList.clear();
        mPenInfoList = candidatePenList;

        int listCount = mPenInfoList.size();
        // A match sets the index and stops; each miss resets it to 0, so a pen that was not found
        // leaves 0. With an empty list the loop does not run and the old index stays.
        for (int i = 0; i < listCount; i++) {
            if (mPenInfoList.get(i).name.equals(targetPenName)) {
                mSelectedPenIndex = i;
                break;
            }
            mSelectedPenIndex = 0;
        }

        savePenData();
    }

    public SpenSettingPenInfo getSettingPenInfoByIndex(int index) {
        return mPenInfoList.get(index);
    }

    public ArrayList<SpenSettingPenInfo> getSettingPenInfoList() {
        return mPenInfoList;
    }

    public int getSettingPenSelectedIndex() {
        return mSelectedPenIndex;
    }

    /**
     * Replaces the entry whose name matches with a copy of penInfo and selects it. A name with no
     * entry changes nothing and saves nothing.
     */
    public void setSettingPenInfo(SpenSettingPenInfo penInfo) {
        int size = mPenInfoList.size();

        for (int i = 0; i < size; i++) {
            if (mPenInfoList.get(i).name.equals(penInfo.name)) {
                mSelectedPenIndex = i;
                SpenSettingPenInfo pen = makePenInfo(penInfo);
                mPenInfoList.set(i, pen);
                savePenData();
                break;
            }
        }
    }

    public SpenSettingRemoverInfo getSettingRemoverInfoByIndex(int index) {
        return mRemoverInfoList[index];
    }

    public SpenSettingRemoverInfo[] getSettingRemoverInfoList() {
        return mRemoverInfoList;
    }

    public int getSettingRemoverSelectedIndex() {
        return mSelectedRemoverIndex;
    }

    public void setSettingRemoverInfo(SpenSettingRemoverInfo removerInfo) {
        // Only types 0 and 1, the two slots of mRemoverInfoList, are accepted, and any other value
        // is ignored.
        if (removerInfo.type >= 2 || removerInfo.type < 0) {
            return;
        }
        mSelectedRemoverIndex = removerInfo.type;
        mRemoverInfoList[removerInfo.type].type = removerInfo.type;
        mRemoverInfoList[removerInfo.type].size = removerInfo.size;

        saveRemoverData();
    }

    /**
     * Only the type is copied, and the stored object is kept.
     */
    public void setSettingSelectionInfo(SpenSettingSelectionInfo selectionInfo) {
        mSelectionInfo.type = selectionInfo.type;
        saveSelectionData();
    }

    public SpenSettingSelectionInfo getSettingSelectionInfo() {
        return mSelectionInfo;
    }

    /**
     * Parses the current-format records, building a default string first for any key that is
     * missing. The pen list, remover slots and selection info are all created here.
     */
    private void loadData() {
        SettingViewDefaultInfo info = new SettingViewDefaultInfo();
        mPenInfoList = new ArrayList<SpenSettingPenInfo>();
        StringBuilder stringBuilder;

        String value = mSharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        if (value.isEmpty()) {
            stringBuilder = new StringBuilder();
            // The default pen record is "6:0:" followed by six records taken from the
            // SettingViewDefaultInfo arrays, each with an empty advancedSetting field.
            String countStr = PEN_INFO_ITEM_COUNT + ":" + 0 + ":";
            for (int i = 0; i < PEN_INFO_ITEM_COUNT; i++) {
                stringBuilder.append(info.penColor[i] + ":" + ":" +
                        true + ":" + SettingViewDefaultInfo.penName[i] + ":" +
                        info.penSize[i] + ":" + info.penSizeLevel[i] + ":");
            }
            value = countStr + stringBuilder.toString();
        }
        String[] values;

        // split drops only trailing empty strings, so an empty advancedSetting between two colons
        // still takes its slot. Fields must not contain ':' or every later index shifts.
        values = value.split(":");

        int count = Integer.parseInt(values[0]);
        mSelectedPenIndex = Integer.parseInt(values[1]);

        if (DBG) {
            Log.d(TAG, "loadData()");
            Log.d(TAG + "-","count = " + count + " ,  " + "SelectedPenIndex" + mSelectedPenIndex);
        }

        for (int i = 0; i < count; i++) {
            SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
            // Pen i starts at 2 + 6*i. For i = 1, color is at 8, advancedSetting at 9, isCurvable
            // at 10, name 11, size 12 and sizeLevel 13.
            penInfo.color = Integer.parseInt(values[2 + i * PEN_INFO_ITEM_COUNT]);
            penInfo.advancedSetting = values[3 + i * PEN_INFO_ITEM_COUNT];
            penInfo.isCurvable =
                    Boolean.parseBoolean(values[4 + i * PEN_INFO_ITEM_COUNT]);
            penInfo.name = values[5 + i * PEN_INFO_ITEM_COUNT];
            penInfo.size = Float.parseFloat(values[6 + i * PEN_INFO_ITEM_COUNT]);
            penInfo.sizeLevel = Integer.parseInt(values[7 + i * PEN_INFO_ITEM_COUNT]);
            mPenInfoList.add(penInfo);

            if (DBG) {
                Log.i(TAG + "-","Pendata name: " + mPenInfoList.get(i).name + ":"
                        + mPenInfoList.get(i).color + ":" + mPenInfoList.get(i).size + ":"
                        + mPenInfoList.get(i).isCurvable + ":"
                        + mPenInfoList.get(i).advancedSetting);
            }
        }

        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();

        value = mSharedPreferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (value.isEmpty()) {
            // The default remover record is "1:0:0.0:1:0.0:", which selects slot 1 and gives both
            // slots type equal to index and size 0.0.
            String countStr = 1 + ":";
            stringBuilder = new StringBuilder();
            for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
                stringBuilder.append(i + ":" + 0.0f + ":");
            }
            value = countStr + stringBuilder.toString();
        }
        values = value.split(":");
        mSelectedRemoverIndex =
                Integer.parseInt(values[0]);
        if (DBG) {
            Log.d(TAG + "-", "Remover : selected = " + mSelectedRemoverIndex);
        }
        for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
            // For slot i = 1, the type is read from values[3] and the size from values[4].
            mRemoverInfoList[i].type = Integer.parseInt(values[1 + i * REMOVER_INFO_ITEM_COUNT]);
            mRemoverInfoList[i].size = Float.parseFloat(values[2 + i * REMOVER_INFO_ITEM_COUNT]);
            if (DBG) {
                Log.d(TAG+"-", "Remover : type = "+ mRemoverInfoList[i].type
                        + " ,  size = " + mRemoverInfoList[i].size);
            }
        }
        mSelectionInfo = new SpenSettingSelectionInfo();
        value = mSharedPreferences.getString(KEY_SETTING_SELECTION_INFO, "");
        if (value.isEmpty()) {
            // With no stored selection, type 0 is used.
            value = 0 + ":";
        }
        values = value.split(":");
        mSelectionInfo.type = Integer.parseInt(values[0]);
        if (DBG) {
            Log.d(TAG + "-", "Selection : type = " + mSelectionInfo.type);
        }
    }

    /**
     * Writes "count:selected:" followed by "color:advancedSetting:isCurvable:name:size:sizeLevel:"
     * for each pen, the layout loadData parses.
     */
    private void savePenData() {
        int count = mPenInfoList.size();
        String countStr = count + ":" + mSelectedPenIndex + ":";
        StringBuilder stringBuilder = new StringBuilder();
        String valueItem;

        if (DBG) {
            Log.d(TAG, "savePenData()");
            Log.d(TAG + "+", "count = " + count + " ,  " + "SelectedPenIndex" + mSelectedPenIndex);
        }

        for (SpenSettingPenInfo info : mPenInfoList) {
            valueItem = info.color + ":" + info.advancedSetting + ":" + info.isCurvable +
                    ":" + info.name + ":" + info.size + ":" + info.sizeLevel + ":";
            stringBuilder.append(valueItem);

            if (DBG) {
                Log.i(TAG + "+","Pendata : " + valueItem);
            }
        }
        String value = countStr + stringBuilder.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_PEN_INFO, value);
        // apply() writes to disk asynchronously, and the in-memory SharedPreferences sees the
        // value at once.
        mSharedPreferencesEditor.apply();
    }

    private void saveRemoverData() {
        // selected index
        String selectValue = mSelectedRemoverIndex + ":";
        // Record layout is "selected:type0:size0:type1:size1:", matching loadData's remover
        // parsing.
        SpenSettingRemoverInfo[] removerInfos = getSettingRemoverInfoList();
        StringBuilder stringBuilder = new StringBuilder();

        for (SpenSettingRemoverInfo info : removerInfos) {
            String typeValue = info.type + ":" + info.size + ":";
            stringBuilder.append(typeValue);
        }
        String value = selectValue + stringBuilder.toString();
        mSharedPreferencesEditor.putString(KEY_SETTING_REMOVER_INFO, value);
        mSharedPreferencesEditor.apply();
    }

    private void saveSelectionData() {
        SpenSettingSelectionInfo selectionInfo = getSettingSelectionInfo();
        if (selectionInfo == null) {
            return;
        }
        String value = selectionInfo.type + ":";
        mSharedPreferencesEditor.putString(KEY_SETTING_SELECTION_INFO, value);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Copies field by field, so the stored entry does not share the caller's object.
     */
    public SpenSettingPenInfo makePenInfo(SpenSettingPenInfo presetPenInfo) {
        SpenSettingPenInfo penInfo = new SpenSettingPenInfo();

        penInfo.color = presetPenInfo.color;
        penInfo.advancedSetting = presetPenInfo.advancedSetting;
        penInfo.isCurvable = presetPenInfo.isCurvable;
        penInfo.name = presetPenInfo.name;
        penInfo.size = presetPenInfo.size;
        penInfo.sizeLevel = presetPenInfo.sizeLevel;

        return penInfo;
    }

    /**
     * Reads pen, remover and selection data from the PREFERENCE_NAME_1_5 file into the fields and
     * returns true. It returns false without touching any field when that file has no pen record.
     */
    private boolean loadData_1_5(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName()
                + PREFERENCE_NAME_1_5, Context.MODE_PRIVATE);
        String value;
        StringBuilder stringBuilder;
        String[] values;

        value = sharedPreferences.getString(KEY_SETTING_PEN_INFO, "");
        if (value.isEmpty()) {
            return false;
        }

        values = value.split(":");

        int count = Integer.parseInt(values[0]);
        mSelectedPenIndex = Integer.parseInt(values[1]);

        if (DBG) {
            Log.d(TAG, "loadData 1.5()");
            Log.d(TAG + "-", "count = " + count + " ,  " + "SelectedPenIndex" + mSelectedPenIndex);
        }

        mPenInfoList = new ArrayList<SpenSettingPenInfo>();
        for (int i = 0; i < count; i++) {
            SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
            // With a stride of 5, pen i uses offsets 2, 4, 5 and 6 from 5*i; for i = 1 that is
            // color 7, isCurvable 9, name 10 and size 11. Offset 3 is not read, and
            // advancedSetting and sizeLevel keep SpenSettingPenInfo's defaults.
            penInfo.color = Integer.parseInt(values[2 + i * PEN_INFO_ITEM_COUNT_1_5]);
            penInfo.isCurvable =
                    Boolean.parseBoolean(values[4 + i * PEN_INFO_ITEM_COUNT_1_5]);
            penInfo.name = values[5 + i * PEN_INFO_ITEM_COUNT_1_5];
            penInfo.size = Float.parseFloat(values[6 + i * PEN_INFO_ITEM_COUNT_1_5]);
            mPenInfoList.add(penInfo);

            if (DBG) {
                Log.i(TAG + "-","Pendata name: " + mPenInfoList.get(i).name + ":"
                        + mPenInfoList.get(i).color + ":" + mPenInfoList.get(i).size + ":"
                        + mPenInfoList.get(i).isCurvable + ":"
                        + mPenInfoList.get(i).advancedSetting);
            }
        }

        mRemoverInfoList = new SpenSettingRemoverInfo[REMOVER_INFO_ITEM_COUNT];
        mRemoverInfoList[0] = new SpenSettingRemoverInfo();
        mRemoverInfoList[1] = new SpenSettingRemoverInfo();

        value = sharedPreferences.getString(KEY_SETTING_REMOVER_INFO, "");
        if (value.isEmpty()) {
            stringBuilder = new StringBuilder();
            for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
                stringBuilder.append(i + ":" + 0.0f + ":");
            }
            // Same default as loadData: slot 1 selected and both sizes 0.0.
            value = 1 + ":" + stringBuilder.toString();
        }
        values = value.split(":");
        mSelectedRemoverIndex =
                Integer.parseInt(values[0]);
        if (DBG) {
            Log.d(TAG + "-", "Remover : selected = " + mSelectedRemoverIndex);
        }
        for (int i = 0; i < REMOVER_INFO_ITEM_COUNT; i++) {
            mRemoverInfoList[i].type = Integer.parseInt(values[1 + i * REMOVER_INFO_ITEM_COUNT]);
            mRemoverInfoList[i].size = Float.parseFloat(values[2 + i * REMOVER_INFO_ITEM_COUNT]);
            if (DBG) {
                Log.d(TAG + "-", "Remover : type = " + mRemoverInfoList[i].type + " ,  size = "
                        + mRemoverInfoList[i].size);
            }
        }
        mSelectionInfo = new SpenSettingSelectionInfo();
        value = sharedPreferences.getString(KEY_SETTING_SELECTION_INFO, "");
        if (value.isEmpty()) {
            value = 0 + ":";
        }
        values = value.split(":");
        mSelectionInfo.type = Integer.parseInt(values[0]);
        if (DBG) {
            Log.d(TAG + "-", "Selection : type = " + mSelectionInfo.type);
        }
        return true;
    }

    /**
     * Receives the rebuilt pen list after a pen is installed or uninstalled.
     */
    public interface InfoListChangeListener {
        void onPenInfoListChanged(ArrayList<SpenSettingPenInfo> newInfoList);
    }
}
