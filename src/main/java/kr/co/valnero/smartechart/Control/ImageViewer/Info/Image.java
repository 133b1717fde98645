/*
 * Holds one stored image record and turns it into server directory paths, local cache paths and
 * file names for several image-server layouts. The constructor keeps every argument unchanged in
 * the init fields and also derives working fields: patient id and device type from the
 * underscore-separated file name, and a "/yyyy/MM/dd/" date path from the file date.
 * getFtpDirectoryPath, getImageCachedPath and getName pick a layout by comparing the integer
 * version against AppCommonClass constants. In most layouts a saveType equal to "Thumbnail"
 * selects the thumbnail path or name, and any other value selects the medical one.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Info;

import kr.co.valnero.smartechart.Common.AppCommonClass;

public class Image {
	
	/**
	 * Unchanged constructor arguments; their setters never update the derived working fields
	 * declared below the constructor.
	 */
	private String initCachedPath, initFileDate, initFileName, initFileExt, initSaveType, initOption, initToothNo, initThumbnailPath, initMedicalPath, initThumbnailName, initMedicalName;
	
	public String getInitCachedPath() {
		return initCachedPath;
	}

	public void setInitCachedPath(String initCachedPath) {
		this.initCachedPath = initCachedPath;
	}

	public String getInitFileDate() {
		return initFileDate;
	}

	public void setInitFileDate(String initFileDate) {
		this.initFileDate = initFileDate;
	}

	public String getInitFileName() {
		return initFileName;
	}

	public void setInitFileName(String initFileName) {
		this.initFileName = initFileName;
	}

	public String getInitFileExt() {
		return initFileExt;
	}

	public void setInitFileExt(String initFileExt) {
		this.initFileExt = initFileExt;
	}

	public String getInitSaveType() {
		return initSaveType;
	}

	public void setInitSaveType(String initSaveType) {
		this.initSaveType = initSaveType;
	}

	public String getInitOption() {
		return initOption;
	}

	public void setInitOption(String initOption) {
		this.initOption = initOption;
	}

	public String getInitToothNo() {
		return initToothNo;
	}

	public void setInitToothNo(String initToothNo) {
		this.initToothNo = initToothNo;
	}

	public String getInitThumbnailPath() {
		return initThumbnailPath;
	}

	public void setInitThumbnailPath(String initThumbnailPath) {
		this.initThumbnailPath = initThumbnailPath;
	}

	public String getInitMedicalPath() {
		return initMedicalPath;
	}

	public void setInitMedicalPath(String initMedicalPath) {
		this.initMedicalPath = initMedicalPath;
	}

	public String getInitThumbnailName() {
		return initThumbnailName;
	}

	public void setInitThumbnailName(String initThumbnailName) {
		this.initThumbnailName = initThumbnailName;
	}

	public String getInitMedicalName() {
		return initMedicalName;
	}

	public void setInitMedicalName(String initMedicalName) {
		this.initMedicalName = initMedicalName;
	}

	public Image(String cachedPath, String fileDate, String fileName, String fileExt, String saveType, String option, String toothNo, String thumbnailPath, String medicalPath, String thumbnailName, String medicalName) {
		this.initCachedPath = cachedPath;
		this.initFileDate = fileDate;
		this.initFileName = fileName;
		this.initFileExt = fileExt;
		this.initSaveType = saveType;
		this.initOption = option;
		this.initToothNo = toothNo;
		this.initThumbnailPath = thumbnailPath;
		this.initMedicalPath = medicalPath;
		this.initThumbnailName = thumbnailName;
		this.initMedicalName = medicalName;
		// fileName needs at least one "_", or reading pathDate[1] throws; e.g. "A_123_X_PX" gives
		// patient id "123" and device type "PX".
		String[] pathDate = fileName.split("_");
		this.cached = false;
		this.cachedPath = cachedPath;
		this.patientid = pathDate[1];
		this.name = fileName;
		this.ext = fileExt;
		this.saveType = saveType;
		// With three or fewer parts, such as "A_123_X", there is no fourth token, so device type
		// falls back to "CA".
		if(pathDate.length > 3){
			this.deviceType = pathDate[3];
		}else {
			this.deviceType = "CA";
		}
		this.option = option;
		this.toothNo = toothNo;
		this.thumbnailPath = thumbnailPath;
		this.medicalPath = medicalPath;
		// "yyyy-MM-dd..." -> "/yyyy/MM/dd/"
		this.datePath = "/" + fileDate.substring(0, 4) + "/" + fileDate.substring(5, 7) + "/" + fileDate.substring(8, 10) + "/";

	}
	
	/**
	 * Set to false by the constructor; changed only through cache(boolean).
	 */
	private boolean cached;
	private String cachedPath;
	private String patientid;
	private String name;
	private String ext;
	/**
	 * Working copy that setSaveType changes without touching initSaveType; it decides the
	 * thumbnail or medical branch in the path and name methods.
	 */
	private String saveType;
	private String deviceType;
	private String option;
	private String toothNo;
	private String thumbnailPath;
	private String medicalPath;
	private String datePath;

	public boolean isCached() {
		return cached;
	}
	
	public void cache(boolean cached){
		this.cached = cached;
	}


	/**
	 * Returns the option from its first "[" to the end, e.g. "abc[12]" gives "[12]"; null, empty
	 * or bracket-free options give "".
	 */
	public String getSimpleOption() {
		String simpleOption= "";
		if(this.option != null && !this.option.equals("")) {
			if (this.option.contains("[")) {
				simpleOption = this.option.substring(option.indexOf("["));
			}else  {
				simpleOption = "";
			}
		}
		return simpleOption;
	}

	/**
	 * The Dentian layout is dated, e.g. "/Thumbnail" + datePath; Genoray and CDX use the stored
	 * path as is plus "/", and all other versions also prepend "/".
	 */
	public String getFtpDirectoryPath(int versionImage){
		String directoryPath;
		if(versionImage == AppCommonClass.kVersionImageDentian){
			directoryPath = "/" + saveType + datePath;
		}else if(versionImage == AppCommonClass.kVersionImageGenoray) {
			if(saveType.equals("Thumbnail")) {
				directoryPath = thumbnailPath + "/";
			}else{
				directoryPath = medicalPath + "/";
			}
		}else if(versionImage == AppCommonClass.kVersionImageCDX) {
			if(saveType.equals("Thumbnail")) {
				directoryPath = thumbnailPath + "/";
			}else{
				directoryPath = medicalPath + "/";
			}
		}else {
			if(saveType.equals("Thumbnail")) {
				directoryPath = "/" + thumbnailPath + "/";
			}else{
				directoryPath = "/" + medicalPath + "/";
			}
		}
		return directoryPath;
	}
	/**
	 * Same choice as getFtpDirectoryPath but rooted at the working cachedPath, and every
	 * non-Dentian version is treated alike with a "/" after the root.
	 */
	public String getImageCachedPath(int versionImage) {
		String cachedImagePath;
		if(versionImage == AppCommonClass.kVersionImageDentian){
			cachedImagePath = cachedPath + "/" + saveType + datePath;
		}else {
			if(saveType.equals("Thumbnail")) {
				cachedImagePath = cachedPath + "/" + thumbnailPath + "/";
			}else{
				cachedImagePath = cachedPath + "/" + medicalPath + "/";
			}
		}
		return cachedImagePath;
	}

	/**
	 * Drops the outer slashes of datePath and turns the inner ones into dashes, so "/yyyy/MM/dd/"
	 * becomes "yyyy-MM-dd".
	 */
	public String getDate() {
		return datePath.substring(1, datePath.length() - 1).replace('/', '-');
	}


	public String getPatientid() {
		return patientid;
	}

	/**
	 * For thumbnails, Easydent and Dentium append "t" to the name, while Ramy takes the third
	 * underscore token and adds ".jpg.thumb". Genoray, CDX and CareStream use the init thumbnail
	 * or medical name with "." + ext removed. replace drops every match, not just the suffix.
	 */
	public String getName(int versionImage) {
		String name = "";
		if(versionImage == AppCommonClass.kVersionImageDentian){
			name = this.name;
		}else if(versionImage == AppCommonClass.kVersionImageEasydent || versionImage == AppCommonClass.kVersionImgaeDentium) {
			if(saveType.equals("Thumbnail")) {
				name = this.name + "t";
			}else{
				name = this.name;
			}
		}else if(versionImage == AppCommonClass.kVersionImageRamy) {
			if(saveType.equals("Thumbnail")) {
				name = this.name.split("_")[2] + ".jpg" +".thumb";
			}else{
				name = this.name.split("_")[2];
			}
		}else if(versionImage == AppCommonClass.kVersionImageGenoray) {
			if(saveType.equals("Thumbnail")) {
				name = initThumbnailName.replace("."+ext,"");
		}else{
				name = initMedicalName.replace("."+ext,"");
			}
		}else if(versionImage == AppCommonClass.kVersionImageCDX) {
			if(saveType.equals("Thumbnail")) {
				name = initThumbnailName.replace("."+ext,"");
			}else{
				name = initMedicalName.replace("."+ext,"");
			}
		}else if(versionImage == AppCommonClass.kVersionImgaeCareStream) {
			if(saveType.equals("Thumbnail")) {
				name = initThumbnailName.replace("."+ext,"");
			}else{
				name = initMedicalName.replace("."+ext,"");
			}
		}else {
			name = this.name;
		}
		return name;
	}

	public String getExt() {
		return ext;
	}

	public String getSaveType() {
		return saveType;
	}


	public String getDeviceType() {
		return deviceType;
	}

	public String getOption() {
		return option;
	}

	public String getToothNo() {
		return toothNo;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getMedicalPath() {
		return medicalPath;
	}

	public void setMedicalPath(String medicalPath) {
		this.medicalPath = medicalPath;
	}
}
