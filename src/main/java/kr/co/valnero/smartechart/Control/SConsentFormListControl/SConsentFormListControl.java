package kr.co.valnero.smartechart.Control.SConsentFormListControl;

import kr.co.valnero.smartechart.Control.ConsentFormListControl.ConsentFormListControl;

/**
 * S Pen build of the consent form list. RxPatientView starts it below API 30; it is the same
 * screen as ConsentFormListControl, so the same extras give the same screen.
 */
public class SConsentFormListControl extends ConsentFormListControl {
}
