/*
 * Callback contract that hands one chosen NetworkInfo to the implementer.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.NetworkInfo;

public interface NetworkInfoListInterface {
    void didSelectedNetworkInfo(NetworkInfo networkInfo);
}
