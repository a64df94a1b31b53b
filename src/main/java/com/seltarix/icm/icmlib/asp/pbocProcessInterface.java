/*
 * Contract for sending one hex command and getting its hex response.
 */
package com.seltarix.icm.icmlib.asp;

public interface pbocProcessInterface
{
	public String adpuCommand(String command);	
}
