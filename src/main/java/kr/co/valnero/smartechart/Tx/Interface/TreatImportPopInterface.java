/*
 * Callback contract passing a Treat plus a flag telling whether a list is empty.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.Treat;

public interface TreatImportPopInterface {
    public void didUpdateTreatImportPopFlag(Treat treat, boolean isListEmpty);
}
