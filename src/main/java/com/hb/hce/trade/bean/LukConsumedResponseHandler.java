/*
 * Receives the HTTP result of the LUK-consumed upload that PBOCDataImpl.notifyLukConsumed posts,
 * and only logs it. Neither outcome changes stored LUK state or triggers a retry. Both paths log
 * at error level, and the failure path attaches the throwable.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class LukConsumedResponseHandler extends TextHttpResponseHandler
{
  final PBOCDataImpl owner;

  LukConsumedResponseHandler(final PBOCDataImpl pbocData)
  {
    this.owner = pbocData;
  }
  
  public void onSuccess(int statusCode, Header[] headers, String responseString)
  {
    // Logging errors are caught so that they cannot escape into the HTTP library's callback
    // thread.
    try
    {
        Logger.logError("luk消耗通知上送成功");
        Logger.logError("lukConsumedReqHandler response=" + responseString);
    }
    catch (Exception e)
    {
      Logger.logError(e);
    }
  }
  
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
  {
    Logger.logError("luk消耗通知上送失败");
    Logger.logError("lukConsumedReqHandler response=" + responseString, throwable);
  }
}
