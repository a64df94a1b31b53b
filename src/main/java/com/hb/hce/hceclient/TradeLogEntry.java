/*
 * Empty class handed to TradeLogCallback; it declares no fields or methods.
 */
package com.hb.hce.hceclient;

public class TradeLogEntry {
	
}
