package com.example.jksol;

public class Constant {


	/**
	 * These fields are mutable static state shared across the app. They return to these defaults
	 * whenever the process restarts.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static String email = "";
	public static String name = "";
	public static String package_name = "";
	public static String track_country = "";
	public static String imageName;
	public static String image_message;
	public static int totalClick = 0;
	public static String[] listMenu = {"Download List","About us"};
	public static String result;
	

	
	
	
	public static String Position;
	public static String width;
	public static int pos =0;
	public static String DeviceId ="";
	
	
	public static String[] IMAGES_MDOWNLOAD;
	public static String[] IMAGES_POPULAR;
	public static String[] IMAGES_NEWEST;
	
	public static class Extra {
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}

}
