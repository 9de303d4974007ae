/*
 * Picks the speech recognition endpoint and the local cache directory from one flag fixed at
 * construction: true selects the test host on port 9777, false the production host on port 9999.
 */
package com.fenberix.extension.config;

import android.content.Context;

/**
 * 服务器配置
 */
public class ServerConfig {
	
	private final boolean testEnvironment;
	
	public ServerConfig(boolean testEnvironment) {
		this.testEnvironment = testEnvironment;
	}
	
	public String getSpeechDiscernUrl() {
		if(testEnvironment)
			return "http://plugin.voice-service.example:9777/speechDiscern2";
		return "http://speech.voice-service.example:9999/speechDiscern2";
	}
	
	/**
	 * Gives the app cache directory with /yaya appended for either flag value.
	 */
	public String getCachePath(Context context) {
		if(testEnvironment)
			return context.getCacheDir().toString()+"/yaya";
		return context.getCacheDir().toString()+"/yaya";
	}
}
