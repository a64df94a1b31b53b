/*
 * Holds one APDU response in a 4096-byte buffer with its filled length, plus timing fields.
 */
package com.seltarix.icm.icmlib.tspdatastructure;

public class RetDataAPDU {
public  int SW;
public  int SW2;

public  byte retData[];
public  int retDataLen;

public int  timer_ms;
public long times_total;

public RetDataAPDU(){
	retData= new byte[4096];
}
}
