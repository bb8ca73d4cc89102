package com.example.jksol;

import android.app.Application;

public class GlobalClass extends Application {
	
	/**
	 * This field lives per process and resets to 0 on restart.
	 */
	public static int globalvar =0; 
	
}
