/*
 * Groups one set entry: master key, kind number and name, doctor, image and annotation file names,
 * a size string and an optional Android Bitmap preview. initialize starts the strings empty and
 * the preview null, and the setters and getters store and return values as given.
 */
package kr.co.valnero.smartechart.Common.Info;

import android.graphics.Bitmap;

public class TreatSet {

    private String MasterKey;
    private String KindNo;
    private String KindName;
    private String Doctor;
    private String ImageFtpName;
    private String AnnotationFtpName;
    private String Size;
    /**
     * Stays null until setPreviewImage is called, so callers must check for null before drawing
     * it.
     */
    private Bitmap PreviewImage;

    public TreatSet()
    {
        initialize();
    }

    private void initialize()
    {
        MasterKey = "";
        KindName = "";
        KindNo = "";
        Doctor = "";
        ImageFtpName = "";
        AnnotationFtpName = "";
        Size = "";
        PreviewImage = null;
    }

    public String getMasterKey()
    {
        return MasterKey;
    }
    public void setMasterKey(String MasterKey)
    {
        this.MasterKey = MasterKey;
    }
    public String getKindNo()
    {
        return KindNo;
    }
    public void setKindNo(String kindNo)
    {
        this.KindNo = kindNo;
    }
    public String getKindName()
    {
        return this.KindName;
    }
    public void setKindName(String kindName)
    {
        this.KindName = kindName;
    }

    public String getDoctor()
    { return Doctor; }
    public void setDoctor(String doctor)
    {
        this.Doctor = doctor;
    }
    public String getImageFtpName()
    { return ImageFtpName; }
    public void setImageFtpName(String ImageFtpName)
    {
        this.ImageFtpName = ImageFtpName;
    }

    public String getAnnotationFtpName()
    { return AnnotationFtpName; }
    public void setAnnotationFtpName(String AnnotationFtpName)
    {
        this.AnnotationFtpName = AnnotationFtpName;
    }

    public String getSize()
    { return Size; }
    public void setSize(String Size)
    {
        this.Size = Size;
    }

    public Bitmap getPreviewImage()
    {
        return PreviewImage;
    }
    /**
     * Keeps the caller's Bitmap reference rather than a copy, so the caller and this object share
     * the same pixels, and recycling the Bitmap elsewhere also affects this preview.
     */
    public void setPreviewImage(Bitmap image)
    {
        PreviewImage = image;
    }


}
