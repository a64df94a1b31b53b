/*
 * Builds request beans for the closed-loop card flows (load, retro load, subsidy inquiry,
 * write-card result, app management, limit and password changes) and posts JSON strings to backend
 * URLs. Methods come in pairs: a get...Json method fills a caller-supplied bean or creates a new
 * one, often logs it through Gson, and returns it. The matching get...Msg method takes an already
 * serialized JSON string, so the bean must be turned into JSON between the two calls. The Msg
 * methods POST to HBApplication.REQURL plus a URL read from configuration under "deposit_url" or
 * "tsm_url". Besides the context, the only shared state is two string fields that
 * getAlipaySendMessage and FillSeatsToMoney overwrite on every call.
 */
package com.seltarix.icm.blelib.comm.LAwatch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.entity.req.AppManagementReq;
import com.seltarix.icm.icmapp.entity.req.CardChangePwdReq;
import com.seltarix.icm.icmapp.entity.req.CardChgConsumeReq;
import com.seltarix.icm.icmapp.entity.req.ECLOADTradeReq;
import com.seltarix.icm.icmapp.entity.req.EncryptRandomReq;
import com.seltarix.icm.icmapp.entity.req.PayChannelReq;
import com.seltarix.icm.icmapp.entity.req.QCReloadConfirmReq;
import com.seltarix.icm.icmapp.entity.req.QCRetroCollectionReq;
import com.seltarix.icm.icmapp.entity.req.QCRetroInquiryReq;
import com.seltarix.icm.icmapp.entity.req.QueryECLOADReq;
import com.seltarix.icm.icmapp.entity.req.SubsidyCollectionReq;
import com.seltarix.icm.icmapp.entity.req.SubsidyInquiryReq;
import com.seltarix.icm.icmapp.entity.req.WriteCardReq;
import com.seltarix.icm.icmapp.entity.req.WriteCardResultReq;
import com.seltarix.icm.icmapp.entity.resp.AppManagementResp;
import com.seltarix.icm.icmapp.entity.resp.ECLOADTradeResp;
import com.seltarix.icm.icmapp.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.icmapp.entity.resp.PayChannelResp;
import com.seltarix.icm.icmapp.entity.resp.QueryECLOADResp;
import com.seltarix.icm.icmapp.entity.resp.WriteCardResp;
import com.seltarix.icm.icmapp.entity.resp.WriteCardResultResp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ToolKits;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 描述：闭环所有流程
 */
public class EmptyCircleOperator {
	/**
	 * Used by every instance method for configuration lookup, connectivity checks, HTTP posts and
	 * toasts, so it must be a live context for as long as the operator is used.
	 */
	private Context mContext;
	/**
	 * Holds the URL-encoded sign value from the most recent getAlipaySendMessage call; each call
	 * overwrites it.
	 */
	private String zhuanMaHouString; // 转码后的字符串
	/**
	 * Holds the zero-padded hex amount from the most recent FillSeatsToMoney call; the method
	 * builds its result in this field rather than in a local.
	 */
	private String hexAmount;
	/**
	 * Log tag for only some of the log calls; others use the literal tags "qc" and "kf".
	 */
	private String TAG = "EmptyCircleOperator";


	/**
	 * The context is stored as given with no null check; any method that later uses it would fail
	 * on null.
	 */
	public EmptyCircleOperator(Context mContext) {
		this.mContext = mContext;
	}

    /**
     * 圈存支付渠道查询
     * @param pay PayChannelReq
     * @return 请求对象
     */
    public PayChannelReq getPayChannelJson(PayChannelReq pay) {
		// Mutates and returns the same bean it receives. The org id comes from the application
		// rather than from a parameter, and resources is always "1".
		String orgId = HBApplication.getOrgId();
		pay.setResources("1");
		pay.setOrgId(orgId);
		Gson gson = new Gson();
		LogUtil.e("qc", "支付渠道查询上送报文参数" + gson.toJson(pay));
		return pay;
	}

