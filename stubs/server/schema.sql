-- Stands in for the clinic's server: the database of the stand-in server (H2, made anew at each
-- start), with a small seed so that every job of the app shows something. The statements that read
-- and write it are in requests.sql. Dates are kept as text in the forms the app reads; files (images,
-- drawings, recordings) are kept in the file folder (FTP root) and named here by their path there.

CREATE SEQUENCE keys START WITH 1000;

-- clinic, app version, users --------------------------------------------------------------------
CREATE TABLE clinic (ClinicKind VARCHAR, ClinicNo VARCHAR, ClinicName VARCHAR, TelNo VARCHAR, ChiefName VARCHAR,
  VersionCode VARCHAR, SystemVersion VARCHAR, MobileVersion VARCHAR, FileServerIP VARCHAR, Port VARCHAR);
-- VersionCode is no higher than the app's versionCode (1), so login goes on
INSERT INTO clinic VALUES ('1', '12345678', '발네로치과의원', '02-555-0100', '김민수', '1', 'I', 'FID', '127.0.0.1', '52882');

CREATE TABLE doctors (DoctorID VARCHAR PRIMARY KEY, Name VARCHAR, LoginID VARCHAR, Password VARCHAR,
  TU VARCHAR, TD VARCHAR, Lock VARCHAR, EnterDate VARCHAR, RetireDate VARCHAR, ConfirmYN VARCHAR, Seq INT);
INSERT INTO doctors VALUES ('D001', '김민수', '1', '1', 'Y', 'Y', 'Y', '20150302', '', 'Y', 1),
  ('D002', '이지은', '2', '2', 'Y', 'N', 'N', '20180105', '', 'N', 2),
  -- logs in with Korean text typed: 최원장 / 비번3
  ('D003', '최서연', '최원장', '비번3', 'Y', 'N', 'N', '20210301', '', 'N', 3);

CREATE TABLE assists (NurseID VARCHAR PRIMARY KEY, Name VARCHAR, DoctorID VARCHAR, Seq INT);
INSERT INTO assists VALUES ('N001', '박소연', 'D001', 1), ('N002', '최유진', 'D001', 2), ('N003', '정하늘', 'D002', 3);

-- chart settings (CommonDatas QL): Gubun M = chart kinds, T/E = behaviour flags ------------------
CREATE TABLE settings (Gubun VARCHAR, Code VARCHAR, CodeName VARCHAR, GubunUseYn VARCHAR, KindColor VARCHAR,
  ListColor VARCHAR, FilterCk VARCHAR, DefaultYn VARCHAR, UseYn VARCHAR, DisSeq VARCHAR);
INSERT INTO settings VALUES
  ('M', '0010', 'CC', '', '-16776961', '-1', 'Y', 'Y', 'Y', '1'),
  ('M', '0020', 'Dx', '', '-16776961', '-1', 'Y', 'Y', 'Y', '2'),
  ('M', '0030', 'PI', '', '-16776961', '-1', 'Y', 'Y', 'Y', '3'),
  ('M', '0031', 'HPI', '', '-16776961', '-1', 'Y', 'Y', 'Y', '4'),
  ('M', '0040', 'PMH', '', '-16776961', '-1', 'Y', 'Y', 'Y', '5'),
  ('M', '0050', 'IMP', '', '-16776961', '-1', 'Y', 'Y', 'Y', '6'),
  ('M', '0060', 'PDH', '', '-16776961', '-1', 'Y', 'Y', 'Y', '7'),
  ('M', '0070', 'Note', '', '-16777216', '-1', 'Y', 'Y', 'Y', '8'),
  ('M', '0090', '근관치료', '', '-7650029', '-1', 'Y', 'Y', 'Y', '9'),
  ('M', '0800', '다음진료', '', '-16744448', '-1', 'Y', 'Y', 'Y', '10'),
  ('M', '0810', '치료계획', '', '-8388480', '-1', 'Y', 'Y', 'Y', '11'),
  ('M', '0830', '치료계획이미지', '', '-8388480', '-1', 'Y', 'Y', 'Y', '12'),
  ('M', '0900', '음성녹음', '', '-12566464', '-1', 'Y', 'Y', 'Y', '13'),
  ('M', '1000', '보험청구', '', '-16751616', '-1', 'Y', 'Y', 'Y', '14'),
  ('M', '1100', '처방', '', '-16751616', '-1', 'Y', 'Y', 'Y', '15'),
  ('M', '2000', '진료', '', '-65536', '-1', 'Y', 'Y', 'Y', '16'),
  ('M', '3010', '교정', '', '-23296', '-1', 'Y', 'Y', 'Y', '17'),
  ('M', '4000', '태블릿', '', '-14774017', '-1', 'Y', 'Y', 'Y', '18'),
  ('M', '8000', '그림', '', '-14774017', '-1', 'Y', 'Y', 'Y', '19'),
  ('M', '8700', '동의서', '', '-6737152', '-1', 'Y', 'Y', 'Y', '20'),
  ('M', '8800', '스캔', '', '-10066330', '-1', 'Y', 'Y', 'Y', '21'),
  ('M', '8900', 'X-Ray', '', '-10066330', '-1', 'Y', 'Y', 'Y', '22'),
  ('E', '001', '치료내역 색상', '', '-1', '-1', 'N', 'N', 'Y', '1'),
  ('E', '002', '병력 버튼 색', '', '-1', '-1', 'N', 'N', 'Y', '2'),
  ('E', '003', '중요 표시 색', '', '-65536', '-1', 'N', 'N', 'Y', '3'),
  ('E', '010', '메모 보기', '', '-1', '-1', 'N', 'N', 'Y', '4'),
  ('E', '012', '어시스트 보기', '', '-1', '-1', 'N', 'N', 'Y', '5'),
  ('E', '017', '녹음 사용', '', '-1', '-1', 'N', 'N', 'Y', '6'),
  ('E', '021', '치아번호 색', '', '-16777216', '-1', 'N', 'N', 'Y', '7'),
  ('E', '024', '대기환자 정렬', '', '-1', '-1', 'D', 'N', 'Y', '8'),
  ('E', '025', '치료계획 비율', '75', '-1', '-1', 'N', 'N', 'Y', '9'),
  ('E', '026', '태블릿 비율', '75', '-1', '-1', 'N', 'N', 'Y', '10'),
  ('E', '027', '그림 비율', '75', '-1', '-1', 'N', 'N', 'Y', '11'),
  ('E', '028', 'X-Ray 비율', '75', '-1', '-1', 'N', 'N', 'Y', '12'),
  ('E', '033', '스캔 비율', '75', '-1', '-1', 'N', 'N', 'Y', '13'),
  ('E', '032', '진료 팝업 사용', '', '-1', '-1', 'N', 'N', 'Y', '14'),
  ('T', '003', '주의', '', '-65536', '-1', 'N', 'N', 'Y', '1'),
  ('T', '033', 'FTP 이미지 다운로드 사용안함', '', '-1', '-1', 'N', 'N', 'N', '2'),
  ('T', '034', 'GCM', '', '-1', '-1', 'N', 'N', 'N', '3'),
  ('T', '037', '보험청구', '', '-1', '-1', 'N', 'N', 'Y', '4'),
  ('T', '038', '치료계획', '', '-1', '-1', 'N', 'N', 'Y', '5');

