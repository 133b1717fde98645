/*
 * Turns a list of SettingData rows into treatment-chart settings. Each row is matched on its gubun
 * ("E" or "T") and its code. Depending mostly on its useYN value, the row then sets a flag, a
 * color, a string or a scale. Some values live in this object's fields. Others are written
 * straight into the AppCommonClass taken from the application context, so they are shared with
 * every other user of that object and outlast this instance. Both constructors get that object
 * before anything else, because resetting defaults already writes through it. setTxSetting can be
 * called again later, and it first restores defaults before applying the rows.
 */
package kr.co.valnero.smartechart.Tx;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.SettingData;

/**
 * Settings that delegate to appCommonClass have no field here: audio recording, tablet teeth
 * control, back line and its kind, auto recording and the rate scales. Their getters read the
 * shared object at call time.
 */
public class TxSetting {

        /**
         * Color int from row E/003; it falls back to black when the row carries -1.
         */
        private int importantColor;
        private boolean expendedViewTree;

        private boolean useAutoCloseChart; //적용 내역(수가) 입력 후 차트 자동 종료
        private boolean useChartCloseAtTreatmentExit;		//진료종료 버튼 클릭 시 차트 종료창 출력 여부
        private boolean useCloudingUserChart;//클라우딩 사용자 차트 사용
        private boolean useCautionAlert;
        /**
         * Set only together with useCautionAlert, and only when row T/003 also has defaultYN "Y".
         */
        private boolean useCautionAlertPopup;
        private boolean useJoongBokAlertMsg;//중복 내역 등록 시 메시지 출력
        private boolean useTreatConfirmAleantMessage;
        /**
         * Like useTreatImportPop, this is left out of the reset. Without a T/042 row it keeps its
         * value from an earlier setTxSetting.
         */
        private boolean useMedicalalertPopup;//차트 생성시 병력팝업 출력
        /**
         * Defaults to true, and row E/030 with "Y" clears it, the reverse of most flags here.
         */
        private boolean useMergeDoctor;

        private boolean visibleNote ;
        private boolean visibleAssist;
        private int cautionColor;
        /**
         * The -1 initializer never survives construction, since both constructors reset this to
         * black in initTxSettingDefault.
         */
        private int teethColor = -1;
        /**
         * Stays null until row T/003 arrives with useYN "Y". The reset does not clear it, so a
         * repeat setTxSetting keeps the earlier title when that row is absent or off.
         */
        private String cautionTitle;
        private boolean useImportantColor;
        private boolean useGubunColor;
        private boolean useMedicalNameColor;

        private boolean showTxPlan;
        private boolean showReceiptPlan;

        /**
         * Raw useYN text of row T/039, not a Y/N flag; it is "A" when that row is absent.
         */
        private String useReceipt;

        /**
         * Not touched by the reset: it starts false and afterwards changes only through row E/032.
         */
        private boolean useTreatImportPop;


        /**
         * Application-wide object cast from the context; the cast throws ClassCastException if the
         * application class is something else.
         */
        private AppCommonClass appCommonClass;

        public TxSetting(Context context)
        {
                // Must come before the reset, which calls setters that dereference appCommonClass.
                appCommonClass = (AppCommonClass)context.getApplicationContext();
                initTxSettingDefault();
        }

        public TxSetting(Context context , ArrayList<SettingData> settingDataList)
        {
                appCommonClass = (AppCommonClass)context.getApplicationContext();
                // No separate reset call is needed here, because setTxSetting starts with one.
                setTxSetting(settingDataList);
        }

    /**
     * Public and outside the reset. It is set from row E/034 as raw text, and a repeat
     * setTxSetting without that row leaves the previous value.
     */
    public String tabletTreatKind="4000";

        /**
         * Resets the instance fields and four shared flags: audio recording, tablet teeth control,
         * tablet back line and auto recording. It does not touch the back-line kind, the rate
         * scales, the FTP, GCM, ransomware and inx flags, cautionTitle, tabletTreatKind,
         * useMedicalalertPopup or useTreatImportPop; those keep whatever they held.
         */
        private void initTxSettingDefault(){
                importantColor = Color.BLACK;
                expendedViewTree = false;
                useAutoCloseChart = false;
                useChartCloseAtTreatmentExit = false;
                useCloudingUserChart = false;
                useCautionAlert = false;
                useCautionAlertPopup=false;
                useImportantColor = false;
                useJoongBokAlertMsg = false;
                useTreatConfirmAleantMessage = false;
                useMergeDoctor=true;

                visibleAssist = false;
                visibleNote=false;
                teethColor =Color.BLACK;

                cautionColor = Color.RED;

                useGubunColor = false;//진료환경설정 진료차트 구분 하단 색 출력 여부. 기본 : false
                useMedicalNameColor =false;//진료차트 병력값이 있을경우 병력버튼 색 변경 여부. 기본값 false.

                showTxPlan =false;//통합차트 탭에 계획표 사용 여부. 기본값 false

                useReceipt="A";//기본 처방전
                showReceiptPlan=false;
                // From here on the writes go to the shared application object, not to this
                // instance.
                setUseAudioRec(false);
                setUseTabletTeethControl(false);
                setUseTabletBackLine(false);
                setUseAutoAudioRec(false);
        }

