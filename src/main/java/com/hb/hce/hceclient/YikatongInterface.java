package com.hb.hce.hceclient;

/**
 * Callback the application registers through YikatongClient.setYikatongInterface.
 */
public interface YikatongInterface {
	/**
	 * a call back of Consumption complete event 
	 * @param tokenPan
	 * @param lukId   
	 * @param atc  
	 */
	void onLukConsumed(String tokenPan, String lukId,  String atc);    	

}
