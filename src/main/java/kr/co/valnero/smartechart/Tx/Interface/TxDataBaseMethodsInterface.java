/*
 * Groups nested callback contracts, one per kind of saved item, that a host implements to write
 * data back. Seven of them pair an update method with an insert method, and every insert except
 * insertAudioRec takes a strPrtno string. TxTreatUpdate carries only an activity result's request
 * code and Intent. AudioRecInterface has a single argumentless insert.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.Info.TxSelectMaster;

public interface TxDataBaseMethodsInterface {
	
    interface TxTreatUpdate {
        public void updateChartList(int requestCode, Intent data);
    }

    interface TxSelectInterface {
        /**
         * Both methods return a boolean that the implementer uses to report the outcome of the
         * write.
         */
        public boolean updateTxSelect(ArrayList<TxSelectMaster> alTxSelect, String strRSI, String strGroupNumber, String strHistoryOfTeeth);
        public boolean insertTxSelect(ArrayList<TxSelectMaster> alTxSelect, String strPrtno, String strIOCode);
    }
	interface AudioRecInterface {
        public void insertAudioRec();
    }

    interface PicInterface {
        /**
         * Unlike TabletInterface, these picture variants also take a thumbnail Bitmap, and the
         * update takes a file path.
         */
        public void updatePaintDatas(String strTsPaintRec, String strFileName, Bitmap bmPic, Bitmap bmThumb, String strFilePath, String strNFC_YN);
        public void insertPaintDatas(String strPrtno, String strFileName, Bitmap bmPic, Bitmap bmThumb);
    }

    interface TabletInterface {
        public void updatePaintDatas(String strTsPaintRec, String strFileName, Bitmap bmPic, String strNFC_YN);
        public void insertPaintDatas(String strPrtno, String strFileName, Bitmap bmPic);
    }

    interface NoteInterface {
        public boolean updateNote(String strTSMemoRec, String strMemoKind, String strMemo, String strInputTime);
        public boolean insertNote(String strPrtno, String strMemoKind, String strMemo);
    }
    interface SPicInterface {
        /**
         * Same shape as PicInterface but without a file name argument.
         */
        public void updatePaintDatas(String strTsPaintRec, Bitmap bmPic, Bitmap bmThumb, String strFilePath, String strNFC_YN);
        public void insertPaintDatas(String strPrtno, Bitmap bmPic, Bitmap bmThumb);
    }
    interface STabletInterface {
        public void updatePaintDatas(String strTsPaintRec, Bitmap bmPic, String strNFC_YN);
        public void insertPaintDatas(String strPrtno, Bitmap bmPic);
    }

    interface OrthoInterface {
        /**
         * Returns a boolean outcome and takes only flag and time strings, with no Bitmap.
         */
        public boolean updateOrtho(String strNFC_YN, String strInputTime);
        public boolean insertOrtho(String strPrtno);
    }
}
