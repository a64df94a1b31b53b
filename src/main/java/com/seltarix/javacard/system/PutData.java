/*
 * Stores a data object in the selected security domain, using P1P2 as the tag. Each existing TLV
 * in the domain's list is first offered the command through setValue. If none accepts it, a new
 * GemTLV is pushed onto the head of the list inside a transaction, and two tags are also
 * remembered in dedicated fields.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class PutData extends GINS{
    static final short TAG_LONG = 31;
    public static final short CODE = 474;
    private static final short SECOND_BYTE = 0;


    public PutData()
    {
        sINS = CODE;
    }


    public short process(byte[] buffer,short length){
        OPApplet oSD = getSD();
        TLV46 oTLV = oSD.oTLVRoot;
        short tag = checkP1P2Lc(buffer,length);
        while(oTLV != null){
            // A nonzero return means that entry took the data, so no new entry is created.
            if(oTLV.setValue(buffer,length)!=0){
                return 0;
            }
            oTLV = oTLV.oNext;
        }

        JCSystem.beginTransaction();
        GSystem.disableCardIsMuteOnAllocate();
        oTLV = new GemTLV(buffer,length);
        oTLV.oNext = oSD.oTLVRoot;
        oSD.oTLVRoot = oTLV;
        // Tag -16628 is kept in oTagBFOC, replacing any earlier one; tag 207 sets baTag00CF only
        // the first time.
        if(tag==-16628){
            oSD.oTagBFOC =oTLV;
        }
        if(tag==207){
            if(oSD.baTag00CF==null){
                oSD.baTag00CF = ((GemTLV)oTLV).baTLV;
            }
        }
        JCSystem.commitTransaction();
        return 0;
    }

    protected static short checkP1P2Lc(byte[] buffer,short length) throws ISOException{
        short tag = Util.getShort(buffer,(short)2);

        // A zero tag is rejected; for any other tag the data may be at most 127 bytes.
        if(tag==0){
            GSystem.throwISOExceptionIncorrectP1P2();}
        else{
            if(length>127){
                GSystem.throwISOExceptionWrongData();
            }
        }
        return tag;
    }

}