	/**
	 * 圈存支付渠道查询
     * @param jsonPayChannelData 上送报文
     * @param callback 回调
	 */
	public void getPayChannelMsg(String jsonPayChannelData,
                                 HttpCallBack<PayChannelResp> callback) {
		// No connectivity check is made here, unlike getECLOADTradeMsg, so the post is attempted
		// even when the device is offline.
		AsyncHttpHelper.getInstance().post(mContext,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
                jsonPayChannelData, callback);
	}

    /**
     * 联机圈存交易上送报文
     * @param ecReq ECLOADTradeReq
     * @param accountType 账户类型
     * @param orgId
     * @param addAmount
     * @param amount
     * @param outletType
     * @param accId
     * @param cardbankaccount
     * @param password
     * @param customername
     * @param certno
     * @param ip
     * @param accCode
     * @param orgName
     * @return 请求对象
     */
    public ECLOADTradeReq getOnlineECLOADTradeJson(ECLOADTradeReq ecReq,
                                                   String accountType, String orgId,
                                                   String addAmount, String amount,
                                                   String outletType, String accId,
                                                   String cardbankaccount, String password,
                                                   String customername, String certno,
                                                   String ip, String accCode, String orgName) {
		// Online load: the caller supplies the org id, and terminal number, customer number and
		// sources are fixed at "000000000001", "1" and "01". Unlike the offline builder, no card
		// number, load sequence or card counters are set.
		ecReq.setBankCardNo(cardbankaccount);
		ecReq.setAccountType(accountType);
		ecReq.setOrgId(orgId);
		ecReq.setAddAmount(addAmount);
		ecReq.setAmount(amount);
		ecReq.setTerminalNo("000000000001");
		ecReq.setCustNo("1");
		// 传入证件姓名
		ecReq
				.setZjrxm(customername);
		// 传入证件号码
		ecReq.setZjhm(certno);
		ecReq.setOutletType(outletType);
		ecReq.setAccId(accId);
		ecReq.setCreateIp(ip);
		ecReq.setAccCode(accCode);
		ecReq.setSources("01");
		ecReq.setOrgName(orgName);
		ecReq.setPassword(password);
		LogUtil.d("qc", "联机圈存交易上送报文");
		return ecReq;
	}

    /**
     * 圈存交易上送报文
     * @param ecReq
     * @param money
     * @param balance
     * @param cqControlNumber
     * @param cardbankaccount
     * @param cardno
     * @param accttype
     * @param consumetimes
     * @param deposittimes
     * @param customername
     * @param cerno
     * @param password
     * @param outletType
     * @param lastTranDate
     * @param ip
     * @param accCode
     * @param orgName
     * @return
     */
    public ECLOADTradeReq getOfflineECLOADTradeJson(ECLOADTradeReq ecReq,
                                                    String money, String balance,
                                                    String cqControlNumber, String cardbankaccount,
                                                    String cardno, String accttype,
                                                    String consumetimes, String deposittimes,
                                                    String customername, String cerno,
                                                    String password, String outletType,
                                                    String lastTranDate, String ip, String accCode,
                                                    String orgName) {
        // 商户编号
		String orgId = HBApplication.getOrgId();
		// Offline load: the org id is read from the application and the counters come from the
		// card. The money argument becomes addAmount and balance becomes amount, so swapping the
		// two arguments silently swaps the amounts sent.
		ecReq.setBankCardNo(cardbankaccount);
		ecReq.setCardNo(cardno);
		ecReq.setAccountType(accttype);
		ecReq.setLoadSeq(cqControlNumber);
		ecReq.setOrgId(orgId);
		ecReq.setAddAmount(money);
		ecReq.setAmount(balance);
		ecReq.setTerminalNo("000000000001");
		ecReq.setConsumeTimes(consumetimes);
		ecReq.setDepositTimes(deposittimes);
		ecReq.setLastTranDate(lastTranDate);
		ecReq.setPassword(password);
		ecReq.setCustNo("1");
		// 传入证件姓名
		ecReq
				.setZjrxm(customername);
		// 传入证件号码
		ecReq.setZjhm(cerno);
		ecReq.setOutletType(outletType);
		// The account id is set explicitly to null here, whereas the online builder copies it from
		// its argument.
		ecReq.setAccId(null);
		ecReq.setCreateIp(ip);
		ecReq.setAccCode(accCode);
		ecReq.setSources("01");
		ecReq.setOrgName(orgName);
		LogUtil.e("qc", "圈存交易上送报文");
		return ecReq;
	}

