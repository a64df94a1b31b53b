/*
 * Fulfils the ReadCardOperator contract by passing each call and its AID or argument strings
 * straight through to static methods of pbocProcess and returning their results unchanged.
 * Instances hold no card state of their own, so every result depends on whatever card session
 * pbocProcess currently has. A card session, such as the one IcmLib.connect opens, needs to exist
 * before these reads and writes mean anything. The control-number operations come in matched write
 * and rollback pairs, one pair for QC and one for subsidy. Each pair takes the same enRandom
 * argument, which ties the pair to one exchange.
 */
package com.seltarix.icm.icmlib;

import android.content.Context;

import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmlib.asp.pbocProcess;

import java.util.List;

public class ReadCardOperatorImpl implements ReadCardOperator {

    /**
     * Static, so each new instance overwrites the context shared by all instances.
     */
    private static Context mContext;

    public ReadCardOperatorImpl(Context context) {
        mContext = context;
    }

    @Override
    public float getBlanceResult(String strAID) {
        // Keeps the float balance exactly as pbocProcess returns it, with no rounding or scaling
        // here.
        float fEcash = pbocProcess.getBlanceResult(strAID);
        return fEcash;
    }

    @Override
    public boolean externalAuth(String encRnd) {
        return false;
    }

    @Override
    public CardHolderInfo getCardholderMessage(String strAID) {
        return pbocProcess.getCardholderMessage(strAID);
    }

    @Override
    public String getStateResult(String strAID) {
        return pbocProcess.getStateResult(strAID);
    }

    @Override
    public List<TradeLog> getRecord(String strAID) {
        return pbocProcess.getRecord(strAID);
    }

    @Override
    public String getUID(String aID) {
        return null;
    }

    @Override
    public String sendWriteCardReqResult(String ins) {
        return pbocProcess.sendWriteCardReqResult(ins);
    }

    @Override
    public String getCQControlNumber(String strAID) {
        // The interface name getCQControlNumber maps to pbocProcess.getQCContrlNo. Callers and
        // callees spell the letters in different orders.
        return pbocProcess.getQCContrlNo(strAID);
    }

    @Override
    public String getRandomNumber(String strAID) {
        // Delegates to get8Random with the AID, and the value returned is passed on as it is.
        return pbocProcess.get8Random(strAID);
    }

    @Override
    public boolean writeQCControlNo(String enRandom) {
        return pbocProcess.writeQCControlNo(enRandom);
    }

    @Override
    public boolean rollbackQCControlNo(String enRandom) {
        return pbocProcess.rollbackQCControlNo(enRandom);
    }

    @Override
    public boolean verifyCardPin() {
        return pbocProcess.verifyCardPin();
    }

    @Override
    public String readCardValidity(String strAID) {
        return pbocProcess.readCardValidity(strAID);
    }

    @Override
    public ECLOADInitResultInfo getQCInitializeResult(String aid, String keyIndex, String transAmount, String terminalNo) {
        return pbocProcess.getQCInitializeResult(aid, keyIndex, transAmount, terminalNo);
    }

    @Override
    public Boolean writeCardPwd(String enRandom, String strPwd) {
        // Returns a boxed Boolean, so callers should compare carefully rather than unbox blindly.
        return pbocProcess.writeCardPwd(enRandom, strPwd);
    }

    @Override
    public Boolean writeCardCosumeLimit(String enRandom, String strSingleLimit, String strOnedayLimit) {
        return pbocProcess.writeCardCosumeLimit(enRandom, strSingleLimit, strOnedayLimit);
    }

    @Override
    public Boolean sendParseAID(String aid) {
        return null;
    }

    @Override
    public String getCardSerialNo(String aid) {
        return pbocProcess.getCardSerialNo(aid);
    }

    @Override
    public String getConsumetimes(String aid) {
        return pbocProcess.getConsumetimes(aid);
    }

    @Override
    public String getDeposittimes(String aid) {
        return pbocProcess.getDeposittimes(aid);
    }



    @Override
    public String getAppManagementResp(String apdu) {
        return null;
    }

    @Override
    public String sendWriteCardResultApdu(String apdu) {
        return null;
    }

    @Override
    public String getCardInsideNumber(String aid) {
        return null;
    }

    @Override
    public String getDatafor15(String aid) {
        return null;
    }

    @Override
    public String getSubsidyControlNumber(String aid) {
        // Subsidy counterpart of getCQControlNumber, paired with writeSubsidyControlNo and
        // rollbackSubsidyControlNo below.
        return pbocProcess.getSubsidyContrlNo(aid);
    }

    @Override
    public boolean writeSubsidyControlNo(String enRandom) {
        return pbocProcess.writeSubsidyControlNo(enRandom);
    }

    @Override
    public boolean rollbackSubsidyControlNo(String enRandom) {
        return pbocProcess.rollbackSubsidyControlNo(enRandom);
    }

}
