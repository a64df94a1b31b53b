/*
 * Looks up a fixed Chinese message for a numeric error code through one static switch, keeping no
 * state.
 */
package com.seltarix.icm.hcelib.util;

public class ErrorInfo {
	/**
	 * 返回提示信息码 *1.服务器异常！    2.服务器返回结果：失败     3.服务器返回状态编码有误;
	 * 4.服务器返回的消息流水号与客户端上送的消息流水号不对应     5.操作数据库异常
	 * *6.卡片返回与服务器预期返回不一致     7.更新圈存密钥失败     8.客户端发起交易金额与服务端返回交易金额不一致。
	 * *9.从MF中取出4字节交易前余额，电子钱包消费和充值计数，伪随机数时出错。 10.计算TAG错误    11.mac2校验失败
	 * 12.上送数据异常    13.处理APDU指令异常
	 */
    public static String resultInfo(int errorcode){
        // Stays null for any code outside 1 to 13, such as 0, 14 or a negative number, because no
        // case or default matches; callers must handle a null message.
        String result_info = null;
        // Example: resultInfo(11) returns the mac2 check-failure text, and resultInfo(4) the text
        // saying the message serial number returned by the server does not match the one the
        // client sent.
        switch (errorcode) {
            case 1:
                result_info = "服务器异常!";
                break;
            case 2:
                result_info = "服务器返回结果：失败";
                break;
            case 3:
                result_info = "服务器返回状态编码有误";
                break;
            case 4:
                result_info = "服务器返回的消息流水号与客户端上送的消息流水号不对应";
                break;
            case 5:
                result_info = "操作数据库异常";
                break;
            case 6:
                result_info = "卡片返回与服务器预期返回不一致";
                break;
            case 7:
                result_info = "更新圈存密钥失败";
                break;
            case 8:
                result_info = "客户端发起交易金额与服务端返回交易金额不一致。";
                break;
            case 9:
                result_info = "从MF中取出4字节交易前余额，电子钱包消费和充值计数，伪随机数时出错。";
                break;
            case 10:
                result_info = "计算TAG错误";
                break;
            case 11:
                result_info = "mac2校验失败";
                break;
            case 12:
            	result_info = "上送数据异常";
            	break;
            case 13:
            	result_info = "处理APDU指令异常";
            	break;
        }


        return result_info;

    }

}