-- patients and their side lists -------------------------------------------------------------------
CREATE TABLE patients (ID VARCHAR PRIMARY KEY, ChartID VARCHAR, Name VARCHAR, Ssn VARCHAR, Birthday VARCHAR,
  Sex VARCHAR, CelNo VARCHAR, HomePhone VARCHAR, OfficePhone VARCHAR, Email VARCHAR, ZipCode VARCHAR, Addr1 VARCHAR,
  Addr2 VARCHAR, CZipCode VARCHAR, CAddr1 VARCHAR, CAddr2 VARCHAR, FirstVisitDate VARCHAR, LastVisitDate VARCHAR,
  DoctorID VARCHAR, AssistID VARCHAR, SogaeType VARCHAR, SogaeType1 VARCHAR, SogaeType2 VARCHAR, Tendency VARCHAR,
  TendencyCd VARCHAR, CrmGubun VARCHAR, CounselFlag VARCHAR, SpecialType1 VARCHAR, SpecialType2 VARCHAR,
  SpecialType3 VARCHAR, SpecialTypeCd VARCHAR, SpecialTypeCd3 VARCHAR, EtcMemos VARCHAR, Foreigner VARCHAR,
  ERYN VARCHAR, ParentYN VARCHAR, UnionType VARCHAR, UnionTypeCd VARCHAR, Color VARCHAR, Photo VARCHAR, Purpose VARCHAR);
INSERT INTO patients VALUES
  ('P0001', '1001', '홍길동', '800101-1******', '1980-01-01', 'M', '010-1234-5678', '02-111-2222', '', 'hong@example.com',
   '06000', '서울시 강남구 테헤란로 1', '101호', '', '', '', '20230105', '20240506', 'D001', 'N001', '지인소개', '', '', '꼼꼼함',
   '01', 'VIP', 'N', '', '', '', '01', '', '페니실린 알레르기', 'N', 'N', 'N', '건강보험', '1', '-256', 'Patient/P0001.png', '진료 및 상담'),
  ('P0002', '1002', '김영희', '900505-2******', '1990-05-05', 'F', '010-2345-6789', '', '', '', '06100',
   '서울시 서초구 서초대로 2', '', '', '', '', '20230310', '20240506', 'D001', 'N002', '인터넷', '', '', '',
   '', '', 'N', '', '', '', '', '', '', 'N', 'N', 'N', '건강보험', '1', '-1', '', '진료 및 상담'),
  ('P0003', '1003', '이철수', '151010-3******', '2015-10-10', 'M', '010-3456-7890', '', '', '', '',
   '경기도 성남시 분당구 3', '', '', '', '', '20240102', '20240506', 'D002', 'N003', '가족', '', '', '',
   '', '', 'N', '', '', '', '', '', '', 'N', 'N', 'Y', '의료급여', '2', '-1', '', '진료 및 상담');

CREATE TABLE memos (PatientID VARCHAR, MemoDate VARCHAR, Memo VARCHAR);
INSERT INTO memos VALUES ('P0001', '2024-05-06', '다음 내원 시 스케일링 예정'), ('P0002', '2024-03-10', '오후 진료 선호');

CREATE TABLE families (PatientID VARCHAR, FamilyID VARCHAR, Rst VARCHAR);
INSERT INTO families VALUES ('P0001', 'P0003', '자녀'), ('P0003', 'P0001', '부');

CREATE TABLE alert_codes (AlertID VARCHAR, Alert VARCHAR, Seq INT);
INSERT INTO alert_codes VALUES ('A01', '고혈압', 1), ('A02', '당뇨', 2), ('A03', '심장질환', 3), ('A04', '약물 알레르기', 4);
CREATE TABLE patient_alerts (PatientID VARCHAR, AlertID VARCHAR, CheckYn VARCHAR, Remark VARCHAR);
INSERT INTO patient_alerts VALUES ('P0001', 'A04', 'Y', '페니실린');

CREATE TABLE insurances (PatientID VARCHAR, IssueDate VARCHAR, UnionType VARCHAR, CardNumber VARCHAR, UnionGiho VARCHAR,
  UnionName VARCHAR, Pibohum VARCHAR, Rst VARCHAR, LossDate VARCHAR, HandicapDate VARCHAR, SelfPayGubun VARCHAR, Remark VARCHAR);
INSERT INTO insurances VALUES ('P0001', '2023-01-05', '건강보험', '12345678901', '1234567', '국민건강보험공단', '홍길동', '본인', '', '', '일반', '');

CREATE TABLE appointments (PatientID VARCHAR, AppDate VARCHAR, Duration VARCHAR, DoctorID VARCHAR, Visit VARCHAR, Memo VARCHAR);
INSERT INTO appointments VALUES ('P0001', '2024-06-03 10:00', '30', 'D001', '미방문', '스케일링'), ('P0002', '2024-05-06 14:00', '60', 'D001', '방문', '신경치료'),
  ('P0002', CONCAT(FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), ' 10:00'), '60', 'D001', '방문', '신경치료');

CREATE TABLE recalls (PatientID VARCHAR, DoctorID VARCHAR, RecallDate VARCHAR, AddDate VARCHAR, RecallType VARCHAR, Memo VARCHAR, Contact VARCHAR);
INSERT INTO recalls VALUES ('P0001', 'D001', '2024-11-06', '2024-05-06', '정기검진', '6개월 검진', '미연락');

CREATE TABLE receipts (PatientID VARCHAR, DoctorID VARCHAR, TxName VARCHAR, TotalPrice VARCHAR, CashPrice VARCHAR, CardPrice VARCHAR,
  OnlinePrice VARCHAR, MisuPrice VARCHAR, ReceiptDate VARCHAR, DcPrice VARCHAR, RealPrice VARCHAR);
INSERT INTO receipts VALUES ('P0001', 'D001', '레진충전', '100000', '0', '100000', '0', '0', '2024-05-06', '0', '100000');

CREATE TABLE sms (PatientID VARCHAR, SendDate VARCHAR, Message VARCHAR, Result VARCHAR);
INSERT INTO sms VALUES ('P0001', '2024-05-05 09:00', '내일 오전 10시 진료 예약입니다.', '성공');

-- IntroRst: the introducer's relation, shown on its row in the introduced patient's list (PatientView Q9)
CREATE TABLE introductions (IntroID VARCHAR, PatientID VARCHAR, Depth VARCHAR, InterGubun VARCHAR, IntroNote VARCHAR, IntroRst VARCHAR);
INSERT INTO introductions VALUES ('P0001', 'P0002', '1', '001', '직장 동료', '직장 상사');

CREATE TABLE visits (VisitID VARCHAR PRIMARY KEY, PatientID VARCHAR, DoctorID VARCHAR, VisitDate VARCHAR, VisitTime VARCHAR,
  AppTime VARCHAR, VisitStatus VARCHAR, TreatStartTime VARCHAR, TreatEndTime VARCHAR, Todo VARCHAR, PatientStatus VARCHAR,
  VisitGubun VARCHAR, ReferFlag VARCHAR, PcName VARCHAR, PcName2 VARCHAR, InxCloseFlag VARCHAR, ImgxFlag VARCHAR,
  AddID VARCHAR, AddDate VARCHAR, UpdID VARCHAR, UpdDate VARCHAR, DeviceName VARCHAR);
