/*
 * Turns a payment-result broadcast into the next screen, a forwarded broadcast or a status-bar
 * notice. onReceive reads a serialized QRPaidResult under "paidResult", a WPOSPaidResult under
 * "paidResultWater" and an int "payType". A water result without a QR result goes to
 * notificationWaterControl. Otherwise the QR result's status string decides what happens. On "3"
 * the target depends on which activity is on top, on OriAmount and on payType, with notification
 * as the fallback. On "2" or "99", with the cashier page on top and payType 3, the cashier is
 * closed and ScanPayMercActivity is reopened for the same trade.
 */
package com.seltarix.icm.icmapp.qrpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.QRCollectMoneyActivity;
import com.seltarix.icm.icmapp.activity.QRPaymentActivity;
import com.seltarix.icm.icmapp.activity.QRTradeResultActivity;
import com.seltarix.icm.icmapp.activity.ScanPayMercActivity;
import com.seltarix.icm.icmapp.activity.ScanPayMercResultActivity;
import com.seltarix.icm.icmapp.activity.WaterControlActivity;
import com.seltarix.icm.icmapp.qrpay.bean.MercQRData;
import com.seltarix.icm.icmapp.qrpay.bean.QRPaidResult;
import com.seltarix.icm.icmapp.qrpay.bean.WPOSPaidResult;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;
import com.seltarix.icm.push.NotificationUtil;

/**
 * The payType constants below are compared with the "payType" extra. Incoming intents are matched
 * only against 3 and 4, while 6 is written into the forwarded transfer broadcast.
 */
public class QRPayBroadcastReceiver extends BroadcastReceiver {
    /**
     * 扫码支付
     */
    public final int PUSH_MSG_ICMAPP_PAY = 3;
    /**
     * 扫自己的收款码
     */
    public final int PUSH_MSG_ICMAPP_TRANSFER = 4;
    /**
     * 扫自己的收款码 支付中
     */
    public final int PUSH_MSG_ICMAPP_TRANSFER_PAYING = 5;
    /**
     * 扫自己的收款码 收款成功
     */
    public final int PUSH_MSG_ICMAPP_TRANSFER_PAYED = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        QRPaidResult paidResult = (QRPaidResult) intent.getExtras().getSerializable("paidResult");


