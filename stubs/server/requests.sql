-- Stands in for the clinic's server: the table of every (request, tag) pair of RequestPage.aspx,
-- each answered by a few parameterised statements on the database of schema.sql.
--
-- Format. A pair starts with a line "== <request> <tag> [binary] [bare]" ("binary": the twin
-- answered when requesttype=binary; "bare": no Result key in the reply). Its statements follow, each
-- "<Label>[(args)][!refusal]: SQL;" (the SQL may run over several lines and ends with ';' at a line
-- end). :name is the field the app sent (:name[1] its second occurrence), or a value made by an
-- earlier Let. Labels:
--   Table, Table1, ...  a query; its rows go to that key, each column label a key, every value a
--                       string ("" for null)
--   Message             a query; its first value is the reply's Message
--   Let                 a query; the columns of its first row become :values for what follows
--   Do                  an insert, update or delete
--   Each(field,sep,n)   runs its statement once per group of n items of field split at sep (:p1..:pn)
--   Dates               a query whose first column is a date: the reply's keys are those dates, each
--                       with the rows of that date (no Result key)
--   Binary              a query whose first value (bytes, or a path in the file folder) is the reply
--   Files               a query of (path, bytes or a stored file's path): writes each file into the folder (inline uploads)
-- "!text" after a label: when the query gives no row the reply is {"Result":false,"Message":text}.
-- The reply always starts {"Result":true, ...} unless refused or "bare".
--   Use                 runs the statements of another pair here ("Use: <request> <tag>;")
-- Adding a pair: add its block below.
-- Chart lines are answered from the view chartrow (schema.sql), which has every column the app reads.

-- ===================== LoginView / CommonDatas / GcmServer =====================

== LoginView V1
Table: SELECT VersionCode, SystemVersion, MobileVersion, FileServerIP, Port FROM clinic;

== LoginView L1
Table!아이디 또는 비밀번호가 맞지 않습니다.: SELECT DoctorID, Name, TU, TD, Lock FROM doctors
  WHERE LoginID = :uid AND Password = :upw AND COALESCE(RetireDate, '') = '';

== CommonDatas Q1
Table: SELECT DoctorID AS doctorid, Name AS name FROM doctors WHERE COALESCE(RetireDate, '') = '' ORDER BY Seq;

== CommonDatas QT
Table: SELECT FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss.SSS') AS ServerDate;

== CommonDatas QA
Table: SELECT NurseID AS Code, Name AS CodeName FROM assists WHERE DoctorID = :doctorid OR COALESCE(:doctorid, '') = '' ORDER BY Seq;

== CommonDatas QC
Table: SELECT ClinicKind, ClinicNo, ClinicName, TelNo, ChiefName FROM clinic;

== CommonDatas QD
Table: SELECT DoctorID AS Code, Name AS CodeName FROM doctors WHERE COALESCE(RetireDate, '') = '' ORDER BY Seq;

== CommonDatas QK
Table: SELECT VisitID AS C45 FROM visits WHERE PatientID = :patientid ORDER BY VisitDate DESC, VisitTime DESC LIMIT 1;
Table1: SELECT d.DoctorID, d.Name FROM doctors d WHERE d.DoctorID = COALESCE(NULLIF(:doctorid, ''),
  (SELECT v.DoctorID FROM visits v WHERE v.PatientID = :patientid ORDER BY v.VisitDate DESC, v.VisitTime DESC LIMIT 1));
Table2: SELECT a.NurseID, a.Name FROM patients p JOIN assists a ON a.NurseID = p.AssistID
  WHERE p.ID = :patientid AND (COALESCE(:doctorid, '') = '' OR a.DoctorID = :doctorid);

== CommonDatas QL
Table: SELECT Code, CodeName, GubunUseYn, KindColor, ListColor, FilterCk, DefaultYn, UseYn, Gubun, DisSeq FROM settings
  ORDER BY Gubun, CAST(DisSeq AS INT);

== CommonDatas QM
Table: SELECT DoctorID, ConfirmYN AS UseYN FROM doctors;

== CommonDatas QN
Table: SELECT IDKey, BranchName, IP, FTPServer, WebServer, BranchPatientID AS PatientId FROM branches WHERE PatientID = :patientid;

== GcmServer Q1
Table: SELECT DeviceMac, DeviceName, RegID FROM gcm_devices WHERE DeviceMac = COALESCE(:deviceMac, '') OR DeviceMac = '';

-- AndroidGCMPushNotification.aspx (form Type=SEND&cn=&regID=&message=): kept, reaches no device
== AndroidGCMPushNotification SEND
Do: INSERT INTO push_messages (RegID, Message, Type, Cn) VALUES (:regID, :message, :Type, :cn);

-- ===================== PatientSearch / PatientView / WaitPatient =====================

-- findoption: C chart number or name, S resident number, P phone, V visit dates, R CRM; the App and
-- Treat boxes narrow it to today's appointments / patients in treatment today. A name typed as initial
-- consonants arrives as ranges ("ㄱ" -> "[가-깋]"), matched as a pattern. No match answers Result false,
-- which the popover shows as its message in place of the list.
== PatientSearch Q
Table!검색된 환자가 없습니다.: SELECT p.ID, p.Name, p.ChartID, d.Name AS Doctor, p.Ssn, p.CelNo FROM patients p LEFT JOIN doctors d ON d.DoctorID = p.DoctorID
  WHERE ((:findoption = 'C' AND (p.ChartID LIKE CONCAT('%', :find, '%') OR p.Name LIKE CONCAT('%', :find, '%')
          OR (POSITION('[', :find) > 0 AND REGEXP_LIKE(p.Name, :find))))
     OR (:findoption = 'S' AND REPLACE(p.Ssn, '-', '') LIKE CONCAT('%', REPLACE(:find, '-', ''), '%'))
     OR (:findoption = 'P' AND REPLACE(p.CelNo, '-', '') LIKE CONCAT('%', REPLACE(:find, '-', ''), '%'))
     OR (:findoption = 'R' AND p.CrmGubun LIKE CONCAT('%', :find, '%') AND :find <> '')
     OR (:findoption = 'V' AND EXISTS (SELECT 1 FROM visits v WHERE v.PatientID = p.ID AND v.VisitDate BETWEEN :datefrom AND :dateto)))
    AND (:appflag <> 'Y' OR EXISTS (SELECT 1 FROM appointments a WHERE a.PatientID = p.ID
          AND a.AppDate LIKE CONCAT(FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '%')))
    AND (:treatflag <> 'Y' OR EXISTS (SELECT 1 FROM visits v WHERE v.PatientID = p.ID AND v.VisitStatus = '2'
          AND v.VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd')))
  ORDER BY p.ChartID;

== PatientSearch Q2
Table: SELECT p.ID AS patientid, p.ChartID AS chartid, p.Name AS name, p.Ssn AS ssn, p.Birthday AS birthday,
  CAST(DATEDIFF('YEAR', PARSEDATETIME(p.Birthday, 'yyyy-MM-dd'), CURRENT_DATE) AS VARCHAR) AS age, p.Sex AS sex,
  p.CelNo AS phone, p.HomePhone AS homephone, p.OfficePhone AS officephone, p.ZipCode AS zipcode, p.Addr1 AS addr1,
  p.Addr2 AS addr2, p.CZipCode AS czipcode, p.CAddr1 AS caddr1, p.CAddr2 AS caddr2, p.FirstVisitDate AS firstvisitdate,
  p.LastVisitDate AS lastvisitdate, p.DoctorID AS doctorid, d.Name AS doctorname, p.AssistID AS assistid, a.Name AS assistname,
  p.SogaeType AS sogaetype, p.SogaeType1 AS sogaetype1, p.SogaeType2 AS sogaetype2, p.Tendency AS tendency,
  p.CrmGubun AS crmgubun, p.CounselFlag AS counselflag, p.SpecialType1 AS specialtype1, p.SpecialType2 AS specialtype2,
  p.SpecialType3 AS specialtype3, p.EtcMemos AS alert, p.Foreigner AS foreigner,
  CASE WHEN COALESCE(p.Photo, '') = '' THEN '0' ELSE '1' END AS piccount, p.ERYN, p.ParentYN
  FROM patients p LEFT JOIN doctors d ON d.DoctorID = p.DoctorID LEFT JOIN assists a ON a.NurseID = p.AssistID
  WHERE p.ID = :data OR (COALESCE(:data, '') = '' AND p.ChartID = :chartid);

== PatientSearch Q3 binary
Binary: SELECT Photo FROM patients WHERE ID = :data;

== PatientSearch Q4
Table: SELECT SpecialTypeCd, SpecialTypeCd3, TendencyCd, UnionType, UnionTypeCd, Color FROM patients WHERE ID = :data;

== PatientSearch S3
Let: SELECT CONCAT('Patient/', :patientid, '.png') AS photo;
Files: SELECT :photo, :predata;
Do: UPDATE patients SET Photo = :photo WHERE ID = :patientid AND :predata IS NOT NULL;

== PatientView Q1
Table: SELECT MemoDate AS memodate, Memo AS memo FROM memos WHERE PatientID = :data ORDER BY MemoDate DESC;

== PatientView Q2
Table: SELECT p.ChartID, p.Name, f.Rst, p.Ssn, p.CelNo AS CellPhone, p.ID FROM families f JOIN patients p ON p.ID = f.FamilyID
  WHERE f.PatientID = :data;

== PatientView Q3
Table: SELECT c.Alert, pa.Remark FROM patient_alerts pa JOIN alert_codes c ON c.AlertID = pa.AlertID
  WHERE pa.PatientID = :data AND pa.CheckYn = 'Y' ORDER BY c.Seq;

== PatientView Q4
Table: SELECT IssueDate, UnionType, CardNumber, UnionGiho, UnionName, Pibohum, Rst, LossDate, HandicapDate, SelfPayGubun, Remark
  FROM insurances WHERE PatientID = :data;

== PatientView Q5
Table: SELECT a.AppDate AS appdate, a.Duration AS duration, d.Name AS doctor, a.Visit AS visit, a.Memo AS memo
  FROM appointments a LEFT JOIN doctors d ON d.DoctorID = a.DoctorID WHERE a.PatientID = :data ORDER BY a.AppDate DESC;

== PatientView Q6
Table: SELECT d.Name AS doctor, r.RecallDate AS recalldate, r.AddDate AS adddate, r.RecallType AS recalltype, r.Memo AS memo,
  r.Contact AS contact FROM recalls r LEFT JOIN doctors d ON d.DoctorID = r.DoctorID WHERE r.PatientID = :data;

== PatientView Q7
Table: SELECT d.Name AS doctor, r.TxName AS txname, r.TotalPrice AS totalprice, r.CashPrice AS cashprice, r.CardPrice AS cardprice,
  r.OnlinePrice AS onlineprice, r.MisuPrice AS misuprice, r.ReceiptDate AS receiptdate, r.DcPrice AS dcprice, r.RealPrice AS realprice
  FROM receipts r LEFT JOIN doctors d ON d.DoctorID = r.DoctorID WHERE r.PatientID = :data ORDER BY r.ReceiptDate DESC;

== PatientView Q8
Table: SELECT SendDate, Message, Result FROM sms WHERE PatientID = :data ORDER BY SendDate DESC;

== PatientView Q9
Table: SELECT p.ID, p.Name, i.Depth, i.InterGubun, i.IntroID AS OriIntroID, p.Birthday AS BirthDate, p.Sex AS Gender,
  p.CelNo AS CellPhone, p.Addr1 AS Addr, '' AS Rst, i.IntroNote, p.Color FROM introductions i JOIN patients p ON p.ID = i.PatientID
  WHERE i.IntroID = :data
  UNION ALL SELECT p.ID, CONCAT(p.Name, '(', p.ChartID, ')'), '0', i.InterGubun, '', p.Birthday, p.Sex, p.CelNo, p.Addr1, i.IntroRst, i.IntroNote, p.Color
  FROM introductions i JOIN patients p ON p.ID = i.IntroID WHERE i.PatientID = :data;

== PatientView V1
Table: SELECT v.VisitGubun, v.VisitDate, v.VisitTime, d.Name AS DoctorID, v.ReferFlag, p.ParentYN, p.ERYN, v.PcName, v.PcName2,
  CASE WHEN v.VisitStatus >= '1' THEN 'Y' ELSE 'N' END AS VisitFlag, CASE WHEN v.VisitStatus >= '2' THEN 'Y' ELSE 'N' END AS TreatFlag,
  CASE WHEN v.VisitStatus = '3' THEN 'Y' ELSE 'N' END AS CloseFlag, v.InxCloseFlag, v.ImgxFlag, v.AddID, v.AddDate, v.UpdID, v.UpdDate
  FROM visits v JOIN patients p ON p.ID = v.PatientID LEFT JOIN doctors d ON d.DoctorID = v.DoctorID
  WHERE v.PatientID = :data ORDER BY v.VisitDate DESC, v.VisitTime DESC;

== PatientView Q11
Table: SELECT c.Alert, c.AlertID, COALESCE(pa.Remark, '') AS Remark, COALESCE(pa.CheckYn, 'N') AS CheckYn,
  COALESCE(pa.PatientID, '') AS PID FROM alert_codes c LEFT JOIN patient_alerts pa ON pa.AlertID = c.AlertID AND pa.PatientID = :data
  ORDER BY c.Seq;

== PatientView Q12
Use: PatientView Q3;

-- medicalAlert: repeated idx_/AUD_/patientid_/AlertID_/Y|N_/remark_/
== PatientView A2
Let!환자 정보가 없습니다.: SELECT ID FROM patients WHERE ID = :data;
Each(medicalAlert, _/, 6): MERGE INTO patient_alerts (PatientID, AlertID, CheckYn, Remark) KEY (PatientID, AlertID)
  VALUES (:data, :p4, :p5, :p6);
Message: SELECT '저장되었습니다.';

-- waiting list: Q4 every status, Q1 received, Q2 in treatment, Q3 done; doctors = comma list of ids
== WaitPatient Q4
Table: SELECT w.* FROM waitlist w WHERE w.VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd')
  AND (COALESCE(:doctors, '') = '' OR POSITION(CONCAT(',', w.doctorid, ','), CONCAT(',', :doctors, ',')) > 0)
  ORDER BY CASE :sortkind WHEN 'T' THEN w.treatstarttime WHEN 'A' THEN w.apptime ELSE w.visittime END;

== WaitPatient Q1
Table: SELECT w.* FROM waitlist w WHERE w.VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') AND w.visitstatus = '1'
  AND (COALESCE(:doctors, '') = '' OR POSITION(CONCAT(',', w.doctorid, ','), CONCAT(',', :doctors, ',')) > 0)
  ORDER BY CASE :sortkind WHEN 'T' THEN w.treatstarttime WHEN 'A' THEN w.apptime ELSE w.visittime END;

== WaitPatient Q2
Table: SELECT w.* FROM waitlist w WHERE w.VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') AND w.visitstatus = '2'
  AND (COALESCE(:doctors, '') = '' OR POSITION(CONCAT(',', w.doctorid, ','), CONCAT(',', :doctors, ',')) > 0)
  ORDER BY CASE :sortkind WHEN 'T' THEN w.treatstarttime WHEN 'A' THEN w.apptime ELSE w.visittime END;

== WaitPatient Q3
Table: SELECT w.* FROM waitlist w WHERE w.VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') AND w.visitstatus = '3'
  AND (COALESCE(:doctors, '') = '' OR POSITION(CONCAT(',', w.doctorid, ','), CONCAT(',', :doctors, ',')) > 0)
  ORDER BY CASE :sortkind WHEN 'T' THEN w.treatstarttime WHEN 'A' THEN w.apptime ELSE w.visittime END;

-- flag 1 = treatment starts, 2 = treatment ends
== WaitPatient F1
Let!접수 정보를 찾을 수 없습니다.: SELECT VisitID FROM visits WHERE VisitID = :visitid
  OR (COALESCE(:visitid, '') = '' AND PatientID = :patientid AND VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'));
Do: UPDATE visits SET VisitStatus = CASE WHEN :flag = '1' THEN '2' WHEN :flag = '2' THEN '3' ELSE VisitStatus END,
  TreatStartTime = CASE WHEN :flag = '1' THEN FORMATDATETIME(CURRENT_TIMESTAMP, 'HH:mm') ELSE TreatStartTime END,
  TreatEndTime = CASE WHEN :flag = '2' THEN FORMATDATETIME(CURRENT_TIMESTAMP, 'HH:mm') ELSE TreatEndTime END,
  DoctorID = COALESCE(NULLIF(:doctorid, ''), DoctorID), DeviceName = :devicename, UpdID = :userid,
  UpdDate = FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss') WHERE VisitID = :VisitID;
Message: SELECT '';

-- ===================== chart list, chart images, chart-line writes (TxChartView*) =====================

-- shared steps of the chart-line writes (used by the pairs below; the app never sends request "_")
-- a new chart line from the fields the editors send; :newkey is its key. The editors send teeth with
-- their status ("26/N,27/N"); Tooth keeps the plain numbers ("26,27") that its readers match (the
-- statuses are the patient's, which the chart reads from teeth_status: TxChartView QT)
== _ NewLine
Let: SELECT CONCAT('M', NEXT VALUE FOR keys) AS newkey, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd') AS today,
  COALESCE(NULLIF(:originalftpname[1], ''), :originalftpname) AS original;
Do: INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, Tooth, MedicalNo, MedicalName, Memo, DoctorID, AssistID,
  UserID, Price, OrdNo, ImageKey, TxKey, LevelKey, MobileYN, ImageFtpName, ThumbnailFtpName, AnnotationFtpName, OriginalFtpName,
  BackgroundImageName, Width, Height, ImgYN, Orientation, Preview, TeethVisible, UseBackLine)
  VALUES (:newkey, :patientid, :today, COALESCE(NULLIF(:kind, ''), :filterkindno), COALESCE(NULLIF(:filterkindno, ''), :kind), TEETH(:teeth, 0, FALSE),
  :medicalno, COALESCE(:medicalname, :memo, :note, ''), COALESCE(:memo, :note), :doctorid, :assistid, :userid, '0',
  (SELECT CAST(COUNT(*) + 1 AS VARCHAR) FROM charts WHERE PatientID = :patientid AND MDate = :today), :imagekey, :txkey, :levelkey,
  COALESCE(NULLIF(:savegubun, ''), 'C'), :imageftpname, :thumbnailfilename, :annotationfilename, :original, :backgroundimagename,
  REGEXP_SUBSTR(:thumbnailsize, '^[0-9.]+'), REGEXP_SUBSTR(:thumbnailsize, '[0-9.]+$'),
  CASE WHEN COALESCE(:imageftpname, '') = '' THEN 'N' ELSE 'Y' END, :orientation, :preview, :teethvisible, :usebackgroudline);
Message: SELECT :newkey;

-- an edit of the chart line :masterkey; fields not sent stay as they are
== _ EditLine
Let: SELECT COALESCE(NULLIF(:originalftpname[1], ''), :originalftpname) AS original;
Do: UPDATE charts SET Tooth = CASE WHEN :teeth IS NULL THEN Tooth ELSE TEETH(:teeth, 0, FALSE) END, MedicalNo = COALESCE(:medicalno, MedicalNo),
  MedicalName = COALESCE(:medicalname, :memo, :note, MedicalName), Memo = COALESCE(:memo, :note, Memo),
  FilterKindNo = COALESCE(NULLIF(:filterkindno, ''), FilterKindNo), DoctorID = COALESCE(:doctorid, DoctorID),
  AssistID = COALESCE(:assistid, AssistID), UserID = COALESCE(:userid, UserID), ImageKey = COALESCE(NULLIF(:imagekey, ''), ImageKey),
  MobileYN = COALESCE(NULLIF(:savegubun, ''), MobileYN), ImageFtpName = COALESCE(NULLIF(:imageftpname, ''), ImageFtpName),
  ThumbnailFtpName = COALESCE(NULLIF(:thumbnailfilename, ''), ThumbnailFtpName),
  AnnotationFtpName = COALESCE(NULLIF(:annotationfilename, ''), AnnotationFtpName),
  OriginalFtpName = COALESCE(NULLIF(:original, ''), OriginalFtpName),
  BackgroundImageName = COALESCE(NULLIF(:backgroundimagename, ''), BackgroundImageName),
  Width = COALESCE(REGEXP_SUBSTR(:thumbnailsize, '^[0-9.]+'), Width), Height = COALESCE(REGEXP_SUBSTR(:thumbnailsize, '[0-9.]+$'), Height),
  ImgYN = CASE WHEN COALESCE(:imageftpname, '') = '' THEN ImgYN ELSE 'Y' END, Orientation = COALESCE(:orientation, Orientation),
  Preview = COALESCE(:preview, Preview), TeethVisible = COALESCE(:teethvisible, TeethVisible),
  UseBackLine = COALESCE(:usebackgroudline, UseBackLine), TxKey = COALESCE(:txkey, TxKey)
  WHERE MasterKey = :masterkey;
Message: SELECT :masterkey;

-- files sent in the body when FTP is off: stored where the FTP upload would have put them
== _ Inline
Files: SELECT DATED_PATH('Scan', :imageftpname), :predata UNION ALL SELECT DATED_PATH('Scan', :thumbnailfilename), :viewerdata
  UNION ALL SELECT DATED_PATH('Scan', :annotationfilename), :annData
  UNION ALL SELECT DATED_PATH('Scan', :backgroundimagename), :mbackgroundData
  UNION ALL SELECT DATED_PATH('Scan', COALESCE(NULLIF(:originalftpname[1], ''), :originalftpname)), :originalviewerdata;

-- a plan item drawn in an editor (treatplan = Y): a row of the plan :masterkey, tab :detailKey (an unsaved
-- tab "-1" is made here); inserts (A*) add a row, updates (U*) change row :detailSeq; Column1 is the tab's key
== _ PlanItem
Let: SELECT CASE WHEN COALESCE(:detailKey, '') IN ('', '-1') THEN CONCAT('PD', NEXT VALUE FOR keys) ELSE :detailKey END AS plantab;
Do: INSERT INTO plan_tabs SELECT :masterkey, :plantab, '', (SELECT COALESCE(MAX(Seq), 0) + 1 FROM plan_tabs WHERE C45 = :masterkey)
  WHERE :treatplan = 'Y' AND NOT EXISTS (SELECT 1 FROM plan_tabs WHERE C45 = :masterkey AND DetailKey = :plantab);
Let: SELECT CASE WHEN :tag LIKE 'U%' THEN :detailSeq ELSE (SELECT CAST(COALESCE(MAX(CAST(DetailSeq AS INT)), 0) + 1 AS VARCHAR)
  FROM plan_rows WHERE C45 = :masterkey AND DetailKey = :plantab) END AS planseq;
Do: UPDATE plan_rows SET SubMemo = COALESCE(:submemo, SubMemo), Price = COALESCE(NULLIF(REPLACE(:price, ',', ''), ''), Price),
  ToothNum = COALESCE(:teeth, ToothNum), C85 = COALESCE(NULLIF(:savegubun, ''), C85), C87 = :imageftpname, C88 = :annotationfilename,
  C89 = COALESCE(NULLIF(:originalftpname[1], ''), :originalftpname, C89), C90 = :thumbnailsize, C68 = COALESCE(:imagekey, C68)
  WHERE :treatplan = 'Y' AND C45 = :masterkey AND DetailKey = :plantab AND DetailSeq = :planseq;
Do: INSERT INTO plan_rows (C45, DetailKey, DetailSeq, Kind, MedicalName, Memo, SubMemo, Price, Seq, ToothNum, Status, C85, C87, C88, C89, C90, C68)
  SELECT :masterkey, :plantab, :planseq, CASE WHEN :request = 'TxChartViewInsertPaint' THEN 'Tablet' ELSE 'Image' END,
  COALESCE(:title, ''), COALESCE(:memo, ''), COALESCE(:submemo, ''), COALESCE(NULLIF(REPLACE(:price, ',', ''), ''), '0'), :planseq,
  COALESCE(:teeth, ''), '', COALESCE(NULLIF(:savegubun, ''), 'C'), :imageftpname, :annotationfilename,
  COALESCE(NULLIF(:originalftpname[1], ''), :originalftpname), :thumbnailsize, :imagekey
  WHERE :treatplan = 'Y' AND NOT EXISTS (SELECT 1 FROM plan_rows WHERE C45 = :masterkey AND DetailKey = :plantab AND DetailSeq = :planseq);
Table: SELECT :plantab AS Column1, :masterkey AS MasterKey, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd') AS MDate WHERE :treatplan = 'Y';

== TxChartView Q9
Dates: SELECT r.MDate AS ChartDay, r.* FROM chartrow r WHERE PatientID = :patientid AND Deleted = 'N' ORDER BY MDate DESC, CAST(OrdNo AS INT);

== TxChartView Q2 binary
Binary: SELECT COALESCE(NULLIF(ImageFile, ''), DATED_PATH('Scan', ImageFtpName)) FROM charts WHERE MasterKey = :masterkey;

== TxChartView Q7 binary
Binary: SELECT COALESCE(NULLIF(r.ImageFile, ''), DATED_PATH('Scan', r.C87)) FROM plan_rows r
  WHERE r.C45 = :masterkey AND (r.DetailSeq = :detailseq OR r.C68 = :imagekey)
  UNION ALL SELECT COALESCE(NULLIF(ImageFile, ''), DATED_PATH('Scan', ImageFtpName)) FROM charts WHERE MasterKey = :masterkey;

== TxChartView Q3
Table: SELECT TxName FROM note_phrases WHERE Kind = :kind OR (:kind[1] IS NOT NULL AND TxName LIKE CONCAT('%', :kind[1], '%'))
  ORDER BY Seq;

== TxChartView QT
Table: SELECT TeethFlag, TeethNo, MasterKey FROM teeth_status WHERE PatientID = :patientid ORDER BY TeethNo;

== TxChartView QT binary
Binary: SELECT Thumbnail FROM treat_sets WHERE KeyID = :masterkey;

-- teethFlag I implant, E extracted, P pontic, N none (removes the mark)
== TxChartView S3
Let: SELECT COALESCE(NULLIF(:masterkey, ''), (SELECT MasterKey FROM teeth_status WHERE PatientID = :patientid AND TeethNo = :teeth),
  CONCAT('T', NEXT VALUE FOR keys)) AS teethkey;
Do: MERGE INTO teeth_status (MasterKey, PatientID, TeethNo, TeethFlag) KEY (MasterKey) SELECT :teethkey, :patientid, :teeth, :teethFlag
  WHERE :teethFlag <> 'N';
Do: DELETE FROM teeth_status WHERE MasterKey = :teethkey AND :teethFlag = 'N';
Table: SELECT :teethkey AS MasterKey;

== TxChartView TS
Table: SELECT KeyID, DoctorID AS C23, Kind AS C45, Annotation AS C55, Size AS C90 FROM treat_sets
  WHERE (DoctorID = :doctorid OR COALESCE(:doctorid, '') = '') AND (Kind = :kind OR COALESCE(:kind, '') = '') ORDER BY KeyID;

== TxChartView DT
Do: DELETE FROM treat_sets WHERE KeyID = :masterkey;

== TxChartView AT
Let: SELECT CONCAT('S', NEXT VALUE FOR keys) AS setkey;
Let: SELECT CONCAT('TreatSet/', :setkey, '.png') AS thumb;
Files: SELECT :thumb, :viewerdata;
Do: INSERT INTO treat_sets VALUES (:setkey, :doctorid, :kind, :annotationfilename, :size, :thumb);

== TxChartView U2
Do: UPDATE patients SET EtcMemos = :etcmemos WHERE ID = :patientid;
Message: SELECT '저장되었습니다.';

-- the chosen chart line: deleted (D1), its doctor (UD), its assistants ("§code§code", UD/UA) or its
-- important-treatment popup flag (UP) changed
== TxChartView D1
Do: UPDATE charts SET Deleted = 'Y', UserID = :userid WHERE MasterKey = :masterkey AND PatientID = :patientid AND KindNo = :kind;
Message!삭제할 진료 내역이 없습니다.: SELECT '삭제되었습니다.' FROM charts WHERE MasterKey = :masterkey AND PatientID = :patientid
  AND KindNo = :kind AND Deleted = 'Y';

== TxChartView UD
Do: UPDATE charts SET DoctorID = :doctorid, UserID = :userid WHERE MasterKey = :masterkey;
Message!수정할 진료 내역이 없습니다.: SELECT '저장되었습니다.' FROM charts WHERE MasterKey = :masterkey;

== TxChartView UA
Do: UPDATE charts SET AssistID = :assistid, UserID = :userid WHERE MasterKey = :masterkey;
Message!수정할 진료 내역이 없습니다.: SELECT '저장되었습니다.' FROM charts WHERE MasterKey = :masterkey;

== TxChartView UP
Do: UPDATE charts SET TreatImportPop = :treatimportpop, UserID = :userid WHERE MasterKey = :masterkey;
Message!수정할 진료 내역이 없습니다.: SELECT '저장되었습니다.' FROM charts WHERE MasterKey = :masterkey;

== TxChartViewInsertNote A1
Use: _ NewLine;
Table: SELECT * FROM chartrow WHERE MasterKey = :newkey;

== TxChartViewInsertNote A10
Use: _ Inline;
Use: TxChartViewInsertNote A1;

== TxChartViewInsertNote U1
Use: _ EditLine;
Table: SELECT * FROM chartrow WHERE MasterKey = :masterkey;

== TxChartViewInsertNote U10
Use: _ Inline;
Use: TxChartViewInsertNote U1;

== TxChartViewInsertPaint A1
Use: _ PlanItem;
Use: _ NewLine;
Do: DELETE FROM charts WHERE MasterKey = :newkey AND :treatplan = 'Y';
Table: SELECT * FROM chartrow WHERE MasterKey = :newkey;

== TxChartViewInsertPaint A10
Use: _ Inline;
Use: TxChartViewInsertPaint A1;

== TxChartViewInsertPaint U3
Use: _ PlanItem;
Use: _ EditLine;
Table: SELECT * FROM chartrow WHERE MasterKey = :masterkey AND COALESCE(:treatplan, '') <> 'Y';

== TxChartViewInsertPaint U10
Use: _ Inline;
Use: TxChartViewInsertPaint U3;

== TxChartViewInsertPic A1
Use: _ PlanItem;
Use: _ NewLine;
Do: DELETE FROM charts WHERE MasterKey = :newkey AND :treatplan = 'Y';
Table: SELECT * FROM chartrow WHERE MasterKey = :newkey;

== TxChartViewInsertPic A10
Use: _ Inline;
Use: TxChartViewInsertPic A1;

== TxChartViewInsertPic U4
Use: _ PlanItem;
Use: _ EditLine;
Table: SELECT * FROM chartrow WHERE MasterKey = :masterkey AND COALESCE(:treatplan, '') <> 'Y';

== TxChartViewInsertPic U10
Use: _ Inline;
Use: TxChartViewInsertPic U4;

== TxChartViewInsertPic S1
Table: SELECT C36, C79, C30, C85, C59, C92, C60 FROM pic_templates WHERE C36 = :doctorid OR COALESCE(:doctorid, '') = '' ORDER BY Seq;

== TxChartViewInsertPic S2 binary
Binary: SELECT ImageFile FROM pic_templates WHERE C79 = :imagekey;

== TxChartViewInsertScan U8
Do: UPDATE charts SET Memo = :memo, MedicalName = CONCAT('스캔 - ', :memo), Preview = :preview, UserID = :userid,
  DoctorID = COALESCE(NULLIF(:doctorid, ''), DoctorID), AssistID = COALESCE(:assistid, AssistID),
  Width = COALESCE(REGEXP_SUBSTR(:imageSize, '^[0-9.]+'), Width), Height = COALESCE(REGEXP_SUBSTR(:imageSize, '[0-9.]+$'), Height)
  WHERE MasterKey = :txkey;
Message: SELECT :txkey;
Table: SELECT * FROM chartrow WHERE MasterKey = :txkey;

== TxChartViewInsertAudio A11
Let: SELECT CONCAT('M', NEXT VALUE FOR keys) AS newkey, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd') AS today;
Do: INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, MedicalName, Memo, DoctorID, AssistID, UserID, Price, OrdNo,
  ImageKey, MobileYN) VALUES (:newkey, :patientid, :today, '0900', '0900', :note, :note, :doctorid, :assistid, :userid, '0',
  (SELECT CAST(COUNT(*) + 1 AS VARCHAR) FROM charts WHERE PatientID = :patientid AND MDate = :today), :filename, 'C');

== TxChartViewInsertAudio A20
Files: SELECT DATED_PATH('Medical', CONCAT(:filename, '.3gp')), :recData;
Use: TxChartViewInsertAudio A11;

== TxChartViewInsertAudio U11
Do: UPDATE charts SET Memo = :note, MedicalName = :note, UserID = :userid WHERE MasterKey = :masterkey;
Message: SELECT :masterkey;
Table: SELECT * FROM chartrow WHERE MasterKey = :masterkey;

-- a treatment: A1 (or U2, moving an edited line to a new key) -> A6 per fee line -> [U18] -> A3
-- a treatment line keeps its tab in ImageKey and its tree item in DetailKey (what the chart panel reopens it with)
== TxChartViewInsertTx A1
Use: _ NewLine;
Do: UPDATE charts SET ImageKey = :txkey, DetailKey = :levelkey WHERE MasterKey = :newkey;

== TxChartViewInsertTx A10
Use: _ Inline;
Use: TxChartViewInsertTx A1;

== TxChartViewInsertTx A6
Do: INSERT INTO chart_fees (MasterKey, MedicalNo, MedicalName, Count, SelectionNo, SelectionName, Memo, Price, TreatPrice, Rate, DCPrice)
  VALUES (:masterkey, :medicalno, :medicalname, :count, :selectionno, :selectionname, :memo, :price, :treatprice, :rate, :dcprice);
Message: SELECT :masterkey;

== TxChartViewInsertTx A3
Do: UPDATE charts c SET Tooth = TEETH(:teeth, 0, FALSE),
  TxSelectNos = (SELECT LISTAGG(f.MedicalNo, ',') WITHIN GROUP (ORDER BY f.Seq) FROM chart_fees f WHERE f.MasterKey = c.MasterKey),
  TxSelectNames = (SELECT LISTAGG(f.MedicalName, ',') WITHIN GROUP (ORDER BY f.Seq) FROM chart_fees f WHERE f.MasterKey = c.MasterKey),
  TxCount = (SELECT CAST(COALESCE(SUM(CAST(NULLIF(f.Count, '') AS DECIMAL)), 0) AS VARCHAR) FROM chart_fees f WHERE f.MasterKey = c.MasterKey),
  MedicalNo = (SELECT f.MedicalNo FROM chart_fees f WHERE f.MasterKey = c.MasterKey ORDER BY f.Seq LIMIT 1),
  Price = (SELECT f.Price FROM chart_fees f WHERE f.MasterKey = c.MasterKey ORDER BY f.Seq LIMIT 1),
  MedicalName = CONCAT((SELECT LISTAGG(f.MedicalName, CHAR(13) || CHAR(10)) WITHIN GROUP (ORDER BY f.Seq) FROM chart_fees f WHERE f.MasterKey = c.MasterKey),
    CASE WHEN COALESCE(c.Memo, '') = '' THEN '' ELSE CONCAT(CHAR(13), CHAR(10), c.Memo) END), EtcMemos = c.Memo
  WHERE c.MasterKey = :masterkey;
Message: SELECT :masterkey;
Table: SELECT * FROM chartrow WHERE MasterKey = :masterkey;

== TxChartViewInsertTx U2
Let: SELECT CONCAT('M', NEXT VALUE FOR keys) AS newkey, COALESCE(NULLIF(:originalftpname[1], ''), :originalftpname) AS original;
Do: INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, Tooth, MedicalNo, MedicalName, Memo, DoctorID, AssistID, UserID,
  Price, OrdNo, ImageKey, DetailKey, TxKey, LevelKey, MobileYN, ImageFtpName, ThumbnailFtpName, AnnotationFtpName, OriginalFtpName, Width, Height, ImgYN,
  TeethVisible, UseBackLine, ImportantYN)
  SELECT :newkey, PatientID, MDate, KindNo, FilterKindNo, Tooth, MedicalNo, MedicalName, COALESCE(:memo, Memo),
  COALESCE(NULLIF(:doctorid, ''), DoctorID), COALESCE(:assistid, AssistID), :userid, Price, OrdNo, ImageKey, DetailKey, TxKey, LevelKey,
  COALESCE(NULLIF(:savegubun, ''), MobileYN), COALESCE(NULLIF(:imageftpname, ''), ImageFtpName),
  COALESCE(NULLIF(:thumbnailfilename, ''), ThumbnailFtpName), COALESCE(NULLIF(:annotationfilename, ''), AnnotationFtpName),
  COALESCE(NULLIF(:original, ''), OriginalFtpName), COALESCE(REGEXP_SUBSTR(:thumbnailsize, '^[0-9.]+'), Width),
  COALESCE(REGEXP_SUBSTR(:thumbnailsize, '[0-9.]+$'), Height), CASE WHEN COALESCE(:imageftpname, '') = '' THEN ImgYN ELSE 'Y' END,
  COALESCE(:teethvisible, TeethVisible), COALESCE(:usebackgroudline, UseBackLine), ImportantYN FROM charts WHERE MasterKey = :masterkey;
Do: UPDATE charts SET Deleted = 'Y' WHERE MasterKey = :masterkey AND EXISTS (SELECT 1 FROM charts WHERE MasterKey = :newkey);
Message!수정할 진료 내역이 없습니다.: SELECT MasterKey FROM charts WHERE MasterKey = :newkey;

== TxChartViewInsertTx U10
Use: _ Inline;
Use: TxChartViewInsertTx U2;

== TxChartViewInsertTx U18
Do: UPDATE charts SET Deleted = 'Y' WHERE MasterKey = :oldmasterkey AND :oldmasterkey <> :masterkey;
Message: SELECT :masterkey;

== TxDivisionCounselInsertPaint Q1
Table: SELECT c.MasterKey, c.CounselDate, c.DoctorID AS DoctorId, d.Name AS DoctorName, c.AssistID AS AssistId, a.Name AS AssistName,
  c.CounselTitle, c.FileName AS CounselImageFileName FROM counsels c LEFT JOIN doctors d ON d.DoctorID = c.DoctorID
  LEFT JOIN assists a ON a.NurseID = c.AssistID WHERE c.PatientID = :patientid AND c.Deleted = 'N' ORDER BY c.MasterKey DESC;

== TxDivisionCounselInsertPaint A1
Let: SELECT CONCAT('C', NEXT VALUE FOR keys) AS newkey;
Do: INSERT INTO counsels (MasterKey, PatientID, CounselDate, DoctorID, AssistID, CounselTitle, FileName)
  VALUES (:newkey, :patientid, FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), :doctorid, :assistid, :counseltitle, :filename);
Message: SELECT :newkey;

== TxDivisionCounselInsertPaint A10
Files: SELECT DATED_PATH('Album', :filename), :preData;
Use: TxDivisionCounselInsertPaint A1;

== TxDivisionCounselInsertPaint D1
Do: UPDATE counsels SET Deleted = 'Y' WHERE MasterKey = :masterkey;
Message: SELECT '삭제되었습니다.';

-- ===================== phrases, fee tree, post-it, root canal =====================

== TxNextControl G1
Table: SELECT Code, CodeName FROM next_codes ORDER BY Seq;

== TxNextControl Q5
Table: SELECT n.Seq, n.Note, n.Code, c.CodeName FROM next_phrases n LEFT JOIN next_codes c ON c.Code = n.Code
  WHERE n.UserID = :userid AND (n.Code = :code OR COALESCE(:code, '') = '') ORDER BY n.Seq;

-- an empty or unknown seq adds the phrase, else it is changed
== TxNextControl A
Do: UPDATE next_phrases SET Note = :note, Code = :code WHERE Seq = CAST(NULLIF(:seq, '') AS INT) AND UserID = :userid;
Do: INSERT INTO next_phrases (UserID, Code, Note) SELECT :userid, :code, :note
  WHERE NOT EXISTS (SELECT 1 FROM next_phrases WHERE Seq = CAST(NULLIF(:seq, '') AS INT) AND UserID = :userid);
Message: SELECT '저장되었습니다.';

== TxNextControl D
Do: DELETE FROM next_phrases WHERE Seq = CAST(NULLIF(:seq, '') AS INT) AND UserID = :userid;
Message: SELECT '삭제되었습니다.';

== TxTreeControl Q3
Table: SELECT C39, C54 FROM tx_tabs ORDER BY Seq;

== TxTreeControl Q4
Table: SELECT GroupCd, TxCode, TxRealCode, UpperID, TxName FROM tx_tree WHERE TabID = :nodeid ORDER BY Seq;

== TxTreeControl QA
Table: SELECT Memo FROM ada_memos WHERE AdaCode = :adaCode;

== TxTreeSelect QD
Table: SELECT CaseID, CaseName FROM tx_cases WHERE TxRealCode = :realcode ORDER BY CaseID;

== TxTreeSelect QA
Table: SELECT C39, Cnt, DetailCode, DetailName, Memo, OrdNo, Price, TxCode, TxName, Valid FROM tx_select WHERE TxRealCode = :realcode
  ORDER BY CAST(OrdNo AS INT);
Table1: SELECT COALESCE(MIN(Price), '0') AS Price FROM tx_select WHERE TxRealCode = :realcode;

== TxTreeSelect QB
Table: SELECT Cnt, OptCode AS TxCode, TxName, Valid FROM tx_options WHERE TxCode = :realcode ORDER BY OptCode;

-- the fee lines saved on the chart line :masterkey, but its first (the tree item itself, which the app sends
-- again first on every save); every line carries the form's prices, Table1 reads them from the first
== TxTreeSelect QC
Table: SELECT f.Count AS Cnt, f.SelectionNo AS DetailCode, f.SelectionName AS DetailName, f.Memo, CAST(f.Seq AS VARCHAR) AS OrdNo,
  f.MedicalNo AS TxCode, f.MedicalName AS TxName, f.Memo AS TxMemo, 'Y' AS Valid FROM chart_fees f WHERE f.MasterKey = :masterkey
  AND f.Seq > (SELECT MIN(Seq) FROM chart_fees WHERE MasterKey = :masterkey) ORDER BY f.Seq;
Table1: SELECT TreatPrice AS TotalPrice, Price AS RealPrice, Rate, DCPrice FROM chart_fees WHERE MasterKey = :masterkey ORDER BY Seq LIMIT 1;

-- a case (masterkey = CaseID)
== TxTreeSelect QF
Table: SELECT i.Cnt, i.DetailCode, i.DetailName, s.Memo, s.OrdNo, s.TxCode, s.TxName, '' AS TxMemo, s.Valid FROM tx_case_items i
  JOIN tx_select s ON s.TxCode = i.TxCode WHERE i.CaseID = :masterkey ORDER BY CAST(s.OrdNo AS INT);
Table1: SELECT TotalPrice, RealPrice FROM tx_cases WHERE CaseID = :masterkey;

== TxPostItView Q
Table: SELECT CAST(Seq AS VARCHAR) AS Seq, FORMATDATETIME(PARSEDATETIME(PostItDate, 'yyyyMMdd'), 'yyyy-M-d') AS PostItDate, PostIt
  FROM postits WHERE PatientID = :patientid ORDER BY PostItDate DESC, Seq DESC;

== TxPostItView A
Do: INSERT INTO postits (PatientID, UserID, PostItDate, PostIt) VALUES (:patientid, :userid, :date, :text);
Message: SELECT '저장되었습니다.';

== TxPostItView U
Do: UPDATE postits SET PostIt = :text, PostItDate = :date, UserID = :userid WHERE Seq = CAST(:seq AS INT) AND PatientID = :patientid;
Message: SELECT '저장되었습니다.';

== TxPostItView D
Do: DELETE FROM postits WHERE Seq = CAST(:seq AS INT) AND PatientID = :patientid;
Message: SELECT '삭제되었습니다.';

== TxReceiptChart QD
Table: SELECT Name AS CodeName, NurseID AS Code FROM assists ORDER BY Seq;

-- a new entry (price as shown, "12,345"; predata: the drawing); Message: the new ReceiptChartID
== TxReceiptChart A1
Let: SELECT CAST(COALESCE(MAX(CAST(ReceiptChartID AS INT)), 0) + 1 AS VARCHAR) AS receiptchartid,
  CASE WHEN :predata IS NULL THEN '' ELSE CONCAT('Receipt/', (SELECT CAST(COALESCE(MAX(CAST(ReceiptChartID AS INT)), 0) + 1 AS VARCHAR)
  FROM receipt_charts), '.png') END AS annotation FROM receipt_charts;
Files: SELECT :annotation, :predata;
Do: INSERT INTO receipt_charts (ReceiptChartID, PatientID, UserID, DoctorID, ReceiptDate, Price, AssistID, Content, Annotation, Sign, Memo)
  VALUES (:receiptchartid, :patientid, :userid, :doctorid, :receiptdate, REPLACE(:price, ',', ''), :assistid, :content, :annotation, '', '');
Message: SELECT :receiptchartid;

-- the entry's signature (predata)
== TxReceiptChart U1
Let: SELECT CONCAT('Receipt/', :receiptchartid, '_S.png') AS sign;
Files: SELECT :sign, :predata FROM receipt_charts WHERE ReceiptChartID = :receiptchartid;
Do: UPDATE receipt_charts SET Sign = :sign WHERE ReceiptChartID = :receiptchartid;
Message!수납 차트가 없습니다.: SELECT '저장되었습니다.' FROM receipt_charts WHERE ReceiptChartID = :receiptchartid;

== TxReceiptChart U2
Do: UPDATE receipt_charts SET Memo = :memo WHERE ReceiptChartID = :receiptchartid;
Message!수납 차트가 없습니다.: SELECT '저장되었습니다.' FROM receipt_charts WHERE ReceiptChartID = :receiptchartid;

-- tooth = "(16,17)"
== TxRootPipe Q1
Table: SELECT C32, C26, Sort FROM root_canals WHERE POSITION(CONCAT(',', C32, ','), CONCAT(',', REGEXP_REPLACE(:tooth, '[() ]', ''), ',')) > 0
  ORDER BY C32, Sort;

== TxRootPipe Q2
Table: SELECT C84, C77, C28, C34, C26, C61, C46, C17, C55, C41, C64, F, FM, M, ML, R04 AS "04", R06 AS "06", Chk, C27
  FROM root_pipes WHERE PatientID = :patientid ORDER BY C28 DESC, C34, CAST(C27 AS INT);

-- itemrows1: rows of 14 items joined by @@; A: A,row,mdate,tooth,canal,twl,wl,iaf,maf,checks,reference,memo,sort,Y/N;
-- U: U,row,mdate,twl,wl,iaf,maf,checks,masterkey,reference,detailkey,memo,sort,Y/N (checks "F, FM, M, ML, 04, 06")
-- the treatment's date is the mdate of the rows (3rd item), the date the user picked on the screen
== TxRootPipe A1
Let: SELECT REGEXP_REPLACE(:itemrows1, '^[^@]*@@[^@]*@@([^@]*)@@.*$', '$1', 'n') AS rootdate;
Let: SELECT COALESCE((SELECT MAX(MasterKey) FROM charts WHERE PatientID = :patientid AND KindNo = '0090' AND Deleted = 'N'
  AND MDate = :rootdate), CONCAT('M', NEXT VALUE FOR keys)) AS rootkey;
Do: INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, MedicalName, Memo, DoctorID, UserID, Price, OrdNo, MobileYN)
  SELECT :rootkey, :patientid, :rootdate, '0090', '0090', '근관치료', '근관치료', :treatdoctorid, :userid, '0',
  (SELECT CAST(COUNT(*) + 1 AS VARCHAR) FROM charts WHERE PatientID = :patientid AND MDate = :rootdate), 'C'
  WHERE NOT EXISTS (SELECT 1 FROM charts WHERE MasterKey = :rootkey);