-- VisitStatus: 1 접수(waiting), 2 진료(in treatment), 3 완료(done); the waiting list shows today's visits
INSERT INTO visits VALUES
  ('V1001', 'P0001', 'D001', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), '09:30', '09:30', '1', '', '', '스케일링', '재진', '재진', 'N', 'DESK1', '', 'N', 'N', 'D001', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '', '', ''),
  ('V1002', 'P0002', 'D001', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), '10:10', '10:00', '2', '10:20', '', '신경치료', '재진', '재진', 'N', 'DESK1', '', 'N', 'N', 'D001', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '', '', ''),
  ('V1003', 'P0003', 'D002', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), '08:50', '', '3', '09:00', '09:40', '불소도포', '신환', '신환', 'N', 'DESK1', '', 'N', 'N', 'D002', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '', '', ''),
  ('V0901', 'P0001', 'D001', '20240506', '11:00', '11:00', '3', '11:05', '11:40', '레진', '재진', '재진', 'N', 'DESK1', '', 'Y', 'N', 'D001', '2024-05-06', '', '', '');

-- other branches of a network chart (CommonDatas QN) and GCM devices --------------------------------
CREATE TABLE branches (IDKey VARCHAR, BranchName VARCHAR, IP VARCHAR, FTPServer VARCHAR, WebServer VARCHAR,
  PatientID VARCHAR, BranchPatientID VARCHAR);
INSERT INTO branches VALUES ('B01', '발네로치과 분당점', '127.0.0.1', '127.0.0.1:52882', '127.0.0.1:52881', 'P0001', 'P0001'),
  ('B02', '발네로치과 판교점', '127.0.0.1', '127.0.0.1:52882', '127.0.0.1:52881', 'P0001', 'P0002');
CREATE TABLE gcm_devices (DeviceMac VARCHAR, DeviceName VARCHAR, RegID VARCHAR);
INSERT INTO gcm_devices VALUES ('', '진료실1 태블릿', 'reg-tablet-1'), ('', '데스크 PC', 'reg-desk-1');
CREATE TABLE push_messages (ID IDENTITY, RegID VARCHAR, Message VARCHAR, Type VARCHAR, Cn VARCHAR,
  SentAt TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- chart entries (one row a line of the chart), their fee lines, per-tooth status ------------------
CREATE TABLE charts (MasterKey VARCHAR PRIMARY KEY, PatientID VARCHAR, MDate VARCHAR, KindNo VARCHAR, FilterKindNo VARCHAR,
  Tooth VARCHAR, MedicalNo VARCHAR, MedicalName VARCHAR, Memo VARCHAR, DoctorID VARCHAR, AssistID VARCHAR, UserID VARCHAR,
  Price VARCHAR, OrdNo VARCHAR, ImageKey VARCHAR, EtcMemos VARCHAR, TxSelectNos VARCHAR, TxSelectNames VARCHAR,
  TxCount VARCHAR, XRayYN VARCHAR DEFAULT 'N', ImportantYN VARCHAR DEFAULT 'N', LastShow VARCHAR DEFAULT 'Y',
  DetailKey VARCHAR, Width VARCHAR, Height VARCHAR, ImgYN VARCHAR DEFAULT 'N', MobileYN VARCHAR, ImageFtpName VARCHAR,
  ThumbnailFtpName VARCHAR, AnnotationFtpName VARCHAR, OriginalFtpName VARCHAR, BackgroundImageName VARCHAR,
  ESignYN VARCHAR DEFAULT 'N', Orientation VARCHAR, Preview VARCHAR, TxKey VARCHAR, LevelKey VARCHAR, TeethVisible VARCHAR,
  UseBackLine VARCHAR, ImageFile VARCHAR, Deleted VARCHAR DEFAULT 'N', AddTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  Lock VARCHAR DEFAULT 'N', TreatImportPop VARCHAR DEFAULT 'N');
INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, Tooth, MedicalNo, MedicalName, Memo, DoctorID, AssistID,
  Price, OrdNo, ImageKey, EtcMemos, TxSelectNos, TxSelectNames, TxCount, DetailKey, Width, Height, ImgYN, MobileYN,
  ImageFtpName, ThumbnailFtpName, AnnotationFtpName, ImageFile) VALUES
  ('M0001', 'P0001', '2024-05-06', '0010', '0010', '16', '', '찬물에 시림', '찬물에 시림', 'D001', 'N001', '0', '1', '', '', '', '', '', '', '', '', 'N', 'C', '', '', '', ''),
  ('M0002', 'P0001', '2024-05-06', '2000', '2000', '16', 'U0010', '레진충전', '레진충전' || CHAR(10) || '16번 교합면', 'D001', 'N001', '100000', '2', '', '', 'U0010', '레진충전', '1', '', '', '', 'N', 'C', '', '', '', ''),
  ('M0003', 'P0001', '2024-05-06', '0800', '0800', '', '', '스케일링', '스케일링', 'D001', 'N001', '0', '3', '', '', '', '', '', '', '', '', 'N', 'C', '', '', '', ''),
  ('M0004', 'P0001', '2024-05-06', '8000', '8000', '', '', '구강사진', '구강사진', 'D001', '', '0', '4', 'PT01', '', '', '', '', '', '320', '240', 'Y', 'C',
   '20240506101500000_1001_홍길동.jpg', '20240506101500000_1001_홍길동_Thumbnail.jpg', '20240506101500000_1001_홍길동_Annotation.spd', ''),
  ('M0005', 'P0001', '2024-05-06', '8800', '8800', '', '', '스캔 - 파노라마', '파노라마 스캔', 'D001', '', '0', '5', '20240506_scan_1001.jpg', '', '', '', '', '', '320', '240', 'Y', 'P', '', '', '', ''),
  ('M0006', 'P0001', '2024-05-06', '0900', '0900', '', '', '음성 진료 데이터', '음성 진료 데이터', 'D001', 'N001', '0', '6', '20240506110000_1001_홍길동_REC', '', '', '', '', '', '', '', 'N', 'C', '', '', '', ''),
  ('M0007', 'P0002', '2024-03-10', '0020', '0020', '36', '', '치수염', '치수염', 'D001', 'N002', '0', '1', '', '', '', '', '', '', '', '', 'N', 'C', '', '', '', ''),
  ('M0008', 'P0002', '2024-05-06', '0090', '0090', '36', '', '근관치료 36', '근관치료', 'D001', 'N002', '0', '2', '', '', '', '', '', '', '', '', 'N', 'C', '', '', '', ''),
  ('M0009', 'P0002', '2024-05-06', '0070', '0070', '', '', '마취 후 진행', '마취 후 진행', 'D001', 'N002', '0', '3', '', '', '', '', '', '', '320', '240', 'Y', 'P', '', '', '', 'Chart/M0009.png'),
  ('M0010', 'P0003', '2024-01-02', '2000', '2000', '55', 'U2233', '불소도포', '불소도포', 'D002', 'N003', '20000', '1', '', '', 'U2233', '불소도포', '1', '', '', '', 'N', 'C', '', '', '', ''),
  ('M0011', 'P0003', '2024-05-06', '4000', '4000', '', '', '태블릿 그림', '', 'D002', 'N003', '0', '2', '', '', '', '', '', '', '320', '240', 'Y', 'C',
   '20240506093000000_1003_이철수.jpg', '20240506093000000_1003_이철수_Thumbnail.jpg', '20240506093000000_1003_이철수_Annotation.spd', '');