        WPOSPaidResult paidResultWaterControl = (WPOSPaidResult) intent.getExtras().getSerializable("paidResultWater");
        // The water path runs only when the QR result is absent; if both extras are present, the
        // QR handling below wins.
        if(paidResultWaterControl != null && paidResult == null) {//用此判断是水控
            notificationWaterControl(context,paidResultWaterControl);
        } else {
            // Bundle.getInt yields 0 when the key is missing, and 0 matches no constant. Such an
            // intent therefore reaches notification at most, which returns without showing
            // anything.
            int payType = intent.getExtras().getInt("payType");
            // TODO: 支付中 需要优化
            // 支付成功
            if ("3".equals(paidResult.getStatus())) {
                // 收银台打开 扫码支付 收款成功
                if (ViewUtils.isTopActivity(context, QRPaymentActivity.class) && payType == PUSH_MSG_ICMAPP_PAY) {
                    // The amount is passed on unconverted here, whereas the notification path
                    // formats it with StringUtil.fenToYuan.
                    String money = paidResult.getAmount();
                    // 显示收款页面
                    Intent mIntent = new Intent(context, ScanPayMercResultActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // Context, which is not an Activity.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra("money", money);
                    mIntent.putExtra("mercName", paidResult.getPayeeName());
                    context.startActivity(mIntent);
                    // 通知收银台关闭
                    Intent i = new Intent("com.seltarix.icm.icmapp.actin.ACTION_EXIT_ACTIVITY");
                    // The exit broadcast goes out after the result screen is started. It has no
                    // package set, so any receiver registered for this action gets it.
                    context.sendBroadcast(i);
                } else if (!TextUtils.isEmpty(paidResult.getOriAmount()) && payType == PUSH_MSG_ICMAPP_PAY) {
                    // 非当前APP的交易
                    Intent newIntent = new Intent(context, QRTradeResultActivity.class);
                    // Reached when the cashier page is not on top but the result carries an
                    // OriAmount. Type 1 is the same value notification uses for scan-pay.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.putExtra("type", 1);
                    newIntent.putExtra("tradeNo", paidResult.getTradNo());
                    newIntent.putExtra("payInfo", paidResult);
                    context.startActivity(newIntent);
                    // 发广播通知订单刷新
                    Intent i = new Intent("com.seltarix.icm.icmapp.action.ACTION_OPEN_SUCCESS");
                    intent.addFlags(32);
                    // The refresh broadcast follows the result screen and, like the exit
                    // broadcast, is not limited to a package.
                    context.sendBroadcast(i);
                } else if (ViewUtils.isTopActivity(context, QRCollectMoneyActivity.class) && payType == PUSH_MSG_ICMAPP_TRANSFER) {
                    // 收剩态码的时候 并且不是本APP交易，而且当前页面是转账页面
                    Intent mIntent = new Intent("com.seltarix.icm.icmapp.actin.ACTION_TRANSFER_PAYED");
                    // setPackage keeps this forwarded broadcast inside the app.
                    mIntent.setPackage(context.getPackageName());
                    mIntent.addFlags(32);
                    Bundle bundle = new Bundle();
                    // payType is rewritten to PUSH_MSG_ICMAPP_TRANSFER_PAYED (6) and the same
                    // paidResult is re-attached, so the listener sees the success as a distinct
                    // message type.
                    bundle.putInt("payType", PUSH_MSG_ICMAPP_TRANSFER_PAYED);
                    bundle.putSerializable("paidResult", paidResult);
                    mIntent.putExtras(bundle);
                    context.sendBroadcast(mIntent);
                } else {
                    // 非扫码支付情况 b扫c pos前后台
                    notification(context, paidResult, payType);
                }
                // 支付失败

            } else if ("2".equals(paidResult.getStatus())) {
                // pos刷卡 或者联机支付 支付失败页面展示
                if (ViewUtils.isTopActivity(context, QRPaymentActivity.class) && payType == PUSH_MSG_ICMAPP_PAY) {
                    // 支付失败
                    // 通知收银台关闭
                    Intent i = new Intent("com.seltarix.icm.icmapp.actin.ACTION_EXIT_ACTIVITY");
                    // On failure the cashier is closed first, then the merchant pay page is
                    // rebuilt from the payee fields of the result.
                    context.sendBroadcast(i);
                    // 展示支付失败界面
                    MercQRData mercData = new MercQRData();
                    mercData.setMercNo(paidResult.getPayeeId());
                    mercData.setAmount(paidResult.getAmount());
                    mercData.setMercName(paidResult.getPayeeName());
                    mercData.setHasAmount(true);

                    Intent mIntent = new Intent(context, ScanPayMercActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // sweptOrder and qrSweptTranNo carry the trade number of the failed payment
                    // into ScanPayMercActivity, alongside the merchant data.
                    bundle.putBoolean("sweptOrder", true);
                    bundle.putString("qrSweptTranNo", paidResult.getTradNo());
                    bundle.putSerializable("merchant", mercData);
                    mIntent.putExtras(bundle);
                    context.startActivity(mIntent);
                }
            } else if ("4".equals(paidResult.getStatus())) {

            } else if ("99".equals(paidResult.getStatus())) {
                // 支付失败
                // pos刷卡 或者联机支付 支付失败页面展示
                if (ViewUtils.isTopActivity(context, QRPaymentActivity.class) && payType == PUSH_MSG_ICMAPP_PAY) {
                    // 支付失败
                    // 通知收银台关闭
                    Intent i = new Intent("com.seltarix.icm.icmapp.actin.ACTION_EXIT_ACTIVITY");
                    // Status "99" is handled exactly like "2".
                    context.sendBroadcast(i);
                    // 展示支付失败界面
                    MercQRData mercData = new MercQRData();
                    mercData.setMercNo(paidResult.getPayeeId());
                    mercData.setAmount(paidResult.getAmount());
                    mercData.setMercName(paidResult.getPayeeName());
                    mercData.setHasAmount(true);

                    Intent mIntent = new Intent(context, ScanPayMercActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("sweptOrder", true);
                    bundle.putString("qrSweptTranNo", paidResult.getTradNo());
                    bundle.putSerializable("merchant", mercData);
                    mIntent.putExtras(bundle);
                    context.startActivity(mIntent);
                }
            }
        }
    }

    // 生成通知栏
    private void notification(Context context, QRPaidResult paidResult, int payType) {
        String title = context.getResources().getString(R.string.string_pay_notice);
        String content = "";
        Intent newIntent;

        // Only payType 3 and 4 build an intent; both share the title read above.
        if (payType == PUSH_MSG_ICMAPP_PAY) {
            // 消息推送 扫码支付
            newIntent = new Intent(context, QRTradeResultActivity.class);
            newIntent.putExtra("type", 1);
            newIntent.putExtra("tradeNo", paidResult.getTradNo());
            newIntent.putExtra("payInfo", paidResult);
            // The amount is converted with StringUtil.fenToYuan before being put into the
            // string_pay_notice1 format.
            content = String.format(context.getResources().getString(R.string.string_pay_notice1),
                    StringUtil.fenToYuan(paidResult.getAmount()));
        } else if (payType == PUSH_MSG_ICMAPP_TRANSFER) {
            // 转账
            newIntent = new Intent(context, QRTradeResultActivity.class);
            // Type 2 marks a transfer for QRTradeResultActivity, against 1 for scan-pay.
            newIntent.putExtra("type", 2);
            newIntent.putExtra("tradeNo", paidResult.getTradNo());
            newIntent.putExtra("payInfo", paidResult);
            content = String.format(context.getResources().getString(R.string.string_pay_notice2),
                    StringUtil.fenToYuan(paidResult.getAmount()));
        } else {
            // For example, payType 5 or 0 ends here, with no notification.
            return;
        }

        // setFlags replaces any earlier flags, so the intent handed to NotificationUtil carries
        // SINGLE_TOP only.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationUtil.showNotification(context, title, content, newIntent);
    }

    private void notificationWaterControl(Context context, WPOSPaidResult paidResult){
        Intent intent = new Intent(context, WaterControlActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("paidResult",paidResult);
        intent.putExtras(bundle);
        // The water notice reuses the scan-pay text and formats the settle amount instead of an
        // ordinary amount.
        String content = String.format(context.getResources().getString(R.string.string_pay_notice1),
                StringUtil.fenToYuan(paidResult.getSettleAmount()));
        // setFlags overwrites the NEW_TASK flag set above, leaving only SINGLE_TOP on the intent
        // given to the notification.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String title = context.getResources().getString(R.string.string_pay_notice);
        NotificationUtil.showNotification(context, title, content, intent);
    }
}
