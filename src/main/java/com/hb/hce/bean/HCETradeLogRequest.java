/*
 * Trade log query request: the nested object adds a status filter, start and end times and a
 * tokenPan to the identifiers inherited from Request.
 */
package com.hb.hce.bean;

/**
 * 交易日志查询接口Request
 */
public class HCETradeLogRequest {
   public HCETradeLogRequestObj hceTradeLogRequest;

   /**
    * inm_msg_status is preset when the object is constructed, so callers only fill the time range
    * and tokenPan unless they replace it.
    */
   public static final class HCETradeLogRequestObj extends Request {
      /**
       * 获取交易状态过滤掉操作失败的交易记录，参数的值是一个枚举值。
       * 过滤交易记录字段，请填写32769
       */
      public String inm_msg_status = "32769";
      /**
       * 开始的时间
       */
      public String startTime;
      /**
       * 结束的时间
       */
      public String endTime;
      /**
       * TokenPan
       */
      public String tokenPan;
   }
}
