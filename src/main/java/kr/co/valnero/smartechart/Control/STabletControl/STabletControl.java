package kr.co.valnero.smartechart.Control.STabletControl;

import kr.co.valnero.smartechart.Control.TabletControl.TabletControl;

/**
 * S Pen build of the tablet drawing screen. TxTreatPlanControl starts it below API 30 (a Samsung
 * device, or a row saved with MobileYN "S"); it is the same screen as TabletControl, so the same
 * extras give the same screen and the same results.
 */
public class STabletControl extends TabletControl {
}
