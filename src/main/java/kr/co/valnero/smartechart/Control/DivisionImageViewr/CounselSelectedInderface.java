/*
 * Callback that the hosting Context implements to receive the tapped counsel.
 */
package kr.co.valnero.smartechart.Control.DivisionImageViewr;

public interface CounselSelectedInderface {
	public void didSelectedCounsel(Counsel counsel);
}
