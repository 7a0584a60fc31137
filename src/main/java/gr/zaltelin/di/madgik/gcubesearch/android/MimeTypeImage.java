/*
 * Maps a MIME type string to the drawable resource id of an icon. The recognised types are held as
 * constants, and the input is compared with each in turn, ignoring case; the first match decides
 * the icon. Several types share one icon, and null or unlisted types get the unknown icon.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

public class MimeTypeImage {
	
	public static final String PDF = "application/pdf";
	public static final String HTML= "text/html";
	public static final String XML = "text/xml";
	
	/**
	 * JPEG and JPG both map to the jpeg icon; TIFF and BMP share the generic image icon.
	 */
	public static final String GIF="image/gif";
	public static final String PNG="image/png";
	public static final String JPEG="image/jpeg";
	public static final String JPG="image/jpg";
	public static final String TIFF="image/tiff";
	public static final String BMP="image/bmp";
	
	public static final String URI="text/uri-list";
	public static final String URL="text/url";
	/**
	 * The postscript type is held under AI and maps to the pdf icon.
	 */
	public static final String AI= "application/postscript";
	
	public static final String AVI ="video/x-msvideo";
	public static final String MOV="video/quicktime";
	
	public static final String MP3="audio/mpeg";
	public static final String WAV="audio/x-wav";
	public static final String WMV="video/x-ms-wmv";
	public static final String WMA="audio/x-ms-wma";
	
	public static final String DOC="application/msword";
	public static final String PPT="application/vnd.ms-powerpoint";
	
	public static final String TXT= "text/plain";
	
	public static final String XLS= "application/vnd.ms-excel";
	public static final String ZIP= "application/zip";
	public static final String RAR="application/x-rar-compressed";
	public static final String GZ="application/gzip";
	
	/**
	 * compareToIgnoreCase returning 0 means equal apart from case. For example, "IMAGE/JPG"
	 * matches JPG and gives R.drawable.jpeg, and "text/url" gives the html icon. "text/html;
	 * charset=utf-8" equals no constant and gives unknown.
	 */
	public static int getImageResousceid(String mime) {
		
		// Null is handled first because calling compareToIgnoreCase on a null receiver would
		// throw.
		if (mime ==null)
			return R.drawable.unknown;
		if (mime.compareToIgnoreCase(PDF)==0)
			return R.drawable.pdf;
		else if (mime.compareToIgnoreCase(HTML)==0)
			return R.drawable.html;	
		else if (mime.compareToIgnoreCase(XML)==0)
			return R.drawable.xml;	
		
		else if (mime.compareToIgnoreCase(GIF)==0)
			return R.drawable.gif;
		else if (mime.compareToIgnoreCase(PNG)==0)
			return R.drawable.png;	
		else if (mime.compareToIgnoreCase(JPEG)==0)
			return R.drawable.jpeg;	
		else if (mime.compareToIgnoreCase(JPG)==0)
			return R.drawable.jpeg;	
		else if (mime.compareToIgnoreCase(TIFF)==0)
			return R.drawable.image_generic;	
		else if (mime.compareToIgnoreCase(BMP)==0)
			return R.drawable.image_generic;	
		
		else if (mime.compareToIgnoreCase(URI)==0)
			return R.drawable.url;		
		else if (mime.compareToIgnoreCase(URL)==0)
			return R.drawable.html;	
		else if (mime.compareToIgnoreCase(AI)==0)
			return R.drawable.pdf;	
		
		else if (mime.compareToIgnoreCase(AVI)==0)
			return R.drawable.video;		
		else if (mime.compareToIgnoreCase(MOV)==0)
			return R.drawable.video;		
		
		else if (mime.compareToIgnoreCase(MP3)==0)
			return R.drawable.audio;	
		else if (mime.compareToIgnoreCase(WAV)==0)
			return R.drawable.audio;	
		else if (mime.compareToIgnoreCase(WMV)==0)
			return R.drawable.video;	
		else if (mime.compareToIgnoreCase(WMA)==0)
			return R.drawable.audio;	
		
		else if (mime.compareToIgnoreCase(DOC)==0)
			return R.drawable.doc;	
		else if (mime.compareToIgnoreCase(PPT)==0)
			return R.drawable.ppt;	
		
		else if (mime.compareToIgnoreCase(TXT)==0)
			return R.drawable.txt;	
		
		else if (mime.compareToIgnoreCase(XLS)==0)
			return R.drawable.xls;	
		else if (mime.compareToIgnoreCase(ZIP)==0)
			return R.drawable.zip;
		else if (mime.compareToIgnoreCase(GZ)==0)
			return R.drawable.zip;	
		else if (mime.compareToIgnoreCase(RAR)==0)
			return R.drawable.zip;	
		else
			return R.drawable.unknown;	
	}
	
}