Each(itemrows1, @@, 14): INSERT INTO root_pipes SELECT :rootkey,
  (SELECT CAST(COALESCE(MAX(CAST(C77 AS INT)), 0) + 1 AS VARCHAR) FROM root_pipes WHERE C84 = :rootkey), :patientid, :p3, :p4, :p5, :p6, :p7,
  :p8, :p9, '', :p11, CASE WHEN CONCAT(', ', :p10, ', ') LIKE '%, F, %' THEN 'Y' ELSE 'N' END,
  CASE WHEN CONCAT(', ', :p10, ', ') LIKE '%, FM, %' THEN 'Y' ELSE 'N' END, CASE WHEN CONCAT(', ', :p10, ', ') LIKE '%, M, %' THEN 'Y' ELSE 'N' END,
  CASE WHEN CONCAT(', ', :p10, ', ') LIKE '%, ML, %' THEN 'Y' ELSE 'N' END, CASE WHEN CONCAT(', ', :p10, ', ') LIKE '%, 04, %' THEN 'Y' ELSE 'N' END,
  CASE WHEN CONCAT(', ', :p10, ', ') LIKE '%, 06, %' THEN 'Y' ELSE 'N' END, :p14, :p13, :p12 WHERE :p1 = 'A';
Each(itemrows1, @@, 14): UPDATE root_pipes SET C28 = :p3, C61 = :p4, C46 = :p5, C17 = :p6, C55 = :p7, C64 = :p10, Memo = :p12, C27 = :p13, Chk = :p14,
  F = CASE WHEN CONCAT(', ', :p8, ', ') LIKE '%, F, %' THEN 'Y' ELSE 'N' END, FM = CASE WHEN CONCAT(', ', :p8, ', ') LIKE '%, FM, %' THEN 'Y' ELSE 'N' END,
  M = CASE WHEN CONCAT(', ', :p8, ', ') LIKE '%, M, %' THEN 'Y' ELSE 'N' END, ML = CASE WHEN CONCAT(', ', :p8, ', ') LIKE '%, ML, %' THEN 'Y' ELSE 'N' END,
  R04 = CASE WHEN CONCAT(', ', :p8, ', ') LIKE '%, 04, %' THEN 'Y' ELSE 'N' END, R06 = CASE WHEN CONCAT(', ', :p8, ', ') LIKE '%, 06, %' THEN 'Y' ELSE 'N' END
  WHERE C84 = :p9 AND C77 = :p11 AND :p1 = 'U';
