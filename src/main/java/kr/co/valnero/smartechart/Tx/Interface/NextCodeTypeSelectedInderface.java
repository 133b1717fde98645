/*
 * Callback contract that hands one chosen NextCodeType to the implementer.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.NextCodeType;

public interface NextCodeTypeSelectedInderface {
    public void didSelectedNextCodeType(NextCodeType nextCodeType);
}