    /**
     * 提交数据给我方后台，得到ecloadTrade返回报文
     * @param JsonEcloadTradeData
     * @param callback
     */
    public void getECLOADTradeMsg(String JsonEcloadTradeData,
                                  HttpCallBack<ECLOADTradeResp> callback) {
		// When there is no network only a toast is shown and the callback is never handed to the
		// HTTP helper, so a caller waiting on the callback receives nothing.
		if (ToolKits.isNetworkConnected(mContext)) {

			AsyncHttpHelper.getInstance().post(mContext,
                    HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
                    JsonEcloadTradeData, callback);

		} else {
			ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
					mContext, R.string.net_error), 0);
		}
	}

    /**
     * 闭环支付宝转码过程
     * @param payStr
     * @return
     */
	public String getAlipaySendMessage(String payStr) {

		// Guards the split below. Without it an empty or null input would reach payStr.split and,
		// for null, throw.
		if (TextUtils.isEmpty(payStr)) {
            ToastUtil.showToast(mContext, "通信异常，请稍后重试", 1);
			return "";
		}
		String newString = "";
		// An empty or null payStr, or a last field with no sign part, returns an empty string
		// after the toast.
		String[] arrString = payStr.split("&");

		// 处理最后一部分
		String[] signParts = arrString[arrString.length - 1].split("sign=");
		if (signParts.length < 2) {
			ToastUtil.showToast(mContext, "通信异常，请稍后重试", 1);
			return "";
		}
		// Splitting on double quotes and joining the pieces strips every quote from the value. For
		// example, "ab+c" wrapped in quotes splits into "" and "ab+c", which join to ab+c.
		String[] zhuanMaQianString1 = signParts[1].split("\"");
		String zhuanMaQianString = "";
		for (int i = 0; i < zhuanMaQianString1.length; i++) {
			zhuanMaQianString = zhuanMaQianString + zhuanMaQianString1[i];
		}
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run. If it did, the previous call's encoded value would be reused.
			zhuanMaHouString = URLEncoder.encode(zhuanMaQianString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded value is wrapped in quotes again. Continuing the example, ab+c encodes to
		// ab%2Bc and becomes sign="ab%2Bc".
		String lastsign = "\"" + zhuanMaHouString + "\"";
		StringBuffer newSignStringBuffer = new StringBuffer();
		newSignStringBuffer.append("sign").append("=").append(lastsign);
		String newSignString = newSignStringBuffer + "";

		StringBuffer quanbuBuffer = new StringBuffer();
		// Every field except the last is copied unchanged with its '&' restored, and the last is
		// replaced by the rebuilt sign. For example, a=1&b=2&sign="ab+c" becomes
		// a=1&b=2&sign="ab%2Bc".
		for (int i = 0; i < arrString.length; i++) {
			if (i == (arrString.length - 1)) {
				quanbuBuffer.append(newSignString);
			} else {
				quanbuBuffer.append(arrString[i]).append("&");
			}
		}
		newString = quanbuBuffer + "";
		return newString;
	}

    /**
     * 查询圈存新文件脚本
     * @param qeReq
     * @param info
     * @param loadNo
     * @param addAmount
     * @param cardno
     * @param cardserialno
     * @param accounttype
     * @return
     */
    public QueryECLOADReq getQueryECLOADJson(QueryECLOADReq qeReq,
                                             ECLOADInitResultInfo info,
                                             String loadNo, String addAmount,
                                             String cardno, String cardserialno,
                                             String accounttype) {
		// The load amount is sent as 8 hex digits, not decimal. For example, "500" becomes
		// "000001f4".
		String fillSeatsToMoney = FillSeatsToMoney(addAmount);
		// MAC2 算法标识符
		String algoId = info.getAlgoId();
		// MAC1
		String mac1 = info.getMAC1();
		// 联机交易序列号
		String onlineNum = info.getOnlineNum();
		// 随机数
		String randomNum = info.getRandomNum();
		// 密钥版本号
		String versionKey = info.getVersionNum();
		String walletBalance = info.getWalletBalance();
        String orgId = HBApplication.getOrgId();
		qeReq.setLoadNo(loadNo);
		qeReq.setAccountType(accounttype);
		qeReq.setCardNo(cardno);
		// amount is the card's wallet balance from the init result, while addAmount is the
		// converted load amount. The MAC, trade number, key version, algorithm id (sent as flag)
		// and random number all come from the same init result.
		qeReq.setAmount(walletBalance);
		qeReq.setAddAmount(fillSeatsToMoney);
		qeReq.setTerminalNo("000000000001");
		qeReq.setMac(mac1);
		qeReq.setValidityData(info.getValidity());
		qeReq.setTradesNo(onlineNum);
		qeReq.setKeyVerNo(versionKey);
		qeReq.setFlag(algoId);
		qeReq.setRandomNo(randomNum);
		qeReq.setCardType("1");
		qeReq.setOrgId(orgId);
		qeReq.setCardSerialNo(cardserialno);
		Gson gson = new Gson();
		LogUtil.e("qc", "圈存脚本接口上送报文参数" + gson.toJson(qeReq));
		return qeReq;
	}

	/**
	 * Posts to the same deposit URL as the other load requests and, like getPayChannelMsg, does
	 * not check connectivity first.
	 */
	public void getQueryECLOADMsg(String JsonqueryECLOADData,
                                  HttpCallBack<QueryECLOADResp> callback) {

        AsyncHttpHelper.getInstance().post(mContext,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
                JsonqueryECLOADData, callback);
    }


	public WriteCardReq getWriteCardJson(WriteCardReq wReq, String loadNo,
                                         String accountType, String tac,
                                         String state, String balance,
                                         String consumetimes, String deposittimes) {
		// Copies the write-card outcome into the caller's bean: state becomes status, balance
		// becomes amount, and the consume and deposit counters become consumeNum and rechargeNum.
		wReq.setLoadNo(loadNo);
		wReq.setAccountType(accountType);
		wReq.setTac(tac);
		wReq.setStatus(state);
		wReq.setAmount(balance);
		wReq.setConsumeNum(consumetimes);
		wReq.setRechargeNum(deposittimes);
		Gson gson = new Gson();
		LogUtil.e("qc", "写卡结果通知上送报文参数" + gson.toJson(wReq));
		return wReq;
	}


	/**
	 * 写卡结果的通知，没收到tac时
     * 写卡结果过程的通知
	 */
    public void getWriteCardMsg(String getWriteCardJson,
                                HttpCallBack<WriteCardResp> callback) {
		// Offline handling is the same as in getECLOADTradeMsg: a toast is shown and the callback
		// is not used.
		if (ToolKits.isNetworkConnected(mContext)) {

			AsyncHttpHelper.getInstance().post(mContext,
					HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
					getWriteCardJson, callback);
		} else {
			ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
					mContext, R.string.net_error), 0);
		}
	}


	/**
	 * 获取手机WiFi的MAC地址（去掉":"）
	 */

	public static String getPhoneMacAddress(Context mContext) {
		// Joins the pieces left after splitting on ':' to remove the separators. For example,
		// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". The method is static and uses only the given
		// context.
		String macAddress = "";
		WifiManager wifi = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		macAddress = info.getMacAddress();
		// 去掉":"
		String[] split = macAddress.split(":");
		macAddress = "";
		for (int i = 0; i < split.length; i++) {
			macAddress += split[i];
		}
		return macAddress;
	}



	// 下面是金额转为16进制

	/**
	 * 10进制转为16进制，不足8位时，补足8位
	 */
	public String FillSeatsToMoney(String str_rechargeAmount) {
		// 转换充值金额为16进制
		String hexrechargeAmount = Integer
                .toHexString((int) Float.parseFloat(str_rechargeAmount));
		// The string is parsed as a float and truncated toward zero before the hex conversion. For
		// example, "12.9" gives 12, hex "c", padded to "0000000c".
		hexAmount = hexrechargeAmount;
		if (hexrechargeAmount.length() < 8) {
			// The loop bound reads the unpadded length, which does not change, so the loop adds
			// exactly 8 minus that many zeros. A negative amount already yields 8 hex digits from
			// Integer.toHexString, for example -100 gives "ffffff9c", so no padding is added.
			for (int i = 1; i <= (8 - hexrechargeAmount.length()); i++) {
				hexAmount = "0" + hexAmount;
			}
		}
		return hexAmount;
	}


    /**
     * 对补登账户数据进行查询
     * @param cardInfo CardInfo
     * @param cqControlNumber
     * @return 请求对象
     */
	public QCRetroInquiryReq getQCRetroJson(CardInfo cardInfo, String cqControlNumber) {
		// Creates a new bean on each call. The customer id and org id come from the application,
		// and the card number comes from the card info.
		QCRetroInquiryReq req = new QCRetroInquiryReq();
    	String strCardNo = cardInfo.getCARDNO();
    	// 客户编号
    	String strAcctId = HBApplication.getAccId();
    	// 商户号
    	String strOrgId = HBApplication.getOrgId();

		req.setCustId(strAcctId);
        req.setCardNo(strCardNo);
        req.setOrgId(strOrgId);
        //圈存编号 00+日期+顺序号
        req.setLoadSeq(cqControlNumber);
        Gson gson = new Gson();
		LogUtil.e(TAG, "圈存补登查询上送报文参数" + gson.toJson(req));
		return req;
	}


	/**
	 * 补助查询上送报文参
	 */
	public SubsidyInquiryReq getSubsidyInquiryJson(CardInfo cardInfo, String subsidyCtrlNo) {
		// Uses the card info's CARDID value rather than its card number, together with the
		// application's org id and the control number as passed in.
		SubsidyInquiryReq req = new SubsidyInquiryReq();
		// 子卡号
		String strCardId = cardInfo.getCARDID();
		// 商户号
		String strOrgId = HBApplication.getOrgId();

		req.setCardId(strCardId);
		req.setCtrlsNo(subsidyCtrlNo);
		req.setOrgId(strOrgId);
		Gson gson = new Gson();
		LogUtil.e(TAG, "补助查询上送报文参数" + gson.toJson(req));
		return req;
	}

    /**
     * 请求服务器，中转密钥加密随机数
     * @param qReq
     * @param strRandom
     * @param cardSerialNo
     * @param cardNo
     * @return
     */
    public EncryptRandomReq getEnRandomJson(EncryptRandomReq qReq,
                                            String strRandom, String cardSerialNo,
                                            String cardNo) {
        // Fills the caller's bean with the card's random value, serial number and card number plus
        // the application's org id. The server encrypts the random value and getEnRandomMsg sends
        // the request.
        String strOrgId = HBApplication.getOrgId();
        qReq.setOrgId(strOrgId);
		qReq.setCardSerialNo(cardSerialNo);
		qReq.setCardNo(cardNo);
		qReq.setCardRandom(strRandom);
		Gson gson = new Gson();
		LogUtil.e("qc", "加密随机数上送报文参数" + gson.toJson(qReq));
		return qReq;
	}

	/**
	 * 闭环中转随机数接口
	 */
	public void getEnRandomMsg(String enRandomJson,
                               HttpCallBack<EncryptRandomRsp> callback) {
		// Offline handling is the same as in the other checked posts: a toast only, and the
		// callback is never used.
		if (ToolKits.isNetworkConnected(mContext)) {
			AsyncHttpHelper.getInstance().post(mContext,
                    HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
                    enRandomJson, callback);
		} else {
            ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
                    mContext, R.string.net_error), 0);
        }
	}


	/**
	 * 写卡结果通知 把上述写卡时扣费流水数据通知服务器
	 *
	 * @return
	 */

    public WriteCardResultReq getWriteCardResultJson(String aid,
                                                        String appVersion,
                                                        String pamid,
                                                        int exeResult,
                                                        int apduIndex,
                                                        String rapdu,
                                                        String custId,
                                                        String orgId,
                                                        String cardNo,
                                                        String channnel,
                                                        String otherName,
                                                        String consumePwd) {
        // Creates a new bean on each call and copies every argument as given. The log line records
        // no field values.
        WriteCardResultReq writeReq = new WriteCardResultReq();
        writeReq.setAid(aid);
        writeReq.setAppVersion(appVersion);
        writeReq.setPamid(pamid);
        writeReq.setExeResult(exeResult);
        writeReq.setApduIndex(apduIndex);
        writeReq.setRapdu(rapdu);
        writeReq.setCustId(custId);
        writeReq.setOrgId(orgId);
        writeReq.setCardNo(cardNo);
        writeReq.setChannnel(channnel);
        writeReq.setOtherName(otherName);
        writeReq.setConsumePwd(consumePwd);


		LogUtil.e("kf", "写卡结果通知上送报文");

		return writeReq;

	}

	/**
	 * 消费写卡结果返回时，知通完就行
	 */

	public void getWriteCardResultMsg(String JsonWriteCardResulData,
                                      HttpCallBack<WriteCardResultResp> callback) {
		if (ToolKits.isNetworkConnected(mContext)) {
			// Unlike the load requests, this goes to the URL configured under "tsm_url".
			AsyncHttpHelper.getInstance().post(mContext,
                    HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "tsm_url"),
					JsonWriteCardResulData, callback);
		} else {
			ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
					mContext, R.string.net_error), 0);
		}
	}

	/**
	 * 请求tsm服务器 应用管理操作，比如开卡
	 *
	 * @return
	 */

    public AppManagementReq getAppManagementJson(String aid,
                                                    String appVersion,
                                                    String pamid,
                                                    String operType,
                                                    String custId,
                                                    String orgId,
                                                    String otherName,
                                                    String consumePwd,
                                                    String channnel) {
        // Creates a new bean on each call, copying every argument unchanged. operType selects the
        // management action.
        AppManagementReq appReq = new AppManagementReq();
        appReq.setAid(aid);
        appReq.setAppVersion(appVersion);
        appReq.setPamid(pamid);
        appReq.setOperType(operType);
        appReq.setCustId(custId);
        appReq.setOrgId(orgId);
        appReq.setOtherName(otherName);
        appReq.setConsumePwd(consumePwd);
        appReq.setChannnel(channnel);

		LogUtil.e("kf", "应用管理操作的上送报文");
		return appReq;

	}

	/**
	 * 写卡成功后应用管理操作结果返回，进行请求TSM通知服务器步骤本步骤
	 * 开卡、关卡、撤消开卡
	 */

	public void getAppManagementMsg(String JsonAppManagementData,
                                    HttpCallBack<AppManagementResp> callback) {
		if (ToolKits.isNetworkConnected(mContext)) {
			// Also targets "tsm_url". When offline it shows a toast and does not invoke the
			// callback.
			AsyncHttpHelper.getInstance().post(mContext,
                    HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "tsm_url"),
					JsonAppManagementData, callback);
		} else {
			ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
					mContext, R.string.net_error), 0);
		}
	}

    /**
     * 闭环卡消费限额修改接口的修改
     * @param chgCosumeReq
     * @param cardno
     * @param orgId
     * @param strLimitOnce
     * @param strLimitOnceNoPwd
     * @param strLimitToday
     * @param accttype
     * @return
     */
    public CardChgConsumeReq getChgCosumeJson(CardChgConsumeReq chgCosumeReq,
                                              String cardno, String orgId,
                                              String strLimitOnce,
                                              String strLimitOnceNoPwd,
                                              String strLimitToday,
                                              String accttype) {
        // Limits arrive in currency units and are sent as whole hundredths. For example, "12.5"
        // times 100 gives 1250.0 and is formatted as "1250".
        chgCosumeReq.setCARDNO(cardno);
        chgCosumeReq.setORGID(orgId);
        // 单次消费限额
        Float limitOnce = Float.valueOf(strLimitOnce);

        // DecimalFormat("0") drops the fraction and rounds half-even, which absorbs float error.
        // For example, 0.1f times 100 is slightly above 10 and still gives "10". A non-numeric
        // limit string throws NumberFormatException from Float.valueOf.
        chgCosumeReq
                .setLIMITONCE(String.valueOf(new DecimalFormat("0")
                        .format(limitOnce * 100)));
        // The no-password limit is sent only when accttype is exactly "1". A null accttype throws
        // NullPointerException here.
        if (accttype.equals("1")) {
            // 单次免密限额
            Float limitOnceNoPwd = Float.valueOf(strLimitOnceNoPwd);
            chgCosumeReq
                    .setLIMITONCENOPWD(String.valueOf(new DecimalFormat(
                            "0").format(limitOnceNoPwd * 100)));
        }
        // 日累计消费限额
        Float limitToday = Float.valueOf(strLimitToday);
        // The daily limit is scaled like the others. The account type sent is "1" for any value of
        // 1 or more and "0" otherwise, so "2" becomes "1". A non-numeric accttype throws
        // NumberFormatException.
        chgCosumeReq.setLIMITTODAY(String.valueOf(new DecimalFormat(
                "0").format(limitToday * 100)));
        // 用户帐户类型0: 闭环；1:记名
        chgCosumeReq.setACCTTYPE(Integer.valueOf(accttype) >= 1 ? "1" : "0");
        Gson gson = new Gson();
        LogUtil.e("kf", "消费限额修改接口上送报文" + gson.toJson(chgCosumeReq));
        return chgCosumeReq;
    }

    /**
     * 修改密码，传入的是旧密码和新密码
     * @param acctValue
     * @param acctType
     * @param orgId
     * @param orgPwd
     * @param newPwd
     * @return
     */
    public CardChangePwdReq getCardChangePwdReq(String acctValue,
                                                String acctType, String orgId,
                                                String orgPwd,
                                                String newPwd) {
        // Old and new passwords are passed through unchanged. The log line records none of the
        // values.
        CardChangePwdReq pwd = new CardChangePwdReq();
        pwd.setACCTVALUE(acctValue);
        pwd.setACCTTYPE(acctType);
        pwd.setORGID(orgId);
        pwd.setOLDPWD(orgPwd);
        pwd.setNEWPWD(newPwd);
        LogUtil.e(TAG, "修改卡片密码的上送报文");
        return pwd;
    }

    /**
     * 圈存补登领取接口
     * @param qeReq
     * @param info
     * @param loadNo
     * @param addAmount
     * @param cardserialno
     * @return
     */
    public QCRetroCollectionReq getQCRetroCollectionJson(QCRetroCollectionReq qeReq,
                                                         ECLOADInitResultInfo info,
                                                         String loadNo,
                                                         String addAmount,
                                                         String cardserialno) {
        // The amount for MAC2 uses the same 8-hex-digit form as getQueryECLOADJson, so "500"
        // becomes "000001f4". The balance, random number, online number and card counters come
        // from the load-init result.
        String fillSeatsToMoney = FillSeatsToMoney(addAmount);
        // MAC1
        String mac1 = info.getMAC1();
        // 联机圈存交易序列号
        String onlineNum = info.getOnlineNum();
        // 随机数
        String randomNum = info.getRandomNum();
        String walletBalance = info.getWalletBalance();
        String orgId = HBApplication.getOrgId();
        // The card's consume and deposit counters are read from the same init result and sent as
        // CONSUMENUM and RECHARGENUM.
        String consumetimes = info.getConsumeTimes();
        String deposittimes = info.getDepositTimes();
        // 圈存编号
        qeReq.setLOADNO(loadNo);
        // 卡片序列号
        qeReq.setCARDSERIALNO(cardserialno);
        qeReq.setLOADRANDOM(randomNum);
        // 联机交易流水号
        qeReq.setLOADTRANSNO(onlineNum);
        // 卡余额
        qeReq.setBALANCEFORMAC2(walletBalance);
        // 交易金额
        qeReq.setTRANAMTFORMAC2(fillSeatsToMoney);
        // 闭环传固定值吧
        qeReq.setTERMNOFORMAC2("000000000001");
        // 对于闭环卡，该值传1即可
        qeReq.setCARDTYPE("1");
        // 商户号
        qeReq.setORGID(orgId);
        // 闭环写此值
        qeReq.setMAC1(mac1);
        // 卡消费次数
        qeReq.setCONSUMENUM(consumetimes);
        // 卡充值次数
        qeReq.setRECHARGENUM(deposittimes);
        Gson gson = new Gson();
        LogUtil.e("qc",
                "圈存补登领取接口上送报文参数" + gson.toJson(qeReq));
        return qeReq;
    }

    /**
     * 圈存补登领取确认接口
     * @param wReq
     * @param loadNo
     * @param addAmount
     * @param befAmount
     * @param aFTAMT
     * @param state
     * @return
     */
    public QCReloadConfirmReq getQCRetroCollecConfirmReqJson(QCReloadConfirmReq wReq,
                                                             String loadNo,
                                                             String addAmount,
                                                             String befAmount,
                                                             String aFTAMT,
                                                             String state) {
        // Only the load number and the result state are placed in the bean.
        wReq.setLOADNO(loadNo);
        wReq.setRST(state);
        Gson gson = new Gson();
        LogUtil.e(TAG,
                "圈存补登领取确认接口上送报文参数" + gson.toJson(wReq));
        return wReq;
    }

    /**
     * 补助领取上送报文
     * @param req
     * @param subsidyNo
     * @param transAmount
     * @param beforeAmt
     * @param info
     * @param subsidyCtrlNo
     */
    public void getSubsidyCollectionReqJson(SubsidyCollectionReq req,
                                            String subsidyNo,
                                            String transAmount,
                                            String beforeAmt,
                                            ECLOADInitResultInfo info,
                                            String subsidyCtrlNo){
        // 卡片余额
        req.setBALANCEFORMAC2(beforeAmt);
        // 补助控制单号，16进制转10进制
        req.setCTRLSNO(String.valueOf(Integer.parseInt(subsidyCtrlNo,16)));
        // 圈存随机数
        req.setLOADRANDOM(info.getRandomNum());
        // 联机交易流水号
        req.setLOADTRANSNO(info.getOnlineNum());
        // MAC1码
        req.setMAC1(info.getMAC1());
        // 闭环传固定值
        req.setTERMNOFORMAC2("000000000001");
        // 交易金额16进制
        req.setTRANAMTFORMAC2(StringUtil.getFourBytesHexString(transAmount));
        // 交易ID
        req.setTRANID(subsidyNo);
    }
}
