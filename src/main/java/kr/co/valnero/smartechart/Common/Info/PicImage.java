/*
 * Holds a picture's identifying and classification text together with its decoded Android Bitmap
 * and a selection flag. Once set, the bitmap is owned by this object: clearBitmap recycles it and
 * drops the reference, freeing its pixel memory before garbage collection would.
 */
package kr.co.valnero.smartechart.Common.Info;

import android.graphics.Bitmap;

public class PicImage {
   private String doctorId;
   private String picImageKey;
   private String picImageName;
   private String picTreatKind;	//진료과
   private String picGubun;		//분류
   private String picTreatPlanYN;
   private String picPreViewYN;	
   private Bitmap picBitmapImage;
   /**
    * Package-private, unlike the other fields; select and isSelected are the public way to change
    * and read it.
    */
   boolean selected;

   public boolean isSelected() {
	   return selected;
   }

   public void select(boolean selected) {
	   this.selected = selected;   
   }

   /**
    * After recycle the Bitmap can no longer be drawn, so any other holder of the same reference
    * must not use it. Nulling the field makes later calls do nothing and makes getPicBitmapImage
    * return null.
    */
   public void clearBitmap(){
	   if(picBitmapImage!=null){
		   picBitmapImage.recycle();
		   picBitmapImage = null;
	   }
   }

   public String getDoctorId(){
	   return doctorId;
   }
   public void setDoctorId(String doctorId){
	   this.doctorId = doctorId;
   }

   public String getPicImageKey(){
	   return picImageKey;
   }
   public void setPicImageKey(String picImageKey){
	   this.picImageKey = picImageKey;
   }

   public String getPicImageName(){
	   return picImageName;
   }
   public void setPicImageName(String picImageName){
	   this.picImageName = picImageName;
   }

   public Bitmap getPicBitmapImage(){
	   return picBitmapImage;
   }
   public void setPicBitmapImage(Bitmap picBitmapImage){
	   this.picBitmapImage = picBitmapImage;
   }

   public String getPicTreatKind(){
	   return picTreatKind;
   }
   public void setPicTreatKind(String picTreatKind){
	   this.picTreatKind = picTreatKind;
   }

   public String getPicTreatPlanYN(){
	   return picTreatPlanYN;
   }
   public void setPicTreatPlanYN(String picTreatPlanYN){
	   this.picTreatPlanYN = picTreatPlanYN;
   }
	   
   public String getPicPreViewYN(){
	   return picPreViewYN;
   }
   public void setPicPreViewYN(String picPreViewYN){
	   this.picPreViewYN = picPreViewYN;
   }
   
   
   public String getPicGubun(){
	   return picGubun;
   }
   public void setPicGubun(String picGubun){
	   this.picGubun = picGubun;
   }
   
   public PicImage(){
	   initialize();
   }
   
   private void initialize(){
	   doctorId = "";
	   picImageKey = "";
	   picImageName = "";
	   picTreatKind = "";
	   picGubun = "";
	   picBitmapImage = null;
	   picTreatPlanYN = "";
	   selected = false;
   }
}