-- fee lines keep the tree tab (TxKey) and item (LevelKey) they were chosen from
UPDATE charts SET TxKey = 'G01', LevelKey = 'T101' WHERE MasterKey = 'M0002';
UPDATE charts SET TxKey = 'G03', LevelKey = 'T301' WHERE MasterKey = 'M0010';

CREATE TABLE chart_fees (MasterKey VARCHAR, Seq IDENTITY, MedicalNo VARCHAR, MedicalName VARCHAR, Count VARCHAR,
  SelectionNo VARCHAR, SelectionName VARCHAR, Memo VARCHAR, Price VARCHAR, TreatPrice VARCHAR, Rate VARCHAR, DCPrice VARCHAR);
INSERT INTO chart_fees (MasterKey, MedicalNo, MedicalName, Count, SelectionNo, SelectionName, Memo, Price, TreatPrice, Rate, DCPrice)
  VALUES ('M0002', 'U0010', '레진충전', '1', '', '', '', '100000', '100000', '0', '0');

CREATE TABLE teeth_status (MasterKey VARCHAR PRIMARY KEY, PatientID VARCHAR, TeethNo VARCHAR, TeethFlag VARCHAR);
INSERT INTO teeth_status VALUES ('T0001', 'P0001', '36', 'I'), ('T0002', 'P0001', '46', 'E');

CREATE TABLE postits (Seq IDENTITY, PatientID VARCHAR, UserID VARCHAR, PostItDate VARCHAR, PostIt VARCHAR);
INSERT INTO postits (PatientID, UserID, PostItDate, PostIt) VALUES ('P0001', 'D001', '20240506', '보험서류 요청하심');

-- receipt chart entries (TxReceiptChart): drawing and signature are files in the folder (Receipt/)
CREATE TABLE receipt_charts (ReceiptChartID VARCHAR PRIMARY KEY, PatientID VARCHAR, UserID VARCHAR, DoctorID VARCHAR,
  ReceiptDate VARCHAR, Price VARCHAR, AssistID VARCHAR, Content VARCHAR, Annotation VARCHAR, Sign VARCHAR, Memo VARCHAR);

-- phrases, treat sets ------------------------------------------------------------------------------
CREATE TABLE note_phrases (Kind VARCHAR, TxName VARCHAR, Seq INT);
INSERT INTO note_phrases VALUES ('0010', '찬물에 시림', 1), ('0010', '씹을 때 아픔', 2), ('0020', '치아우식증', 1), ('0020', '치수염', 2),
  ('0070', '마취 후 진행', 1), ('0070', '다음 내원 시 확인', 2), ('0810', '임플란트 상담', 1), ('0810', '교정 상담', 2);
CREATE TABLE next_codes (Code VARCHAR, CodeName VARCHAR, Seq INT);
INSERT INTO next_codes VALUES ('01', '보존', 1), ('02', '보철', 2), ('03', '외과', 3);
CREATE TABLE next_phrases (Seq IDENTITY, UserID VARCHAR, Code VARCHAR, Note VARCHAR);
INSERT INTO next_phrases (UserID, Code, Note) VALUES ('D001', '01', '스케일링'), ('D001', '01', '레진충전 마무리'), ('D001', '02', '크라운 셋팅');
CREATE TABLE treat_sets (KeyID VARCHAR PRIMARY KEY, DoctorID VARCHAR, Kind VARCHAR, Annotation VARCHAR, Size VARCHAR, Thumbnail VARCHAR);

-- fee tree (TxTreeControl / TxTreeSelect) ------------------------------------------------------------
CREATE TABLE tx_tabs (C39 VARCHAR, C54 VARCHAR, Seq INT);
INSERT INTO tx_tabs VALUES ('G01', '보존', 1), ('G02', '보철', 2), ('G03', '예방', 3);
-- a tab's tree: one root row (TxCode = the tab's C39), under it groups (GroupCd 0) and fee items (GroupCd 1) by UpperID
CREATE TABLE tx_tree (TabID VARCHAR, GroupCd VARCHAR, TxCode VARCHAR, TxRealCode VARCHAR, UpperID VARCHAR, TxName VARCHAR, Seq INT);
INSERT INTO tx_tree VALUES
  ('G01', '0', 'G01', '', '', '보존', 0), ('G01', '0', 'T100', 'T100', 'G01', '충전', 1), ('G01', '1', 'T101', 'U0010', 'T100', '레진충전', 2),
  ('G01', '1', 'T102', 'U0020', 'T100', '인레이', 3), ('G01', '1', 'T103', 'U0030', 'G01', '신경치료', 4),
  ('G02', '0', 'G02', '', '', '보철', 0), ('G02', '1', 'T201', 'U0100', 'G02', '크라운', 1), ('G02', '1', 'T202', 'U0110', 'G02', '임플란트', 2),
  ('G03', '0', 'G03', '', '', '예방', 0), ('G03', '1', 'T301', 'U2233', 'G03', '불소도포', 1), ('G03', '1', 'T302', 'U0200', 'G03', '스케일링', 2);
CREATE TABLE tx_select (TxRealCode VARCHAR, C39 VARCHAR, DetailCode VARCHAR, DetailName VARCHAR, Memo VARCHAR, OrdNo VARCHAR,
  Price VARCHAR, TxCode VARCHAR, TxName VARCHAR, Valid VARCHAR, Cnt VARCHAR);
-- the fee lines offered with a tree item (TxRealCode), not yet counted; DetailCode/DetailName: the options picked
-- (codes and "name(count)" joined by CHAR(127)), none yet
INSERT INTO tx_select VALUES
  ('U0010', 'S01', '', '', '', '1', '100000', 'U0011', '레진 1면', 'Y', '0'),
  ('U0010', 'S01', '', '', '', '2', '150000', 'U0012', '레진 2면', 'Y', '0'),
  ('U0020', 'S02', '', '', '', '1', '400000', 'U0021', '골드인레이', 'Y', '0'),
  ('U0030', 'S03', '', '', '', '1', '50000', 'U0031', '1근관', 'Y', '0'),
  ('U0100', 'S04', '', '', '', '1', '500000', 'U0101', 'PFM 크라운', 'Y', '0'),
  ('U0110', 'S05', '', '', '', '1', '1200000', 'U0111', '임플란트 픽스쳐', 'Y', '0'),
  ('U2233', 'S06', '', '', '', '1', '20000', 'U2234', '불소도포 전악', 'Y', '0'),
  ('U0200', 'S07', '', '', '', '1', '15000', 'U0201', '스케일링 전악', 'Y', '0');
-- the options of a fee line (its TxCode)
CREATE TABLE tx_options (TxCode VARCHAR, C39 VARCHAR, OptCode VARCHAR, TxName VARCHAR, Valid VARCHAR, Cnt VARCHAR);
INSERT INTO tx_options VALUES ('U0011', 'S01', 'O01', '교합면', 'Y', '0'), ('U0011', 'S01', 'O02', '협면', 'Y', '0'),
  ('U0012', 'S01', 'O01', '교합면', 'Y', '0'), ('U0012', 'S01', 'O02', '협면', 'Y', '0'), ('U0101', 'S04', 'O03', '지대치', 'Y', '0');
