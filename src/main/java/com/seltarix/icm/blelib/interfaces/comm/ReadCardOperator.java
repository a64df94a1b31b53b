/*
 * Set of card operations that callers use without knowing the transport. Read methods take the
 * application AID. In BLEReadCardOperatorImpl, the writing methods take an enciphered random,
 * which is passed to external authentication before the file is changed. Several methods return a
 * boxed Boolean, so null is a possible result.
 */
package com.seltarix.icm.blelib.interfaces.comm;

import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;

import java.util.List;

/**
 * 卡片读写操作（读卡器、NFC、手环、云卡共用）
 */
public interface ReadCardOperator {

    float getBlanceResult(String strAID);

    boolean externalAuth(String encRnd);

    CardHolderInfo getCardholderMessage(String strAID);

    String getStateResult(String strAID);

    List<TradeLog> getRecord(String strAID);

    String getUID(String aID);

    String sendWriteCardReqResult(String ins);

    String getCQControlNumber(String strAID);

    String getRandomNumber(String strAID);

    /**
     * In BLEReadCardOperatorImpl, each write/rollback pair steps the same 2-byte counter by +1 and
     * -1. The subsidy pair below works the same way on the next field.
     */
    boolean writeQCControlNo(String enRandom);

    boolean rollbackQCControlNo(String enRandom);

    boolean verifyCardPin();

    String readCardValidity(String strAID);

    ECLOADInitResultInfo getQCInitializeResult(String aid, String keyIndex, String transAmount, String terminalNo);

    Boolean writeCardPwd(String enRandom, String strPwd);

    Boolean writeCardCosumeLimit(String enRandom, String strSingleLimit, String strOnedayLimit);

    Boolean sendParseAID(String aid);

    String getCardSerialNo(String aid);

    String getConsumetimes(String aid);

    String getDeposittimes(String aid);

    String getAppManagementResp(String apdu);

    String sendWriteCardResultApdu(String apdu);

    String getCardInsideNumber(String aid);

    String getDatafor15(String aid);

    String getSubsidyControlNumber(String aid);

    boolean writeSubsidyControlNo(String enRandom);

    boolean rollbackSubsidyControlNo(String enRandom);
}