        /**
         * Walks the rows once in list order, so for a key that appears twice the later row wins.
         * The else-if chain stops at the first matching gubun/code pair and ignores rows that
         * match none. A null list throws NullPointerException. Each row needs a non-null gubun and
         * code, since equals is called on them.
         */
        public void setTxSetting(ArrayList<SettingData> settingDataList)
        {
                // Resetting first is what makes the one-way flags work. A flag that is only ever
                // set to true on "Y" would otherwise stay true from an earlier call.
                initTxSettingDefault();
                for (SettingData setData : settingDataList) {

                        if(setData.getGubun().equals("E") && setData.getCode().equals("003")){
                                // The color is taken even when useYN is not "Y"; only
                                // useImportantColor depends on that value.
                                int importantColor_ = setData.getKindColor();
                                // -1 counts as no color: kindColor -1 gives Color.BLACK, and any
                                // other value is kept as is.
                                if (importantColor_ == -1)	this.importantColor = Color.BLACK;
                                else	this.importantColor = importantColor_;

                                if(setData.getUseYN().equals("Y")){
                                        useImportantColor = true;
                                }

                        }else if(setData.getGubun().equals("E") && setData.getCode().equals("010"))//진료방
                        {
                                // Rows E/010 to E/029 below follow the same one-way pattern. "Y"
                                // turns the feature on, and anything else leaves the default from
                                // the reset.
                                if(setData.getUseYN().equals("Y")){
                                        visibleNote = true;
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("011"))//진료방
                        {
                                if(setData.getUseYN().equals("Y")){
                                        expendedViewTree =true;
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("012"))//진료방
                        {
                                if(setData.getUseYN().equals("Y")){
                                        visibleAssist = true;
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("017"))//진료방
                        {
                                if(setData.getUseYN().equals("Y")){
                                        // Writes the shared flag, so every user of appCommonClass
                                        // sees recording enabled.
                                        setUseAudioRec(true);
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("018"))//진료방
                        {
                                if(setData.getUseYN().equals("Y")){
                                        setUseTabletTeethControl(true);
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("019"))//진료방
                        {
                                if(setData.getUseYN().equals("Y")){
                                        setUseTabletBackLine(true);
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("029"))//진료방
                        {
                                if(setData.getUseYN().equals("Y")){
                                        useTreatConfirmAleantMessage = true;
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("030"))//바로스케일링 진료팀 선택 시 사용 유무
                        {
                                if(setData.getUseYN().equals("Y")){
                                        // Inverted: "Y" turns merging off, and any other value
                                        // keeps the default true.
                                        useMergeDoctor = false;
                                }

                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("020"))
                        {
                                // The value comes from gubunUseYn, not useYN, and is stored as
                                // text in the shared object.
                                setTabletBackLineKind(setData.getGubunUseYn());
                        }

                        else if(setData.getGubun().equals("E") && setData.getCode().equals("021"))
                        {
                               // Unlike E/003, there is no -1 check here, so the row's value is
                               // stored unchanged.
                               teethColor = setData.getKindColor();

                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("025"))
                        {
                                // Percentage text becomes a fraction: "75" gives 0.75f.
                                // Non-numeric text makes Float.valueOf throw
                                // NumberFormatException, which leaves setTxSetting and skips all
                                // remaining rows. A null value throws as well.
                                setRateTreatPlan(Float.valueOf(setData.getGubunUseYn()) / 100);
                        }
                        else if (setData.getGubun().equals("E") && setData.getCode().equals("026"))
                        {
                                // Same percentage-to-fraction conversion, e.g. "50" gives 0.5f;
                                // rows 027, 028 and 033 below do the same.
                                setRateTablet(Float.valueOf(setData.getGubunUseYn()) / 100);
                        }
                        else if (setData.getGubun().equals("E") && setData.getCode().equals("027"))
                        {
                                setRatePic(Float.valueOf(setData.getGubunUseYn()) / 100);
                        }
                        else if ( setData.getGubun().equals("E") && setData.getCode().equals("028"))
                        {
                                setRateXray(Float.valueOf(setData.getGubunUseYn()) / 100);
                        }
                        else if (setData.getGubun().equals("E") && setData.getCode().equals("033"))
                        {
                                setRateScan(Float.valueOf(setData.getGubunUseYn()) / 100);
                        }
                        else if (setData.getGubun().equals("E") && setData.getCode().equals("034")) //원장님 폰 4000번대 진료 사용여부
                        {
                                // Stored as raw text. E/034 is distinct from T/034 below, since
                                // gubun is part of the key.
                                tabletTreatKind = setData.getGubunUseYn();
                        }


                        else if(setData.getGubun().equals("T") && setData.getCode().equals("001"))//진료방
                        { // 중복내역 등록 알림 메세지
                                if(setData.getUseYN().equals("Y")){
                                        useJoongBokAlertMsg = true;
                                }

                        }else if(setData.getGubun().equals("T") && setData.getCode().equals("002"))//클라우딩 사용자 차트 사용
                        {
                                if(setData.getUseYN().equals("Y")){
                                        useCloudingUserChart = true;
                                }


                        }else if(setData.getGubun().equals("T") && setData.getCode().equals("003"))//주의 알림 사용
                        {
                                if(setData.getUseYN().equals("Y")){
                                        // Title and color are copied from the row only in this
                                        // branch, so with "N" cautionColor stays red.
                                        useCautionAlert = true;
                                        cautionTitle = setData.getCodeName();
                                        cautionColor = setData.getKindColor();
                                        // The popup needs both useYN and defaultYN to be "Y".
                                        if(setData.getDefaultYN().equals("Y")){
                                                useCautionAlertPopup =true;
                                        }
                                }


                        }else if(setData.getGubun().equals("T") && setData.getCode().equals("004"))//진료버튼,수가등록/해제버튼 클릭 시 창 자동 종료
                        {
                                if(setData.getUseYN().equals("Y")){
                                        useAutoCloseChart = true;
                                }


                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("005"))//진료종료 버튼 클릭 시 차트 종료창 출력 여부
                        {
                                if(setData.getUseYN().equals("Y")){
                                        useChartCloseAtTreatmentExit = true;
                                }


                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("006"))//자동 녹음 사용 유무
                        {
                                if(setData.getUseYN().equals("Y")){
                                        // Same shared flag that setUseAutoAudioRec writes; the
                                        // reset cleared it first.
                                        appCommonClass.isUseAutoAudioRec = true;
                                }


                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("033"))//FTP IMAGE DOWNLOAD
                        {
                                if(setData.getUseYN().equals("Y")){
                                        // Inverted: "Y" disables the shared image-download flag,
                                        // and anything else enables it. From here on, rows that
                                        // write in both directions overwrite the shared value
                                        // whether or not it was reset.
                                        appCommonClass.useFTPImageDownload = false;
                                } else{
                                        appCommonClass.useFTPImageDownload = true;
                                }


                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("034"))// GCM 사용 유무
                        {
                                if(setData.getUseYN().equals("Y")){
                                        // Both branches write the shared object, so the last T/034
                                        // row alone decides useGCM.
                                        appCommonClass.useGCM = true;
                                }
                                else
                                        {
                                                appCommonClass.useGCM = false;
                                        }


                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("036"))// 랜섬웨어 dll 파일 체크 사용 유무
                        {
                                if(setData.getUseYN().equals("Y")){
                                        appCommonClass.useRansomwareDllSave = true;
                                }
                                else
                                {
                                        appCommonClass.useRansomwareDllSave = false;
                                }

                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("037"))// 랜섬웨어 inx 사용 유무
                        {
                                if(setData.getUseYN().equals("Y")){
                                        appCommonClass.useInx = true;
                                }
                                else
                                {
                                        appCommonClass.useInx = false;
                                }

                        }

                        else if(setData.getGubun().equals("E") && setData.getCode().equals("001"))//진료방
                        { // 치료내역 색상
                                if(setData.getUseYN().equals("Y")){
                                        // Set in both directions, so the value depends only on
                                        // this row.
                                        useGubunColor = true;
                                }else{
                                        useGubunColor = false;
                                }
                        }
                        else if(setData.getGubun().equals("E") && setData.getCode().equals("002"))//진료방
                        { // 병력 버튼 색
                                if(setData.getUseYN().equals("Y")){
                                        useMedicalNameColor = true;
                                }else{
                                        useMedicalNameColor = false;
                                }
                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("038"))//진료방
                        {
                                if(setData.getUseYN().equals("Y")){
                                       showTxPlan = true;
                                }else{
                                       showTxPlan = false;
                                }

                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("039"))//진료방 처방전
                        {
                                        // Stores useYN as is, e.g. "A" stays "A"; callers read it
                                        // through isUseReceipt.
                                        useReceipt = setData.getUseYN();


                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("041"))//계획표 - 처방전 연동 사용 유무
                        {
                                if(setData.getUseYN().equals("Y")){
                                        showReceiptPlan = true;
                                }else{
                                        showReceiptPlan = false;
                                }

                        }

                        else if(setData.getGubun().equals("E") && setData.getCode().equals("032"))//수가 선택 시 진료 팝업 사용 유무
                        {
                                if(setData.getUseYN().equals("Y")){
                                       useTreatImportPop = true;
                                }else{
                                        useTreatImportPop = false;
                                }

                        }
                        else if(setData.getGubun().equals("T") && setData.getCode().equals("042"))//차트 생성시 병력팝업 출력 여부
                        {
                                if(setData.getUseYN().equals("Y")){
                                        // This field is set only here, so without a T/042 row it
                                        // keeps its value from construction or an earlier call.
                                        useMedicalalertPopup = true;
                                }else{
                                        useMedicalalertPopup = false;
                                }

                        }

                }//end of for

        }//end of method

        public AppCommonClass getAppCommonClass() {
                return appCommonClass;
        }
        public void setAppCommonClass(AppCommonClass appCommonClass) {
                // Replaces the shared target. Later delegated getters and setters use the new
                // object, while values already written stay in the old one.
                this.appCommonClass = appCommonClass;
        }
        public boolean isUseImportantColor() {
                return useImportantColor;
        }
        public void setUseImportantColor(boolean useImportantColor) {
                this.useImportantColor = useImportantColor;
        }
        public boolean isVisibleNote() {
                return visibleNote;
        }
        public void setVisibleNote(boolean visibleNote) {
                this.visibleNote = visibleNote;
        }
        public boolean isExpendedViewTree() {
                return expendedViewTree;
        }
        public void setExpendedViewTree(boolean expendedViewTree) {
                this.expendedViewTree = expendedViewTree;
        }
        public boolean isVisibleAssist() {
                return visibleAssist;
        }
        public void setVisibleAssist(boolean visibleAssist) {
                this.visibleAssist = visibleAssist;
        }
        public boolean isUseJoongBokAlertMsg() {
                return useJoongBokAlertMsg;
        }
        public void setUseJoongBokAlertMsg(boolean useJoongBokAlertMsg) {
                this.useJoongBokAlertMsg = useJoongBokAlertMsg;
        }

        public boolean isUseCloudingUserChart() {
                return useCloudingUserChart;
        }
        public void setUseCloudingUserChart(boolean useCloudingUserChart) {
                this.useCloudingUserChart = useCloudingUserChart;
        }


        public boolean isUseCautionAlert() {
                return useCautionAlert;
        }
        public void setUseCautionAlert(boolean useCautionAlert) {
                this.useCautionAlert = useCautionAlert;
        }

        public boolean isUseCautionAlertPopup() {
                // True only if useCautionAlert was also set from the same row.
                return useCautionAlertPopup;
        }
        public void setUseCautionAlertPopup(boolean useCautionAlertPopup) {
                this.useCautionAlertPopup = useCautionAlertPopup;
        }

        public boolean isUseMedicalAlertPopup() {
                return useMedicalalertPopup;
        }
        public void setUseMedicalAlertPopup(boolean useMedicalalertPopup) {
                this.useMedicalalertPopup = useMedicalalertPopup;
        }

        public boolean isUseAutoCloseChart() {
                return useAutoCloseChart;
        }
        public void setUseAutoCloseChart(boolean useAutoCloseChart) {
        this.useAutoCloseChart = useAutoCloseChart;
        }

                public boolean isUseChartCloseAtTreatmentExit()
        {
                return useChartCloseAtTreatmentExit;
        }

        public void setUseChartCloseAtTreatmentExit(boolean useChartCloseAtTreatmentExit)
        {
                this.useChartCloseAtTreatmentExit = useChartCloseAtTreatmentExit;
        }

        public boolean isUseTreatConfirmAleantMessage()
        {
                return useTreatConfirmAleantMessage;
        }

        public void setUseTreatConfirmAleantMessage(boolean useTreatConfirmAleantMessage)
        {
                this.useTreatConfirmAleantMessage = useTreatConfirmAleantMessage;
        }
        public boolean isUseMergeDoctor()
        {
                return useMergeDoctor;
        }

        public void setUseMergeDoctor(boolean useMergeDoctor)
        {
                this.useMergeDoctor = useMergeDoctor;
        }

        public int getImportantColor() {
                return importantColor;
        }
        public void setImportantColor(int importantColor) {
                this.importantColor = importantColor;
        }

        public int getCautionColor() {
                return cautionColor;
        }
        public void setCautionColor(int cautionColor) {
                this.cautionColor = cautionColor;
        }
        /**
         * Null when no T/003 row with "Y" has been applied.
         */
        public String getcautionTitle() {
                return cautionTitle;
        }
        public void setCautionTitle(String cautionTitle) {
                this.cautionTitle = cautionTitle;
        }
        public int getTeethColor() {
                return teethColor;
        }
        public void setTeethColor(int teethColor) {
                this.teethColor = teethColor;
        }
        public boolean isUseAudioRec()
        {
                // Reads the shared object at call time, so a change made elsewhere to
                // isUseAudioRec is visible here.
                return appCommonClass.isUseAudioRec;
        }

        public void setUseAudioRec(boolean isUseAudioRec) {
        appCommonClass.isUseAudioRec = isUseAudioRec;
        }
        public boolean isUseTabletTeethControl()
        {
                return appCommonClass.isUseTabletTeethControl;
        }

        public void setUseTabletTeethControl(boolean isUseTabletTeethControl) {
        appCommonClass.isUseTabletTeethControl = isUseTabletTeethControl;
        }
        public boolean isUseTabletBackLine()
        {
                return appCommonClass.isUseTabletBackLine;
        }

        public void setUseTabletBackLine(boolean isUseTabletBackLine)
        {
                appCommonClass.isUseTabletBackLine = isUseTabletBackLine;
        }
        public String getTabletBackLineKind()
        {
                // Not reset by initTxSettingDefault, so it reflects the last E/020 row or setter
                // call made on the shared object by any code.
                return appCommonClass.isUseTabletBackLineKind;
        }

        public void setTabletBackLineKind(String isUseTabletBackLineKind)
        {
                appCommonClass.isUseTabletBackLineKind = isUseTabletBackLineKind;
        }

        public boolean isUseAutoAudioRec()
        {
                return appCommonClass.isUseAutoAudioRec;
        }

        public void setUseAutoAudioRec(boolean isUseAutoAudioRec)
        {
                appCommonClass.isUseAutoAudioRec = isUseAutoAudioRec;
        }

        /**
         * The rate getters return the fractions stored from rows E/025 to E/028, e.g. 0.75f for
         * "75".
         */
        public float getRateTreatPlan() {  return appCommonClass.rateTreatPlan; }
        public void setRateTreatPlan(float rateTreatPlan) {  appCommonClass.rateTreatPlan = rateTreatPlan; }
        public float getRateTablet() {  return appCommonClass.rateTablet; }
        public void setRateTablet(float rateTablet) {  appCommonClass.rateTablet = rateTablet; }
        public float getRatePic() {  return appCommonClass.ratePic; }
        public void setRatePic(float ratePic) {  appCommonClass.ratePic = ratePic; }

        public float getRateXray() {  return appCommonClass.rateXray; }
        public void setRateXray(float rateXray) {  appCommonClass.rateXray = rateXray; }

        /**
         * Stores the fraction from row E/033 in the shared object.
         */
        public void setRateScan(float rateScan) {  appCommonClass.rateScan = rateScan; }
        public boolean isUseGubunColor() {  return useGubunColor; }
        public void setUseGubunColor(boolean useGubunColor) {  this.useGubunColor = useGubunColor; }

        public boolean isUseMedicalNameColor() {  return useMedicalNameColor; }
        public void setUseMedicalNameColor(boolean useMedicalNameColor) {  this.useMedicalNameColor = useMedicalNameColor; }

        public boolean isShowTxPlan() {  return showTxPlan; }
        public void setShowTxPlan(boolean showTxPlan) {  this.showTxPlan = showTxPlan; }

        public boolean isShowReceiptPlan() {  return showReceiptPlan; }
        public void setShowReceiptPlan(boolean showReceiptPlan) {  this.showReceiptPlan = showReceiptPlan; }
        /**
         * Returns text such as the default "A", not a boolean.
         */
        public String isUseReceipt() {  return useReceipt; }
        public void setUseReceipt(String useReceipt) {  this.useReceipt = useReceipt; }

        public boolean isUseTreatImportPop() {  return useTreatImportPop; }

        /**
         * Returns the same string as the public field, "4000" unless row E/034 or other code
         * changed it.
         */
        public String isTabletTreatKind() {  return tabletTreatKind; }

}