CREATE TABLE tx_cases (CaseID VARCHAR, CaseName VARCHAR, TxRealCode VARCHAR, TotalPrice VARCHAR, RealPrice VARCHAR);
INSERT INTO tx_cases VALUES ('C01', '레진 1면 기본', 'U0010', '100000', '90000');
-- a case's fee lines with their counts and options
CREATE TABLE tx_case_items (CaseID VARCHAR, TxCode VARCHAR, Cnt VARCHAR, DetailCode VARCHAR, DetailName VARCHAR);
INSERT INTO tx_case_items VALUES ('C01', 'U0011', '1', 'O01', '교합면(1.0)');
CREATE TABLE ada_memos (AdaCode VARCHAR, Memo VARCHAR);
-- memos of a fee line's code (ADA)
INSERT INTO ada_memos VALUES ('U0011', 'Resin-based composite - one surface'), ('U0012', 'Resin-based composite - two surfaces'),
  ('U0101', 'Crown - porcelain fused to metal');

-- pictures, scans, x-rays, counsels --------------------------------------------------------------------
CREATE TABLE pic_templates (C79 VARCHAR, C36 VARCHAR, C30 VARCHAR, C85 VARCHAR, C59 VARCHAR, C92 VARCHAR, C60 VARCHAR, ImageFile VARCHAR, Seq INT);
INSERT INTO pic_templates VALUES ('PT01', 'D001', '구강 정면', '8000', 'N', 'Y', '구강 사진', 'Templates/PT01.png', 1),
  ('PT02', 'D001', '치아 배열도', '8000', 'Y', 'Y', '설명 그림', 'Templates/PT02.png', 2),
  ('PT03', 'D002', '구강 측면', '8000', 'N', 'Y', '구강 사진', 'Templates/PT01.png', 1),
  ('PT04', 'D003', '상악 교합면', '8000', 'N', 'Y', '구강 사진', 'Templates/PT01.png', 1);
CREATE TABLE xrays (PatientID VARCHAR, Image_Date VARCHAR, Image_ID VARCHAR, Image_Ext VARCHAR, Image_Option VARCHAR, Tooth_No VARCHAR,
  Thumbnail_Path VARCHAR, Medical_Path VARCHAR, Thumbnail_Name VARCHAR, Medical_Name VARCHAR, DeviceType VARCHAR);
INSERT INTO xrays VALUES ('P0001', '2024-05-06 10:20:00', 'a_P0001_1', 'jpg', '디카 [16]', '16', 'Thumbnail/2024/05/06', 'Medical/2024/05/06', 'a_P0001_1_8.jpg', 'a_P0001_1.jpg', 'CA'),
  ('P0001', '2024-05-06 10:25:00', 'a_P0001_2_IO', 'jpg', '페리아피컬 [36]', '36', 'Thumbnail/2024/05/06', 'Medical/2024/05/06', 'a_P0001_2_IO_8.jpg', 'a_P0001_2_IO.jpg', 'IO');
CREATE TABLE counsels (MasterKey VARCHAR PRIMARY KEY, PatientID VARCHAR, CounselDate VARCHAR, DoctorID VARCHAR, AssistID VARCHAR,
  CounselTitle VARCHAR, FileName VARCHAR, Deleted VARCHAR DEFAULT 'N');

-- consent forms --------------------------------------------------------------------------------------
CREATE TABLE consent_kinds (Code VARCHAR, CodeName VARCHAR, FormFile VARCHAR);
INSERT INTO consent_kinds VALUES ('001', '개인정보 수집 및 이용 동의서', 'Consent/privacy.png');
CREATE TABLE privacy_consents (Seq IDENTITY, PatientID VARCHAR, KindCode VARCHAR, ConSentDate VARCHAR, FileName VARCHAR, UserID VARCHAR);
INSERT INTO privacy_consents (PatientID, KindCode, ConSentDate, FileName, UserID) VALUES ('P0001', '001', '2023-01-05', '20230105090000000_1001_홍길동.jpg', 'D001');
CREATE TABLE consent_templates (KeyID VARCHAR, PictureName VARCHAR, DoctorID VARCHAR, ImageName VARCHAR, Seq INT);
INSERT INTO consent_templates VALUES ('CF01', '임플란트 수술 동의서', 'D001', 'consent_implant.png', 1), ('CF02', '발치 동의서', 'D001', 'consent_extraction.png', 2);
CREATE TABLE consent_fields (C34 VARCHAR, KeyID VARCHAR, C85 VARCHAR, C51 VARCHAR, C52 VARCHAR, C71 VARCHAR, C72 VARCHAR, C74 VARCHAR, C41 VARCHAR, ImageFile VARCHAR);
INSERT INTO consent_fields VALUES ('F01', 'CF01', 'N', '40', '40', '200', '30', '20', 'Text', ''),
  ('F02', 'CF01', 'D', '40', '80', '200', '30', '20', 'Text', ''), ('F03', 'CF01', 'CN', '40', '120', '200', '30', '20', 'Text', ''),
  ('F04', 'CF01', 'C', '260', '40', '40', '40', '20', 'Image', 'Consent/check.png'),
  ('F05', 'CF01', 'H', '40', '160', '200', '30', '20', 'Text', ''), ('F06', 'CF01', 'A', '40', '200', '200', '30', '20', 'Text', ''),
  ('F07', 'CF01', 'TD', '40', '240', '200', '30', '20', 'Text', '');

-- root canal -------------------------------------------------------------------------------------------
CREATE TABLE root_canals (C32 VARCHAR, C26 VARCHAR, Sort VARCHAR);
INSERT INTO root_canals VALUES ('16', 'MB', '1'), ('16', 'DB', '2'), ('16', 'P', '3'), ('17', 'MB', '1'), ('17', 'DB', '2'), ('17', 'P', '3'),
  ('36', 'MB', '1'), ('36', 'ML', '2'), ('36', 'D', '3'), ('46', 'MB', '1'), ('46', 'ML', '2'), ('46', 'D', '3'), ('11', 'C', '1'), ('21', 'C', '1');
CREATE TABLE root_pipes (C84 VARCHAR, C77 VARCHAR, PatientID VARCHAR, C28 VARCHAR, C34 VARCHAR, C26 VARCHAR, C61 VARCHAR, C46 VARCHAR,
  C17 VARCHAR, C55 VARCHAR, C41 VARCHAR, C64 VARCHAR, F VARCHAR, FM VARCHAR, M VARCHAR, ML VARCHAR, R04 VARCHAR, R06 VARCHAR,
  Chk VARCHAR, C27 VARCHAR, Memo VARCHAR);
INSERT INTO root_pipes VALUES ('M0008', '1', 'P0002', '2024-05-06', '36', 'MB', '21.0', '20.5', '15', '30', '0.04', 'MB cusp', 'N', 'N', 'Y', 'N', 'Y', 'N', 'N', '1', ''),
  ('M0008', '2', 'P0002', '2024-05-06', '36', 'ML', '21.0', '20.0', '15', '30', '0.04', 'ML cusp', 'N', 'N', 'Y', 'N', 'Y', 'N', 'N', '2', '');