Do: UPDATE charts SET Tooth = (SELECT LISTAGG(DISTINCT C34, ',') FROM root_pipes WHERE C84 = :rootkey) WHERE MasterKey = :rootkey;

== TxRootPipe D1
Do: DELETE FROM root_pipes WHERE C84 = :masterkey AND C77 = :detailkey;

== TxRootPipe D2
Do: DELETE FROM root_pipes WHERE C84 = :masterkey;
Do: UPDATE charts SET Deleted = 'Y' WHERE MasterKey = :masterkey AND KindNo = '0090';

== TxRootPipe D3
Do: DELETE FROM root_pipes WHERE C84 = :masterkey AND C34 = :tooth;

-- ===================== scans, x-rays, consent forms =====================

== ScanImageViewer QN
Table: SELECT MDate AS Date, Memo, ImageKey, MasterKey AS TxKey, COALESCE(Preview, 'N') AS ScanPreView,
  CONCAT(Width, ',', Height) AS ImageSize, Width, Height FROM charts
  WHERE PatientID = :patientid AND KindNo = COALESCE(NULLIF(:kind, ''), '8800') AND Deleted = 'N' ORDER BY MDate DESC, MasterKey DESC;

== ImageViewer A1
-- devicetype: the ticked kinds as a quoted list ("'PA','IO'"), "" for all; dateoption 0 all, 1 today,
-- 2 last 30 days, 3 datefrom..dateto (ImageViewerOption)
Let: SELECT COALESCE(:devicetype, '') AS kinds, COALESCE(NULLIF(:dateoption, ''), '0') AS opt,
  CASE COALESCE(NULLIF(:dateoption, ''), '0') WHEN '1' THEN FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')
    WHEN '2' THEN FORMATDATETIME(DATEADD('DAY', -30, CURRENT_DATE), 'yyyy-MM-dd') WHEN '3' THEN :datefrom ELSE '1900-01-01' END AS dfrom,
  CASE COALESCE(NULLIF(:dateoption, ''), '0') WHEN '3' THEN :dateto WHEN '0' THEN '2100-12-31' ELSE FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd') END AS dto;
