/*
 * Adds a RESLIST of NoteListItem to the RETCODE inherited from BaseRsp; the list is stored and
 * returned without copying.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.NoteListItem;

import java.util.List;

public class NoteListQryResp extends BaseRsp {

	private List<NoteListItem> RESLIST;

	public List<NoteListItem> getRESLIST() {
		return RESLIST;
	}

	public void setRESLIST(List<NoteListItem> rESLIST) {
		RESLIST = rESLIST;
	}
}