-- orthodontics -------------------------------------------------------------------------------------------
CREATE TABLE ortho_tabs (C41 VARCHAR, C54 VARCHAR, Kind VARCHAR, Seq INT);
INSERT INTO ortho_tabs VALUES ('Y', '교정', '3010', 0), ('Y', '진단', '3030', 1), ('Y', '장치', '3050', 2), ('Y', '교정 진행', '3060', 3), ('Y', '할 일', '3091', 4), ('Y', '다음 할 일', '3092', 5),
  ('Y', '분석', '3070', 6), ('Y', '유지', '3080', 7), ('Y', '상담', '3020', 8), ('Y', '장착', '3040', 9), ('Y', '종료', '3090', 10);
CREATE TABLE ortho_groups (Kind VARCHAR, C39 VARCHAR, C54 VARCHAR, Seq INT);
INSERT INTO ortho_groups VALUES ('0010', 'OG05', '교정 장치', 1), ('0030', 'OG01', '골격', 1), ('0030', 'OG02', '치열', 2), ('0050', 'OG03', '장치 종류', 1), ('0060', 'OG04', '와이어', 1),
  ('0020', 'OG06', '상담 내용', 1), ('0040', 'OG07', '장착 부위', 1), ('0070', 'OG08', '측모 분석', 1), ('0070', 'OG09', '모형 분석', 2),
  ('0080', 'OG10', '유지 장치', 1), ('0090', 'OG11', '종료 확인', 1);
CREATE TABLE ortho_items (UpperKey VARCHAR, OrthoKey VARCHAR, OrthoName VARCHAR, Chk VARCHAR, Seq INT);
INSERT INTO ortho_items VALUES ('OG01', 'OI01', 'Class I', '0', 1), ('OG01', 'OI02', 'Class II', '0', 2), ('OG01', 'OI03', 'Class III', '0', 3),
  ('OG02', 'OI04', '총생', '0', 1), ('OG02', 'OI05', '공극', '0', 2), ('OG03', 'OI06', '메탈 브라켓', '0', 1), ('OG03', 'OI07', '세라믹 브라켓', '0', 2),
  ('OG04', 'OI08', '0.014 NiTi', '0', 1), ('OG04', 'OI09', '0.016x0.022 SS', '0', 2), ('OG05', 'OI10', '브라켓 부착', '0', 1), ('OG05', 'OI11', '밴드 부착', '0', 2),
  ('OG06', 'OI12', '치료 기간 안내', '0', 1), ('OG06', 'OI13', '비용 안내', '0', 2), ('OG07', 'OI14', '상악', '0', 1), ('OG07', 'OI15', '하악', '0', 2),
  ('OG08', 'OI16', '돌출입', '0', 1), ('OG08', 'OI17', '무턱', '0', 2), ('OG09', 'OI18', '공간 부족', '0', 1), ('OG10', 'OI19', '가철식 유지장치', '0', 1),
  ('OG10', 'OI20', '고정식 유지장치', '0', 2), ('OG11', 'OI21', '장치 제거', '0', 1), ('OG11', 'OI22', '유지장치 전달', '0', 2);
CREATE TABLE ortho_todos (Kind VARCHAR, DoctorID VARCHAR, TxCode VARCHAR, TxName VARCHAR, Chk VARCHAR);
INSERT INTO ortho_todos VALUES ('3091', 'D001', 'OT01', '와이어 교체', '0'), ('3092', 'D001', 'OT02', '고무줄 확인', '0');

-- treatment plans --------------------------------------------------------------------------------------------
-- masters: C45 key; C61 plan date (yyyyMMdd); C70 status, C71 planner, C72/C73 remarks (codes of plan_codes);
-- C21 end date (yyyyMMdd); C52 memo; decision: C77 decided tab (DetailKey, '' none), C12 total, C84 pre price, C53 pay count,
-- C50 pay price; C56 signed
CREATE TABLE plan_masters (C45 VARCHAR PRIMARY KEY, PatientID VARCHAR, C61 VARCHAR, DoctorID VARCHAR, UserID VARCHAR, C70 VARCHAR,
  C71 VARCHAR, C72 VARCHAR, C73 VARCHAR, C21 VARCHAR, C52 VARCHAR, C77 VARCHAR, C12 VARCHAR, C84 VARCHAR, C53 VARCHAR, C50 VARCHAR, C56 VARCHAR,
  SignFile VARCHAR, SignFolder VARCHAR);
INSERT INTO plan_masters VALUES ('PM01', 'P0001', '20240506', 'D001', 'D001', 'B0101', 'D001', 'B0201', 'B0301', '20240831', '임플란트 상담 완료',
  '', '0', '0', '0', '0', '', '', '');
CREATE TABLE plan_tabs (C45 VARCHAR, DetailKey VARCHAR, Title VARCHAR, Seq INT);
INSERT INTO plan_tabs VALUES ('PM01', 'PD01', '1안', 1);
CREATE TABLE plan_rows (C45 VARCHAR, DetailKey VARCHAR, DetailSeq VARCHAR, Kind VARCHAR, MedicalNo VARCHAR, MedicalName VARCHAR,
  Memo VARCHAR, SubMemo VARCHAR, Price VARCHAR, Seq VARCHAR, ToothNum VARCHAR, Status VARCHAR, ImportantYN VARCHAR DEFAULT 'N',
  C85 VARCHAR, C87 VARCHAR, C88 VARCHAR, C89 VARCHAR, C90 VARCHAR, C68 VARCHAR, ImageFile VARCHAR);
INSERT INTO plan_rows VALUES ('PM01', 'PD01', '1', 'Tooth', 'U0110', '임플란트', '', '', '1200000', '1', '36/S', '', 'N', '', '', '', '', '', '', ''),
  ('PM01', 'PD01', '2', 'Memo', '', '상담 메모', '상담 메모', '잇몸 상태 양호', '0', '2', '', '', 'N', '', '', '', '', '', '', ''),
  ('PM01', 'PD01', '3', 'Tooth', 'U0100', '크라운', '', '', '500000', '3', '37/S', 'I', 'N', '', '', '', '', '', '', '');
-- a plan of P0003 with a tablet item drawn elsewhere: its size (C90) has no "w,h", its picture is not kept
INSERT INTO plan_masters VALUES ('PM02', 'P0003', '20240506', 'D002', 'D002', 'B0101', '', '', '', '', '', '', '0', '0', '0', '0', '', '', '');
INSERT INTO plan_tabs VALUES ('PM02', 'PD02', '1안', 1);
INSERT INTO plan_rows VALUES ('PM02', 'PD02', '1', 'Tablet', '', '설명 그림', '', '', '0', '1', '', '', 'N', 'C',
  '20240506120000000_1003_설명.jpg', '', '', '', '', '');
CREATE TABLE plan_tree (KeyID VARCHAR, ParentID VARCHAR, MedicalName VARCHAR, TxRealCode VARCHAR, Price VARCHAR, Seq INT);
INSERT INTO plan_tree VALUES ('PT100', '250000000000000000000000', '보철', '', '0', 1), ('PT101', 'PT100', '크라운', 'U0100', '500000', 2),
  ('PT102', 'PT100', '임플란트', 'U0110', '1200000', 3), ('PT200', '250000000000000000000000', '보존', '', '0', 4), ('PT201', 'PT200', '레진충전', 'U0010', '100000', 5);