Table: SELECT x.Image_Date, x.Image_ID, x.Image_Ext, x.Image_Option, x.Tooth_No, x.Thumbnail_Path, x.Medical_Path, x.Thumbnail_Name,
  x.Medical_Name, (SELECT CAST(COUNT(*) AS VARCHAR) FROM xrays y WHERE y.PatientID = :patientid
    AND (:kinds = '' OR POSITION(CONCAT('''', y.DeviceType, ''''), :kinds) > 0)
    AND SUBSTRING(y.Image_Date, 1, 10) BETWEEN :dfrom AND :dto) AS TotalCount
  FROM xrays x WHERE x.PatientID = :patientid AND (:kinds = '' OR POSITION(CONCAT('''', x.DeviceType, ''''), :kinds) > 0)
  AND SUBSTRING(x.Image_Date, 1, 10) BETWEEN :dfrom AND :dto
  ORDER BY x.Image_Date DESC OFFSET CAST(COALESCE(NULLIF(:startindex, ''), '0') AS INT) ROWS
  FETCH NEXT CAST(COALESCE(NULLIF(:rowcount, ''), '1000') AS INT) ROWS ONLY;

-- 촬영 이미지 (CameraControl): a camera photo joins the patient's image list; files under Medical/ and Thumbnail/ by its date
== ImageViewer A2
Do: INSERT INTO xrays VALUES (:patientid, :imagedate, :imagefilename, :imageext, '', '',
  CONCAT('Thumbnail/', REPLACE(SUBSTRING(:imagedate, 1, 10), '-', '/')), CONCAT('Medical/', REPLACE(SUBSTRING(:imagedate, 1, 10), '-', '/')),
  CONCAT(:imagefilename, '_8.', :imageext), CONCAT(:imagefilename, '.', :imageext), :devicetype);

== ImageViewer A20
Files: SELECT CONCAT('Medical/', REPLACE(SUBSTRING(:imagedate, 1, 10), '-', '/'), '/', :imagefilename, '.', :imageext), :predata
  UNION ALL SELECT CONCAT('Thumbnail/', REPLACE(SUBSTRING(:imagedate, 1, 10), '-', '/'), '/', :imagefilename, '_8.', :imageext), :viewerdata;
Use: ImageViewer A2;

== RxConsentForm Q1
Table: SELECT Code, CodeName FROM consent_kinds ORDER BY Code;

== RxConsentForm Q1 binary
Binary: SELECT FormFile FROM consent_kinds ORDER BY Code LIMIT 1;

== RxConsentForm Q2
Table1: SELECT ClinicName FROM clinic;
Table2: SELECT Ssn, Addr1, Addr2, CelNo AS CellPhone, Email, Name FROM patients WHERE ID = :patientid;
Table3: SELECT Purpose FROM patients WHERE ID = :patientid;

== RxConsentForm Q4
Table!: SELECT c.KindCode, c.ConSentDate, CAST(c.Seq AS VARCHAR) AS Seq, k.CodeName, c.FileName FROM privacy_consents c
  LEFT JOIN consent_kinds k ON k.Code = c.KindCode WHERE c.PatientID = :patientid ORDER BY c.Seq DESC;

== RxConsentForm A1
Let!환자 정보가 없습니다.: SELECT ID FROM patients WHERE ID = :patientid;
Do: INSERT INTO privacy_consents (PatientID, KindCode, ConSentDate, FileName, UserID)
  VALUES (:patientid, COALESCE(NULLIF(:kind, ''), '001'), FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), :imageftpname, :userid);
Message: SELECT '저장되었습니다.';

== RxConsentForm A10
Files: SELECT DATED_PATH('Scan', :imageftpname), :predata;
Use: RxConsentForm A1;

-- signed forms are chart lines of kind 8700 (written by TxChartViewInsertPic with the template key)
== RxConsentFormList Q1
Table: SELECT c.MDate AS SignedDate, c.MasterKey, c.ImageKey, COALESCE(t.PictureName, c.MedicalName) AS ImageName,
  c.ImageFtpName AS ImageFileName, c.AnnotationFtpName AS AsmFileName, c.OriginalFtpName AS OriFileName, c.OrdNo AS Seq, c.DoctorID,
  d.Name AS DoctorName, CASE WHEN COALESCE(c.AnnotationFtpName, '') = '' THEN 'S' ELSE 'C' END AS Gubun, c.MobileYN AS InputDevice,
  CONCAT(c.Width, ',', c.Height) AS C90, c.BackgroundImageName AS C93
  FROM charts c LEFT JOIN consent_templates t ON t.KeyID = c.ImageKey LEFT JOIN doctors d ON d.DoctorID = c.DoctorID
  WHERE c.PatientID = :patientid AND c.KindNo = '8700' AND c.Deleted = 'N' ORDER BY c.MDate DESC, c.MasterKey DESC;

== RxConsentFormList Q2
Table: SELECT KeyID, PictureName FROM consent_templates ORDER BY Seq;
Table1: SELECT C34, KeyID, C85, C51, C52, C71, C72, C74, C41 FROM consent_fields ORDER BY KeyID, C34;

== RxConsentFormList Q3
Message!동의서 양식이 없습니다.: SELECT ImageName FROM consent_templates WHERE KeyID = :imagekey;

== RxConsentFormList QS binary
Binary: SELECT ImageFile FROM consent_fields WHERE C34 = :imagekey;

== RxConsentFormList D2
Do: UPDATE charts SET Deleted = 'Y' WHERE MasterKey = :masterkey AND KindNo = '8700';

-- ===================== orthodontics =====================

== TxOrthoControl QO
Table: SELECT C41, C54, Kind FROM ortho_tabs ORDER BY Seq;

== TxOrthoControl Q5
Table: SELECT C39, C54 FROM ortho_groups WHERE Kind = :kind ORDER BY Seq;

== TxOrthoControl Q6
Table: SELECT Chk, OrthoKey, OrthoName, UpperKey FROM ortho_items WHERE UpperKey = :levelkey ORDER BY Seq;

== TxOrthoControl Q1
Table: SELECT Chk, TxCode, TxName FROM ortho_todos WHERE Kind = :kind AND (DoctorID = :doctorid OR COALESCE(:doctorid, '') = '') ORDER BY TxCode;

== TxOrthoControl A2
Do: INSERT INTO ortho_todos VALUES (:kind, :doctorid, CONCAT('OT', NEXT VALUE FOR keys), :orthoTxName, '0');
Message: SELECT '저장되었습니다.';

== TxOrthoControl U2
Do: UPDATE ortho_todos SET TxName = :orthoTxName WHERE TxCode = :orthoTxCode;
Message: SELECT '저장되었습니다.';

== TxOrthoControl D1
Do: DELETE FROM ortho_todos WHERE TxCode = :orthoTxCode;
Message: SELECT '삭제되었습니다.';

== TxOrthoControl A1
Use: _ NewLine;
Do: UPDATE charts SET EtcMemos = Memo WHERE MasterKey = :newkey;
Table: SELECT * FROM chartrow WHERE MasterKey = :newkey;

== TxOrthoControl A10
Use: _ Inline;
Use: TxOrthoControl A1;

== TxOrthoControl U5
Use: _ EditLine;
Do: UPDATE charts SET EtcMemos = Memo WHERE MasterKey = :masterkey;
Table: SELECT * FROM chartrow WHERE MasterKey = :masterkey;

== TxOrthoControl U10
Use: _ Inline;
Use: TxOrthoControl U5;

-- ===================== treatment plans (TxTreatPlan) =====================

-- the whole plan :masterkey (PLANQ2): master, tabs, rows
== _ PlanQ2
Table: SELECT * FROM plan_master_view WHERE C45 = :masterkey;
Table1: SELECT DetailKey, Title FROM plan_tabs WHERE C45 = :masterkey ORDER BY Seq;
Table2: SELECT * FROM plan_row_view WHERE MasterKey = :masterkey ORDER BY DetailKey, CAST(Seq AS DECIMAL), CAST(DetailSeq AS INT);

== TxTreatPlan Q
Table: SELECT m.C45, COALESCE(s.CodeName, '계획') AS C70, FORMATDATETIME(PARSEDATETIME(m.C61, 'yyyyMMdd'), 'yyyy-MM-dd') AS Title
  FROM plan_masters m LEFT JOIN etc_codes s ON s.Code = m.C70 WHERE m.PatientID = :patientid ORDER BY m.C61 DESC, m.C45 DESC;

== TxTreatPlan Q1 bare
Table: SELECT KeyID, ParentID, MedicalName, TxRealCode, Price FROM plan_tree ORDER BY Seq;

== TxTreatPlan Q2
Use: _ PlanQ2;

== TxTreatPlan Q7 binary
Binary: SELECT COALESCE(NULLIF(ImageFile, ''), DATED_PATH('Scan', C87)) FROM plan_rows
  WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;

== TxTreatPlan Q9
Table: SELECT C21, C52, C70, C70Name, C71, C71Name, C72, C72Name, C73, C73Name FROM plan_master_view WHERE C45 = :masterkey;

== TxTreatPlan QD
Table: SELECT DoctorID AS Code, Name AS CodeName FROM doctors ORDER BY Seq;

== TxTreatPlan QE
Table: SELECT Code, CodeName FROM etc_codes WHERE CodeKind = :codekind ORDER BY Seq;

-- a new plan (its first tab comes with its first item, the screen's tab "-1"), with its line on the chart (0810)
== TxTreatPlan A1
Let: SELECT CONCAT('PM', NEXT VALUE FOR keys) AS plankey;
Do: INSERT INTO plan_masters (C45, PatientID, C61, DoctorID, UserID, C70, C71, C72, C73, C21, C52, C77, C12, C84, C53, C50, C56)
  VALUES (:plankey, :patientid, COALESCE(NULLIF(REPLACE(:plandate, '-', ''), ''), FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd')), :doctorid, :userid,
  'B0101', '', '', '', '', '', '', '0', '0', '0', '0', '');
Do: INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, MedicalName, Memo, DoctorID, UserID, Price, OrdNo, MobileYN)
  SELECT C45, PatientID, FORMATDATETIME(PARSEDATETIME(C61, 'yyyyMMdd'), 'yyyy-MM-dd'), '0810', '0810', '치료계획', '치료계획', DoctorID, UserID, '0',
  (SELECT CAST(COUNT(*) + 1 AS VARCHAR) FROM charts c WHERE c.PatientID = :patientid), 'C' FROM plan_masters WHERE C45 = :plankey;
Table: SELECT C45, C61 FROM plan_masters WHERE C45 = :plankey;

== TxTreatPlan CU
Do: UPDATE plan_masters SET C70 = COALESCE(:status, C70), C21 = COALESCE(:enddate, C21), C71 = COALESCE(:treatplaner, C71),
  C72 = COALESCE(:temp1, C72), C73 = COALESCE(:temp2, C73), C52 = COALESCE(:planmemo, C52), UserID = :userid,
  DoctorID = COALESCE(NULLIF(:doctorid, ''), DoctorID) WHERE C45 = :masterkey;

== TxTreatPlan A7
-- a picture's plan info (PicTreatPlanDetailInfoControl) is kept under the picture's chart key
Do: INSERT INTO plan_masters (C45, PatientID, C61, DoctorID, UserID, C70, C71, C72, C73, C21, C52, C77, C12, C84, C53, C50, C56)
  SELECT :masterkey, :patientid, REPLACE(:plandate, '-', ''), :doctorid, :userid, '', '', '', '', '', '', '', '0', '0', '0', '0', ''
  WHERE NOT EXISTS (SELECT 1 FROM plan_masters WHERE C45 = :masterkey);
Do: UPDATE plan_masters SET C70 = COALESCE(:status, C70), C21 = COALESCE(:enddate, C21), C71 = COALESCE(:treatplaner, C71),
  C72 = COALESCE(:temp1, C72), C73 = COALESCE(:temp2, C73), C52 = COALESCE(:planmemo, C52), UserID = :userid,
  C61 = COALESCE(NULLIF(REPLACE(:plandate, '-', ''), ''), C61) WHERE C45 = :masterkey;
Message: SELECT '저장되었습니다.';
Table: SELECT C71Name, C70Name, C72Name, C73Name FROM plan_master_view WHERE C45 = :masterkey;

== TxTreatPlan CT
Do: UPDATE plan_tabs SET Title = :title WHERE C45 = :masterkey AND DetailKey = :detailkey;

-- copy of tab :detailkey as a new tab named :title
== TxTreatPlan C
Let: SELECT CONCAT('PD', NEXT VALUE FOR keys) AS tabkey;
Do: INSERT INTO plan_tabs SELECT :masterkey, :tabkey, :title, (SELECT COALESCE(MAX(Seq), 0) + 1 FROM plan_tabs WHERE C45 = :masterkey);
Do: INSERT INTO plan_rows SELECT C45, :tabkey, DetailSeq, Kind, MedicalNo, MedicalName, Memo, SubMemo, Price, Seq, ToothNum, Status,
  ImportantYN, C85, C87, C88, C89, C90, C68, ImageFile FROM plan_rows WHERE C45 = :masterkey AND DetailKey = :detailkey;
Use: _ PlanQ2;

== TxTreatPlan US
Do: UPDATE plan_rows SET Status = :status WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;
Use: _ PlanQ2;

== TxTreatPlan UI
Do: UPDATE plan_rows SET ImportantYN = CASE WHEN ImportantYN = 'Y' THEN 'N' ELSE 'Y' END
  WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;
Use: _ PlanQ2;

== TxTreatPlan A6
Do: UPDATE plan_masters SET C77 = :detailkey, C12 = COALESCE(NULLIF(:totalsum, ''), '0'), C84 = COALESCE(NULLIF(:preprice, ''), '0'),
  C50 = COALESCE(NULLIF(:payprice, ''), '0'), C53 = COALESCE(NULLIF(:paycount, ''), '0'), C21 = COALESCE(:enddate, C21),
  UserID = :userid WHERE C45 = :masterkey;
Do: UPDATE plan_tabs SET Title = COALESCE(NULLIF(:title, ''), Title) WHERE C45 = :masterkey AND DetailKey = :detailkey;
Table: SELECT Title FROM plan_tabs WHERE C45 = :masterkey AND DetailKey = :detailkey;

== TxTreatPlan D6
Do: UPDATE plan_masters SET C77 = '', C12 = '0', C84 = '0', C53 = '0', C50 = '0', UserID = :userid WHERE C45 = :masterkey;

== TxTreatPlan D
Do: UPDATE charts SET Deleted = 'Y' WHERE MasterKey = :masterkey AND KindNo = '0810';
Do: DELETE FROM plan_rows WHERE C45 = :masterkey;
Do: DELETE FROM plan_tabs WHERE C45 = :masterkey;
Do: DELETE FROM plan_masters WHERE C45 = :masterkey;

== TxTreatPlan D1
Do: DELETE FROM plan_rows WHERE C45 = :masterkey AND DetailKey = :detailkey;
Do: DELETE FROM plan_tabs WHERE C45 = :masterkey AND DetailKey = :detailkey;
Use: _ PlanQ2;

== TxTreatPlan D2
Do: DELETE FROM plan_rows WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;
Use: _ PlanQ2;

-- a new row of tab :detailkey (A2 memo, A4 from the plan tree; an unsaved tab "-1" is made here); Column1 is
-- the tab's key, which the screens keep for their next rows
== TxTreatPlan A2
Let: SELECT CASE WHEN COALESCE(:detailkey, '') IN ('', '-1') THEN CONCAT('PD', NEXT VALUE FOR keys) ELSE :detailkey END AS plantab;
Do: INSERT INTO plan_tabs SELECT :masterkey, :plantab, '', (SELECT COALESCE(MAX(Seq), 0) + 1 FROM plan_tabs WHERE C45 = :masterkey)
  WHERE NOT EXISTS (SELECT 1 FROM plan_tabs WHERE C45 = :masterkey AND DetailKey = :plantab);
Let: SELECT (SELECT CAST(COALESCE(MAX(CAST(DetailSeq AS INT)), 0) + 1 AS VARCHAR) FROM plan_rows WHERE C45 = :masterkey AND DetailKey = :plantab) AS rowseq;
Do: INSERT INTO plan_rows (C45, DetailKey, DetailSeq, Kind, MedicalNo, MedicalName, Memo, SubMemo, Price, Seq, ToothNum, Status)
  VALUES (:masterkey, :plantab, :rowseq, CASE WHEN COALESCE(:medicalno, '') = '' THEN 'Memo' ELSE 'Tooth' END, COALESCE(:medicalno, ''),
  COALESCE(:medicalname, :memo, ''), COALESCE(:memo, ''), COALESCE(:submemno, ''), COALESCE(NULLIF(REPLACE(:price, ',', ''), ''), '0'),
  COALESCE(NULLIF(:seq, ''), :rowseq), COALESCE(:toothnum, ''), COALESCE(:status, ''));
Table: SELECT :plantab AS Column1;

== TxTreatPlan A4
Use: TxTreatPlan A2;

== TxTreatPlan U2
Do: UPDATE plan_rows SET Memo = COALESCE(:memo, Memo),
  MedicalName = CASE WHEN Kind IN ('Memo', 'Tooth') THEN COALESCE(NULLIF(:memo, ''), MedicalName) ELSE MedicalName END,
  SubMemo = COALESCE(:submemno, SubMemo), Price = COALESCE(NULLIF(REPLACE(:price, ',', ''), ''), Price), Seq = COALESCE(NULLIF(:seq, ''), Seq),
  ToothNum = COALESCE(:toothnum, ToothNum), Status = COALESCE(:status, Status)
  WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;
Table: SELECT :detailkey AS Column1;

== TxTreatPlan U4
Do: UPDATE plan_rows SET MedicalNo = COALESCE(:medicalno, MedicalNo) WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;
Use: TxTreatPlan U2;

== TxTreatPlan U5
Use: TxTreatPlan U2;

-- toothnum "11/S,12/S": the teeth are confirmed as planned
== TxTreatPlan TU
Do: UPDATE plan_rows SET ToothNum = :toothnum WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;
Message: SELECT '저장되었습니다.';

-- toothnum "11,12": the teeth of the row are changed (kept with status H)
== TxTreatPlan TC
Do: UPDATE plan_rows SET ToothNum = REGEXP_REPLACE(CONCAT(:toothnum, ','), '([0-9]+),', '$1/H,') WHERE C45 = :masterkey AND DetailKey = :detailkey
  AND DetailSeq = :detailseq;
Do: UPDATE plan_rows SET ToothNum = REGEXP_REPLACE(ToothNum, ',$', '') WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;
Message: SELECT '저장되었습니다.';
Table: SELECT ToothNum AS Column2 FROM plan_rows WHERE C45 = :masterkey AND DetailKey = :detailkey AND DetailSeq = :detailseq;

-- sign pages of a plan: each 서명 gets its page in a folder of its own, Temp/Plan<plan>-<n>/<plan date>_<plan>_1.jpg:
-- the plan's signed page (SignFile) when it has one, else a blank page (standing in for the server's rendering of the plan)
== TxTreatPlan S
Let: SELECT CONCAT('Plan', C45, '-', NEXT VALUE FOR keys) AS signfolder, CONCAT(C61, '_', C45, '_1.jpg') AS signname,
  SignFile AS kept FROM plan_masters WHERE C45 = :masterkey;
Files: SELECT CONCAT('Temp/', :signfolder, '/', :signname), BLANK_PAGE() FROM plan_masters WHERE C45 = :masterkey;
Files: SELECT CONCAT('Temp/', :signfolder, '/', :signname), CONCAT('Temp/', :kept) FROM plan_masters
  WHERE C45 = :masterkey AND COALESCE(:kept, '') <> '';
Table: SELECT CONCAT(:signfolder, '/', :signname) AS FilePath, :signfolder AS FolderPath FROM plan_masters WHERE C45 = :masterkey;

-- the page the app uploaded (by FTP to Scan/yyyy/MM/dd/<name>, or by SP to Temp/<signfile>) is the plan's signed page
== TxTreatPlan SU
Files: SELECT CONCAT('Temp/', :signfile), DATED_PATH('Scan', REGEXP_REPLACE(:signfile, '^.*/', ''));
Do: UPDATE plan_masters SET SignFile = :signfile, SignFolder = :folderpath, UserID = :userid WHERE C45 = :masterkey;

-- a cancelled 서명 leaves the plan's signature alone (the stand-in keeps the pages of that view's folder)
== TxTreatPlan SD

== TxTreatPlan SP
Files: SELECT CONCAT('Temp/', :folderpath, '/', :signfile), :predata;

-- ===================== insurance claim (InxTreeControl, InxItemsSearch) =====================
-- a claim day is (id = patient, treatdate); its items are numbered (Num 1-7); MUSER is the user

-- the day's money (TOTALS), as Table2
== _ InxTotals
Table2: SELECT CAST(CAST(Ins + NonIns AS BIGINT) AS VARCHAR) AS TotalPrice, CAST(CAST(Ins AS BIGINT) AS VARCHAR) AS InsuranceAmount,
  CAST(CAST(NonIns AS BIGINT) AS VARCHAR) AS NonInsuranceAmount, CAST(CAST(ROUND(Ins * 0.3, -2) + NonIns AS BIGINT) AS VARCHAR) AS SelfFee,
  CAST(CAST(Ins - ROUND(Ins * 0.3, -2) AS BIGINT) AS VARCHAR) AS TreatFee, '0' AS GaSan FROM inx_totals WHERE PatientID = :id AND TreatDate = :treatdate;

-- the claim day (made when the first item comes); :dayid
== _ InxDay
Let: SELECT COALESCE((SELECT InxDayId FROM inx_days WHERE PatientID = :id AND TreatDate = :treatdate), CONCAT('ID', NEXT VALUE FOR keys)) AS dayid;
Do: INSERT INTO inx_days SELECT :dayid, :id, :treatdate, COALESCE(NULLIF(:TreatDoctorId, ''), :TxSelectedDoctor), COALESCE(NULLIF(:UnionType, ''), '1'),
  COALESCE(NULLIF(:TreatDiv, ''), '2'), COALESCE(NULLIF(:DutyInjuryDiv, ''), '0'), COALESCE(:TreatTime, FORMATDATETIME(CURRENT_TIMESTAMP, 'HH:mm')),
  'N', COALESCE(NULLIF(:DentInsFlag, ''), 'N'), '', FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss')
  WHERE NOT EXISTS (SELECT 1 FROM inx_days WHERE InxDayId = :dayid);

-- no prompt: Table1 (Gubun, Msg) stays empty (a resin filling asks instead, _ InxResin)
== _ InxNoPrompt
Table1: SELECT '' AS Gubun, '' AS Msg WHERE FALSE;

-- a resin filling (U0239 one surface, U0240 two, U0241 three or more) waits for its cavity and surface: while :resin (its
-- code, else '') is set, Table1 asks (Gubun = the code: JX999forResin) and nothing is stored; the app sends again with
-- ResinMsg Y and ResinJX999 cavity/surface, kept as the item's particular JX999
== _ InxResin
Do: MERGE INTO inx_particulars (InxDayId, Num, ItemsCode, PCode, PNote) KEY (InxDayId, Num, ItemsCode, PCode)
  SELECT :dayid, :Num, Code, 'JX999', COALESCE(:ResinJX999, '') FROM inx_items WHERE (Code = :ItemsCode OR GroupId = :groupid)
  AND Code IN ('U0239', 'U0240', 'U0241') AND :ResinMsg = 'Y';
Table1: SELECT Code AS Gubun, CONCAT(Name, ': 와동과 면을 선택하세요.') AS Msg FROM inx_items WHERE Code = :resin;

== InxTreeControl E bare
Table: SELECT Code, CodeName, Desc1 FROM inx_codes WHERE Kind = 'TreatDiv' ORDER BY Seq;
Table1: SELECT Code, CodeName FROM inx_codes WHERE Kind = 'UnionType' ORDER BY Seq;
Table2: SELECT Code, CodeName FROM inx_codes WHERE Kind = 'DutyInjury' ORDER BY Seq;
-- the app lists a doctor when EnterDate <= treat date <= RetireDate: one still working (no RetireDate) answers the last day
Table3: SELECT DoctorID AS Code, Name AS CodeName, EnterDate, COALESCE(NULLIF(RetireDate, ''), '99991231') AS RetireDate FROM doctors ORDER BY Seq;
Table4: SELECT Code, CodeName FROM inx_codes WHERE Kind = 'DiseaseKind' ORDER BY Seq;

== InxTreeControl L bare
Table: SELECT GroupId, UpperGroupId, GroupName, GroupDiv FROM inx_groups WHERE UpperGroupId = COALESCE(NULLIF(:groupid, ''), '0') ORDER BY Seq;

-- the tab's own row (the tree's one root, under '0') and every group and bundle below it
== InxTreeControl M3 bare
Table: WITH RECURSIVE t (GroupId, UpperGroupId, GroupName, GroupDiv, Seq, Lvl) AS (SELECT GroupId, UpperGroupId, GroupName, GroupDiv, Seq, 0
  FROM inx_groups WHERE GroupId = :groupid AND UpperGroupId = '0' UNION ALL SELECT g.GroupId, g.UpperGroupId, g.GroupName, g.GroupDiv, g.Seq, t.Lvl + 1
  FROM inx_groups g JOIN t ON g.UpperGroupId = t.GroupId) SELECT GroupId, UpperGroupId, GroupName, GroupDiv FROM t ORDER BY Lvl, Seq;

-- a day is answered in Table only while it has items: one holding only a prescription (or nothing) loads as a new day
== InxTreeControl Q
Table: SELECT CAST(CAST(t.Ins + t.NonIns AS BIGINT) AS VARCHAR) AS TotaltreatFee, CAST(CAST(t.Ins - ROUND(t.Ins * 0.3, -2) AS BIGINT) AS VARCHAR) AS UnionFee,
  CAST(CAST(t.NonIns AS BIGINT) AS VARCHAR) AS NonInsuranceAmount, CAST(CAST(ROUND(t.Ins * 0.3, -2) + t.NonIns AS BIGINT) AS VARCHAR) AS SelfFee,
  CAST(CAST(t.Ins - ROUND(t.Ins * 0.3, -2) AS BIGINT) AS VARCHAR) AS TreatFee, d.InxDayId, d.DentInsYN, d.MT019, d.TreatDiv, d.UnionType,
  d.DutyInjuryDiv, d.NightTreatTime, d.UpdDate FROM inx_days d JOIN inx_totals t ON t.InxDayId = d.InxDayId WHERE d.PatientID = :id AND d.TreatDate = :treatdate
  AND EXISTS (SELECT 1 FROM inx_treats i WHERE i.InxDayId = d.InxDayId);
Table1: SELECT i.InxTreatId, i.ToothNumber, i.DCode, i.DiseaseKind, i.DoctorID, '' AS TreatDept, '' AS ClassDiv, '' AS Note, i.TreatNote,
  '' AS InjectPrescript, i.ItemsCode, i.ItemsName, i.Count, i.InsuranceDiv, i.Price, CAST(i.ListIndex AS VARCHAR) AS ListIndex, i.Days,
  '' AS OneTwoDiv, '' AS CodeDiv, '' AS MediPayDiv, '' AS OneTimeMediDose, '' AS GroupID, i.Num, 'N' AS AUD, i.Price AS UnitPrice, '' AS Clause,
  '' AS Item, i.ItemsCode AS PCode, CAST(ROW_NUMBER() OVER (ORDER BY i.Num, i.ListIndex) AS VARCHAR) AS "RowNum", 'Y' AS CalcFlag,
  CAST(CAST(CAST(i.Price AS DECIMAL) * CAST(i.Count AS DECIMAL(18, 2)) AS BIGINT) AS VARCHAR) AS Price2, '0' AS BasePoint, '0' AS HandiAdd,
  'N' AS NonImpFlag, i.TreatName FROM inx_treats i JOIN inx_days d ON d.InxDayId = i.InxDayId
  WHERE d.PatientID = :id AND d.TreatDate = :treatdate ORDER BY i.Num, i.ListIndex;
-- a number's disease codes, and the code of each item (the app looks up the first item's code here, even "")
Table2: SELECT s.InxTreatId, s.DCode, s.DiseaseKind, s.Num, CAST(s.Seq AS VARCHAR) AS Seq, 'N' AS AUD, COALESCE(c.Name, '') AS CodeName,
  '' AS IncompleteCode FROM (SELECT InxTreatId, InxDayId, DCode, DiseaseKind, Num, Seq FROM inx_diseases UNION SELECT MIN(i.InxTreatId), i.InxDayId,
  i.DCode, MIN(i.DiseaseKind), i.Num, 1 FROM inx_treats i WHERE NOT EXISTS (SELECT 1 FROM inx_diseases x WHERE x.InxDayId = i.InxDayId
  AND x.Num = i.Num AND x.DCode = i.DCode) GROUP BY i.InxDayId, i.Num, i.DCode) s JOIN inx_days d ON d.InxDayId = s.InxDayId
  LEFT JOIN inx_items c ON c.Code = s.DCode WHERE d.PatientID = :id AND d.TreatDate = :treatdate ORDER BY s.Num, s.Seq;
Table3: SELECT '' AS Empty WHERE FALSE;
Table4: SELECT i.InxTreatId, p.ItemsCode, p.PCode, p.PNote, CAST(i.ListIndex AS VARCHAR) AS ListIndex, p.Num, 'N' AS AUD FROM inx_particulars p
  JOIN inx_treats i ON i.InxDayId = p.InxDayId AND i.Num = p.Num AND i.ItemsCode = p.ItemsCode JOIN inx_days d ON d.InxDayId = p.InxDayId
  WHERE d.PatientID = :id AND d.TreatDate = :treatdate;
-- the day's prescribed drugs, non-insured (pay division 4) and insured: the 처방전 button is red when there is one
Table5: SELECT CAST(COUNT(CASE WHEN MediPayDiv = '4' THEN 1 END) AS VARCHAR) AS NonIns, CAST(COUNT(CASE WHEN MediPayDiv <> '4' THEN 1 END) AS VARCHAR) AS Ins
  FROM prescriptions WHERE PatientID = :id AND TreatDate = :treatdate;

== InxTreeControl P bare
Table: SELECT CASE WHEN EXISTS (SELECT 1 FROM inx_days WHERE PatientID = :id AND TreatDate < :treatdate) THEN '2' ELSE '1' END AS Column1,
  '' AS Column2, COALESCE((SELECT MAX(VisitTime) FROM visits WHERE PatientID = :id AND VisitDate = :treatdate), FORMATDATETIME(CURRENT_TIMESTAMP, 'HH:mm')) AS Column3;
Table1: SELECT UnionTypeCd AS UnionType, '' AS DisRegPerson3, '' AS Status FROM patients WHERE ID = :id;

== InxTreeControl H
Table: SELECT FORMATDATETIME(PARSEDATETIME(d.TreatDate, 'yyyyMMdd'), 'yyyy-MM-dd') AS TreatDate, CAST(CAST(t.Ins + t.NonIns AS BIGINT) AS VARCHAR) AS TotaltreatFee,
  CAST(CAST(ROUND(t.Ins * 0.3, -2) + t.NonIns AS BIGINT) AS VARCHAR) AS SelfFee, '0' AS ReceiptPrice,
  CASE WHEN EXISTS (SELECT 1 FROM prescriptions p WHERE p.InxDayId = d.InxDayId) THEN 'Y' ELSE 'N' END AS Pres, i.Num, d.TreatDiv,
  i.ToothNumber, i.TreatName, i.DCode, i.TreatNote FROM inx_days d JOIN inx_totals t ON t.InxDayId = d.InxDayId
  JOIN inx_treats i ON i.InxDayId = d.InxDayId WHERE d.PatientID = :id AND d.TreatDate <> COALESCE(:treatdate, '') ORDER BY d.TreatDate DESC, i.Num;

-- a bundle (groupid) entered as number :Num; a new number's disease is 주상병 only as the day's first (as the app shows it)
== InxTreeControl I
Use: _ InxDay;
Let: SELECT COALESCE((SELECT MIN(DiseaseKind) FROM inx_treats WHERE InxDayId = :dayid AND Num = :Num),
  CASE WHEN EXISTS (SELECT 1 FROM inx_treats WHERE InxDayId = :dayid) THEN '2' ELSE '1' END) AS dflag, COALESCE((SELECT MIN(Code)
  FROM inx_items WHERE GroupId = :groupid AND Code IN ('U0239', 'U0240', 'U0241') AND COALESCE(:ResinMsg, '') <> 'Y'), '') AS resin;
Do: INSERT INTO inx_treats SELECT CONCAT('IT', NEXT VALUE FOR keys), :dayid, :Num, :toothData, :NumDCode, :dflag,
  COALESCE(NULLIF(:TreatDoctorId, ''), :TxSelectedDoctor), i.Code, i.Name, '1', i.InsuranceDiv, i.Price, '1', :TreatNote, g.GroupName,
  (SELECT COALESCE(MAX(ListIndex), 0) FROM inx_treats WHERE InxDayId = :dayid) + ROWNUM()
  FROM inx_items i JOIN inx_groups g ON g.GroupId = i.GroupId WHERE i.GroupId = :groupid AND :resin = '';
Do: INSERT INTO inx_diseases SELECT '', :dayid, :Num, :NumDCode, :dflag, 1 WHERE COALESCE(:NumDCode, '') <> '' AND :resin = ''
  AND NOT EXISTS (SELECT 1 FROM inx_diseases WHERE InxDayId = :dayid AND Num = :Num AND DCode = :NumDCode);
Use: _ InxResin;
Table2: SELECT 'Y' AS Saved WHERE :resin = '';

-- one item (ItemsCode) added to number :Num
== InxTreeControl A
Use: _ InxDay;
Let: SELECT COALESCE(MIN(Code), '') AS resin FROM inx_items WHERE Code = :ItemsCode AND Code IN ('U0239', 'U0240', 'U0241')
  AND COALESCE(:ResinMsg, '') <> 'Y';
Do: INSERT INTO inx_treats SELECT CONCAT('IT', NEXT VALUE FOR keys), :dayid, :Num, :toothData, :NumDCode, COALESCE(NULLIF(:DFlag, ''), '1'),
  COALESCE(NULLIF(:TreatDoctorId, ''), :TxSelectedDoctor), Code, Name, '1', COALESCE(NULLIF(:InsuraceDiv, ''), InsuranceDiv), Price, '1', :TreatNote,
  Name, (SELECT COALESCE(MAX(ListIndex), 0) + 1 FROM inx_treats WHERE InxDayId = :dayid) FROM inx_items WHERE Code = :ItemsCode AND :resin = '';
Use: _ InxResin;
Table2: SELECT 'Y' AS Saved WHERE :resin = '';

-- Count is the step the row's +/- made (e.g. 0.5 or -0.5), added to the stored count
== InxTreeControl U
Do: UPDATE inx_treats SET Count = CAST(CAST(Count AS DOUBLE) + CAST(:Count AS DOUBLE) AS VARCHAR) WHERE ItemsCode = :ItemsCode AND Num = :Num
  AND InxDayId = (SELECT InxDayId FROM inx_days WHERE PatientID = :id AND TreatDate = :treatdate);
Use: _ InxNoPrompt;
Use: _ InxTotals;
Table3: SELECT i.Price FROM inx_treats i JOIN inx_days d ON d.InxDayId = i.InxDayId WHERE d.PatientID = :id AND d.TreatDate = :treatdate
  AND i.ItemsCode = :ItemsCode AND i.Num = :Num;

== InxTreeControl UP
Do: UPDATE inx_treats SET Price = :Price, ToothNumber = COALESCE(:toothData, ToothNumber) WHERE ItemsCode = :ItemsCode AND Num = :Num
  AND InxDayId = (SELECT InxDayId FROM inx_days WHERE PatientID = :id AND TreatDate = :treatdate);
Use: _ InxNoPrompt;
Use: _ InxTotals;
Table3: SELECT i.Price FROM inx_treats i JOIN inx_days d ON d.InxDayId = i.InxDayId WHERE d.PatientID = :id AND d.TreatDate = :treatdate
  AND i.ItemsCode = :ItemsCode AND i.Num = :Num;

== InxTreeControl D
Let: SELECT InxDayId AS dayid FROM inx_days WHERE PatientID = :id AND TreatDate = :treatdate;
Do: DELETE FROM inx_treats WHERE InxDayId = :dayid;
Do: DELETE FROM inx_diseases WHERE InxDayId = :dayid;
Do: DELETE FROM prescriptions WHERE InxDayId = :dayid;
Do: DELETE FROM inx_days WHERE InxDayId = :dayid;
Use: _ InxNoPrompt;
Table2: SELECT 'Y' AS Saved;

-- replies of ND and DD: Result, Table1, Table2 only (the app counts the keys)
== InxTreeControl ND
Let: SELECT InxDayId AS dayid FROM inx_days WHERE PatientID = :id AND TreatDate = :treatdate;
Do: DELETE FROM inx_treats WHERE InxDayId = :dayid AND Num = :Num;
Do: DELETE FROM inx_diseases WHERE InxDayId = :dayid AND Num = :Num;
Use: _ InxNoPrompt;
Use: _ InxTotals;

== InxTreeControl DD
Do: DELETE FROM inx_treats WHERE InxTreatId = :InxTreatId;
Use: _ InxNoPrompt;
Use: _ InxTotals;

-- the day's doctor (UD), union type (UT), treat division and night time (TD), duty/injury (DI)
== _ InxDayInfo
Do: UPDATE inx_days SET TreatDoctorId = COALESCE(NULLIF(:TreatDoctorId, ''), TreatDoctorId), UnionType = COALESCE(NULLIF(:UnionType, ''), UnionType),
  TreatDiv = COALESCE(NULLIF(:TreatDiv, ''), TreatDiv), TreatTime = COALESCE(NULLIF(:TreatTime, ''), TreatTime),
  DutyInjuryDiv = COALESCE(NULLIF(:DutyInjuryDiv, ''), DutyInjuryDiv), DentInsYN = COALESCE(NULLIF(:DentInsFlag, ''), DentInsYN),
  UpdDate = FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss') WHERE PatientID = :id AND TreatDate = :treatdate;
Use: _ InxNoPrompt;

== InxTreeControl UD
Use: _ InxDayInfo;
Do: UPDATE inx_treats SET DoctorID = :TreatDoctorId WHERE InxDayId = (SELECT InxDayId FROM inx_days WHERE PatientID = :id AND TreatDate = :treatdate);
Use: _ InxTotals;

== InxTreeControl UT
Use: _ InxDayInfo;
Use: _ InxTotals;

== InxTreeControl TD
Use: _ InxDayInfo;
Table2: SELECT 'Y' AS Saved;

== InxTreeControl DI
Use: _ InxDayInfo;
Use: _ InxTotals;

-- a number's note (TN, "Clear" clears), disease code (DC), main/sub disease (DF), doctor (TC), teeth (CT)
== _ InxNum
Let: SELECT InxDayId AS dayid FROM inx_days WHERE PatientID = :id AND TreatDate = :treatdate;
Do: UPDATE inx_treats SET TreatNote = CASE WHEN :tag <> 'TN' THEN TreatNote WHEN :TreatNote = 'Clear' THEN '' ELSE :TreatNote END,
  DCode = CASE WHEN :tag IN ('DC', 'DF') THEN :NumDCode ELSE DCode END, DiseaseKind = CASE WHEN :tag = 'DF' THEN :DFlag ELSE DiseaseKind END,
  DoctorID = CASE WHEN :tag = 'TC' THEN :TreatDoctorId ELSE DoctorID END, ToothNumber = CASE WHEN :tag = 'CT' THEN :toothData ELSE ToothNumber END
  WHERE InxDayId = :dayid AND Num = :Num;
Do: MERGE INTO inx_diseases (InxTreatId, InxDayId, Num, DCode, DiseaseKind, Seq) KEY (InxDayId, Num, Seq)
  SELECT '', :dayid, :Num, :NumDCode, COALESCE(NULLIF(:DFlag, ''), '1'), 1 WHERE :tag IN ('DC', 'DF');
Use: _ InxNoPrompt;

== InxTreeControl TN
Use: _ InxNum;

== InxTreeControl DC
Use: _ InxNum;

-- 주상병 on one number makes the day's other numbers 부상병 (and the other way round), as the app shows them
== InxTreeControl DF
Use: _ InxNum;
Do: UPDATE inx_treats SET DiseaseKind = CASE WHEN :DFlag = '1' THEN '2' ELSE '1' END WHERE InxDayId = :dayid AND Num <> :Num;
Do: UPDATE inx_diseases SET DiseaseKind = CASE WHEN :DFlag = '1' THEN '2' ELSE '1' END WHERE InxDayId = :dayid AND Num <> :Num;

== InxTreeControl TC
Use: _ InxNum;

== InxTreeControl CT
Use: _ InxNum;

== InxTreeControl NQ
Table: SELECT Code, Note FROM treat_notes WHERE Note LIKE CONCAT('%', COALESCE(:searchdata, ''), '%') ORDER BY Code;

-- the pay divisions (MediPayDiv) of the prescription screen
== InxTreeControl PE bare
Table: SELECT Code, CodeName FROM inx_codes WHERE Kind = 'PresEtc' ORDER BY Seq;

== InxTreeControl PB bare
Table: SELECT GroupName, GroupId AS GroupID FROM inx_groups WHERE UpperGroupId = '99999' ORDER BY Seq;
Table2: SELECT CAST(p.PresID AS VARCHAR) AS PresID, p.Code, p.Count, p.Days, p.GroupID, '' AS HoardDiv, COALESCE(b.MajorComponent, '') AS MajorComponent,
  p.MediPayDiv, CASE p.MediPayDiv WHEN '4' THEN '비급여' ELSE '급여' END AS MediPayDivNm, p.Name, p.OneTimeMediDose, p.Code AS PCode, p.Usage,
  'N' AS DurYn FROM prescriptions p LEFT JOIN pres_bundles b ON b.GroupID = p.GroupID AND b.Code = p.Code
  WHERE p.PatientID = :id AND p.TreatDate = :treatdate ORDER BY p.PresID;
-- the Seq of the stored prescription; no row when none is stored (the app then lets a bundle be picked)
Table3: SELECT MAX(Seq) AS Seq FROM prescriptions WHERE PatientID = :id AND TreatDate = :treatdate HAVING COUNT(*) > 0;

== InxTreeControl PQ bare
Table: SELECT Code, Count, Days, MajorComponent, MediPayDiv, CASE MediPayDiv WHEN '4' THEN '비급여' ELSE '급여' END AS MediPayDivNm, Name,
  OneTimeMediDose, Usage FROM pres_bundles WHERE GroupID = :groupid;

-- PresSaveData: A_/k_/MediPayDiv_/Code_/Dose_/Count_/Days_/k_/_/_/Usage_/GroupID_/N_/N_/ (add) or D_/k_/PresID_/ (delete)
== InxTreeControl PA
Use: _ InxDay;
-- a save sends every row of the list (A_/...): it replaces the stored prescription
Do: DELETE FROM prescriptions WHERE PatientID = :id AND TreatDate = :treatdate AND LEFT(:PresSaveData, 3) = 'A_/';
Each(PresSaveData, _/, A=14 D=3): INSERT INTO prescriptions (InxDayId, PatientID, TreatDate, Seq, Code, Name, Count, Days, OneTimeMediDose, MediPayDiv,
  Usage, GroupID) SELECT :dayid, :id, :treatdate, COALESCE(NULLIF(:Seq, ''), '1'), :p4, COALESCE((SELECT MAX(Name) FROM pres_bundles WHERE Code = :p4),
  (SELECT MAX(Name) FROM inx_items WHERE Code = :p4), :p4), :p6, :p7, :p5, :p3, :p11, :p12 WHERE :p1 = 'A';
Each(PresSaveData, _/, A=14 D=3): DELETE FROM prescriptions WHERE PresID = CAST(:p3 AS INT) AND :p1 = 'D';
Use: _ InxTotals;

== InxTreeControl PD
Do: DELETE FROM prescriptions WHERE PatientID = :id AND TreatDate = :treatdate AND (COALESCE(:Seq, '') = '' OR Seq = :Seq);

-- findoption: A act, D medicine (약제), M treatment material (치료재료), N non-insured, I implant, C disease code (the number's 상병)
== InxItemsSearch Q
Table: SELECT Code, Name, Price, Price AS MaxPrice, Standard, Offer FROM inx_items
  WHERE Kind = :findoption AND (Name LIKE CONCAT('%', COALESCE(:find, ''), '%') OR Code LIKE CONCAT(COALESCE(:find, ''), '%'))
  ORDER BY Code;
