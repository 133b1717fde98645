/*
 * Holds the details of one scanned image and derives two directories for it: a remote path from
 * the image key and a local path from the date. The constructor takes the patient id from the key.
 * The cached flag starts false and changes only through cache().
 */
package kr.co.valnero.smartechart.Control.ScanImageViewer;

public class ScanImage {

    private String date;
    private String patientid;
    private String imageKey;
    private String memo;
    private String txKey;
    private String preView;
    private String imageSize;

    private String cachedPath;
    private boolean cached = false;

    public ScanImage(String cachedPath,  String date,  String memo, String imageKey, String txKey, String preView, String imageSize)
    {
        // The patient id is the second '_'-separated field of the image key
        String[] keyfields = imageKey.split("_");
        this.cachedPath = cachedPath;
        // A key with no '_' throws ArrayIndexOutOfBoundsException here. For example, the key
        // "12345678_P7_3" gives the patient id "P7".
        this.patientid = keyfields[1];
        this.date = date;
        this.memo = memo;
        this.imageKey = imageKey;
        this.txKey = txKey;
        this.preView = preView;
        this.imageSize = imageSize;
    }
    public boolean isCached() { return cached; }
    public void cache(boolean value) { cached = value; }
    // Directory built from the yyyyMMdd prefix of the image key
    public String getFtpDirectoryPath()
    {
        // The key must be at least 8 characters long, or substring throws. For example,
        // "12345678_P7_3" gives "/Scan/1234/56/78/".
        return "/Scan/" + imageKey.substring(0,4) + "/" + imageKey.substring(4,6) + "/" + imageKey.substring(6,8) + "/";
    }
    // Local directory built from a yyyy?MM?dd formatted date
    public String getImageCachedPath()
    {
        // Reads characters 0-3, 5-6 and 8-9 and skips the separators at 4 and 7, so a date shorter
        // than 10 characters throws.
        return cachedPath + "/Scan/" + date.substring(0,4) + "/" + date.substring(5,7) + "/" + date.substring(8,10) + "/";
    }

    public String getDate() {
        return date;
    }

    public String getPatientid() {
        return patientid;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getMemo() {
        return memo;
    }

    public String getTxKey() {
        return txKey;
    }

    public String getPreView() {
        return preView;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }
}