-- code lists by kind: B01 plan status, B02/B03 remarks, B04 picture kinds, and others
CREATE TABLE etc_codes (CodeKind VARCHAR, Code VARCHAR, CodeName VARCHAR, Seq INT);
INSERT INTO etc_codes VALUES ('B01', 'B0101', '상담중', 1), ('B01', 'B0102', '진행중', 2), ('B01', 'B0103', '완료', 3),
  ('B02', 'B0201', '가격 문의', 1), ('B02', 'B0202', '보류', 2), ('B03', 'B0301', '재상담 필요', 1), ('B03', 'B0302', '가족 상의', 2),
  ('B04', 'B0401', '구강 사진', 1), ('B04', 'B0402', '설명 그림', 2);

-- insurance claim (Inx) ---------------------------------------------------------------------------------------
CREATE TABLE inx_codes (Kind VARCHAR, Code VARCHAR, CodeName VARCHAR, Desc1 VARCHAR, Seq INT);
INSERT INTO inx_codes VALUES ('TreatDiv', '1', '초진', '1', 1), ('TreatDiv', '2', '재진', '2', 2),
  ('UnionType', '1', '건강보험', '', 1), ('UnionType', '2', '의료급여', '', 2), ('UnionType', '9', '일반', '', 3),
  ('DutyInjury', '0', '해당없음', '', 1), ('DutyInjury', '1', '산재', '', 2),
  ('DiseaseKind', '1', '주상병', '', 1), ('DiseaseKind', '2', '부상병', '', 2),
  ('PresEtc', '1', '급여', '', 1), ('PresEtc', '4', '비급여', '', 2);
-- tabs are the groups under '0' (one tree root each); GroupDiv '2' a group, '3' a bundle (leaf); bundles under '99999' are prescriptions
CREATE TABLE inx_groups (GroupId VARCHAR, UpperGroupId VARCHAR, GroupName VARCHAR, GroupDiv VARCHAR, Seq INT);
INSERT INTO inx_groups VALUES ('G1', '0', '보존', '2', 1), ('G2', '0', '치주', '2', 2), ('G11', 'G1', '레진 묶음', '3', 1),
  ('G21', 'G2', '스케일링 묶음', '3', 1), ('99999', '0', '처방', '2', 3), ('1', '99999', '항생제 처방', '3', 3),
  ('G12', 'G1', '복합레진 묶음', '3', 2);
-- Kind: the item search's findoption (A act, D medicine 약제, M treatment material 치료재료, N non-insured, I implant, C disease code)
CREATE TABLE inx_items (Code VARCHAR, Name VARCHAR, Price VARCHAR, Kind VARCHAR, Standard VARCHAR, Offer VARCHAR, GroupId VARCHAR,
  InsuranceDiv VARCHAR);
INSERT INTO inx_items VALUES ('U2233', '치석제거', '15000', 'A', '', '', 'G21', '1'), ('U0010', '광중합형 레진충전', '60000', 'A', '', '', 'G11', '1'),
  ('K02.1', '상아질 우식', '0', 'C', '', '', '', '1'), ('K05.1', '만성 치은염', '0', 'C', '', '', '', '1'),
  ('AMX', '아목시실린캡슐', '120', 'D', '250mg', '', '', '2'), ('N001', '미백', '200000', 'N', '', '', '', '4'),
  ('I001', '임플란트(보험)', '600000', 'I', '', '', '', '1'), ('B0101', '글래스아이오노머 시멘트', '3000', 'M', '1g', '', '', '3'),
  -- a resin filling: U0239 one surface, U0240 two, U0241 three or more (the app asks its cavity and surface, JX999forResin)
  ('U0239', '광중합형 복합레진 충전(1면)', '45000', 'A', '', '', 'G12', '1');
CREATE TABLE inx_days (InxDayId VARCHAR PRIMARY KEY, PatientID VARCHAR, TreatDate VARCHAR, TreatDoctorId VARCHAR, UnionType VARCHAR,
  TreatDiv VARCHAR, DutyInjuryDiv VARCHAR, TreatTime VARCHAR, NightTreatTime VARCHAR, DentInsYN VARCHAR, MT019 VARCHAR, UpdDate VARCHAR);
INSERT INTO inx_days VALUES ('ID01', 'P0001', '20240506', 'D001', '1', '2', '0', '11:00', 'N', 'N', '', '2024-05-06 11:40:00');
CREATE TABLE inx_treats (InxTreatId VARCHAR PRIMARY KEY, InxDayId VARCHAR, Num VARCHAR, ToothNumber VARCHAR, DCode VARCHAR, DiseaseKind VARCHAR,
  DoctorID VARCHAR, ItemsCode VARCHAR, ItemsName VARCHAR, Count VARCHAR, InsuranceDiv VARCHAR, Price VARCHAR, Days VARCHAR,
  TreatNote VARCHAR, TreatName VARCHAR, ListIndex INT);
INSERT INTO inx_treats VALUES ('IT01', 'ID01', '1', '16', 'K02.1', '1', 'D001', 'U0010', '광중합형 레진충전', '1', '1', '60000', '1', '', '레진충전', 1);
CREATE TABLE inx_diseases (InxTreatId VARCHAR, InxDayId VARCHAR, Num VARCHAR, DCode VARCHAR, DiseaseKind VARCHAR, Seq INT);
INSERT INTO inx_diseases VALUES ('IT01', 'ID01', '1', 'K02.1', '1', 1);
-- particulars (특정내역) of a number's item, e.g. JX999 with a resin filling's cavity/surface
CREATE TABLE inx_particulars (InxDayId VARCHAR, Num VARCHAR, ItemsCode VARCHAR, PCode VARCHAR, PNote VARCHAR);
CREATE TABLE treat_notes (Code VARCHAR, Note VARCHAR);
INSERT INTO treat_notes VALUES ('TN1', '마취 후 시행'), ('TN2', '환자 요청으로 중단');
CREATE TABLE prescriptions (PresID IDENTITY, InxDayId VARCHAR, PatientID VARCHAR, TreatDate VARCHAR, Seq VARCHAR, Code VARCHAR, Name VARCHAR,
  Count VARCHAR, Days VARCHAR, OneTimeMediDose VARCHAR, MediPayDiv VARCHAR, Usage VARCHAR, GroupID VARCHAR);
CREATE TABLE pres_bundles (GroupID VARCHAR, Code VARCHAR, Name VARCHAR, Count VARCHAR, Days VARCHAR, OneTimeMediDose VARCHAR,
  MediPayDiv VARCHAR, MajorComponent VARCHAR, Usage VARCHAR);
INSERT INTO pres_bundles VALUES ('1', 'AMX', '아목시실린캡슐', '3', '3', '1', '1', '아목시실린', '식후 30분'),
  ('1', 'IBU', '이부프로펜정', '3', '3', '1', '1', '이부프로펜', '식후 30분');

-- views the request table reads ----------------------------------------------------------------------
-- a chart line with every column the app reads (CHARTROW and the chart list's TREATROW)
CREATE VIEW chartrow AS SELECT c.MDate, COALESCE(fk.CodeName, k.CodeName, '') AS KindName, COALESCE(k.CodeName, '') AS RealKindName,
  c.KindNo, COALESCE(c.FilterKindNo, c.KindNo) AS FilterKindNo, c.Tooth, c.MedicalName, c.MedicalNo,
  CONCAT(d.Name, (SELECT CASE WHEN COUNT(*) = 0 THEN '' ELSE CONCAT(CHAR(9), LISTAGG(a.Name, ',') WITHIN GROUP (ORDER BY a.Seq)) END
    FROM assists a WHERE POSITION(CONCAT('§', a.NurseID, '§'), CONCAT('§', c.AssistID, '§')) > 0)) AS Doctor, c.DoctorID AS DoctorNo,
  c.Price, c.OrdNo, CASE WHEN c.KindNo = '2000' THEN c.TxKey ELSE c.ImageKey END AS ImageKey, c.EtcMemos, c.TxSelectNos,
  c.TxSelectNames, c.TxCount, c.MasterKey,
  CASE WHEN EXISTS (SELECT 1 FROM xrays x WHERE x.PatientID = c.PatientID AND LEFT(x.Image_Date, 10) = c.MDate) THEN 'Y' ELSE c.XRayYN END AS XRayYN, c.ImportantYN,
  c.LastShow, CASE WHEN c.KindNo = '2000' THEN c.LevelKey ELSE c.DetailKey END AS DetailKey, c.Width, c.Height, c.ImgYN, c.MobileYN,
  c.ImageFtpName, c.ThumbnailFtpName, c.AnnotationFtpName,
  c.OriginalFtpName, c.ESignYN, c.Memo, c.PatientID, c.AssistID, c.Deleted, c.AddTime, c.Lock, COALESCE(c.Preview, 'N') AS ScanPreView,
  c.TreatImportPop
  FROM charts c LEFT JOIN settings k ON k.Gubun = 'M' AND k.Code = c.KindNo
  LEFT JOIN settings fk ON fk.Gubun = 'M' AND fk.Code = c.FilterKindNo
  LEFT JOIN doctors d ON d.DoctorID = c.DoctorID;

-- a visit of the waiting list, with the column names the app reads
CREATE VIEW waitlist AS SELECT p.ID AS patientid, p.Name AS name, p.ChartID AS chartid, v.DoctorID AS doctorid, d.Name AS doctorname,
  v.VisitID AS visitid, v.VisitStatus AS visitstatus, v.VisitTime AS visittime, v.AppTime AS apptime,
  v.TreatStartTime AS treatstarttime, v.TreatEndTime AS treatendtime, v.Todo AS todo, p.Sex AS gender,
  CAST(DATEDIFF('YEAR', PARSEDATETIME(p.Birthday, 'yyyy-MM-dd'), CURRENT_DATE) AS VARCHAR) AS age, v.PatientStatus AS patientstatus,
  v.VisitDate FROM visits v JOIN patients p ON p.ID = v.PatientID LEFT JOIN doctors d ON d.DoctorID = v.DoctorID;

-- path in the file folder of a file the app names <yyyyMMdd...>_..., kept under <dir>/yyyy/MM/dd/
CREATE ALIAS DATED_PATH FOR 'clinicserver.Requests.datedPath';
-- teeth of a plan row or chart line in one quadrant (0 = all), with or without their status
CREATE ALIAS TEETH FOR 'clinicserver.Requests.teeth';
-- a white page image (JPEG bytes): the stand-in for the server's rendering of a plan to sign
CREATE ALIAS BLANK_PAGE FOR 'clinicserver.Requests.blankPage';

-- a plan master with the names of its codes (TxTreatPlan Q2, Q9)
CREATE VIEW plan_master_view AS SELECT m.C45, m.PatientID, m.C77, m.C12, m.C84, m.C53, m.C50,
  CASE WHEN LENGTH(REPLACE(m.C21, '-', '')) = 8 THEN FORMATDATETIME(PARSEDATETIME(REPLACE(m.C21, '-', ''), 'yyyyMMdd'), 'yyyy-MM-dd') ELSE '' END AS EndDate,
  m.C21, m.C52,
  m.C70, COALESCE(s.CodeName, '') AS C70Name, m.C71, COALESCE(pd.Name, p.CodeName, '') AS C71Name, m.C72, COALESCE(r1.CodeName, '') AS C72Name,
  m.C73, COALESCE(r2.CodeName, '') AS C73Name, FORMATDATETIME(PARSEDATETIME(m.C61, 'yyyyMMdd'), 'yyyy-MM-dd') AS C61, m.C56
  FROM plan_masters m LEFT JOIN etc_codes s ON s.Code = m.C70 LEFT JOIN doctors pd ON pd.DoctorID = m.C71 LEFT JOIN etc_codes p ON p.Code = m.C71
  LEFT JOIN etc_codes r1 ON r1.Code = m.C72 LEFT JOIN etc_codes r2 ON r2.Code = m.C73;

-- a plan row with the columns the plan screen reads (status I 진행, E 완료, B 보류, C 취소, '' none; Memo is the sub memo)
CREATE VIEW plan_row_view AS SELECT r.DetailKey, r.DetailSeq, r.Status AS C97, r.ImportantYN, r.Status AS IsRealTreat,
  CASE r.Status WHEN 'I' THEN '진행' WHEN 'E' THEN '완료' WHEN 'B' THEN '보류' WHEN 'C' THEN '취소' ELSE '' END AS IsRealTreatNm, r.Kind,
  r.C45 AS MasterKey, r.MedicalName, r.MedicalNo, r.SubMemo AS Memo, r.Price,
  TEETH(r.ToothNum, 1, FALSE) AS Tooth1, TEETH(r.ToothNum, 2, FALSE) AS Tooth2, TEETH(r.ToothNum, 3, FALSE) AS Tooth3,
  TEETH(r.ToothNum, 4, FALSE) AS Tooth4, TEETH(r.ToothNum, 0, FALSE) AS ToothAll, TEETH(r.ToothNum, 1, TRUE) AS ToothPLAN1,
  TEETH(r.ToothNum, 2, TRUE) AS ToothPLAN2, TEETH(r.ToothNum, 3, TRUE) AS ToothPLAN3, TEETH(r.ToothNum, 4, TRUE) AS ToothPLAN4,
  r.ToothNum AS ToothPLAN, r.Seq, r.C85, r.C87, r.C88, r.C89, r.C90, r.C68 FROM plan_rows r;

-- the money of a claim day: insured and non-insured sums (insurance division 4 = non-insured)
CREATE VIEW inx_totals AS SELECT d.InxDayId, d.PatientID, d.TreatDate,
  COALESCE(SUM(CASE WHEN t.InsuranceDiv <> '4' THEN CAST(t.Price AS DECIMAL) * CAST(t.Count AS DECIMAL(18, 2)) END), 0) AS Ins,
  COALESCE(SUM(CASE WHEN t.InsuranceDiv = '4' THEN CAST(t.Price AS DECIMAL) * CAST(t.Count AS DECIMAL(18, 2)) END), 0) AS NonIns
  FROM inx_days d LEFT JOIN inx_treats t ON t.InxDayId = d.InxDayId GROUP BY d.InxDayId, d.PatientID, d.TreatDate;
