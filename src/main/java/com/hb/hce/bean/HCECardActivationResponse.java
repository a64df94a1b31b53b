/*
 * Activation response whose validateData returns true without reading any field.
 */
package com.hb.hce.bean;

/**
 * 激活卡业务Response
 */
public class HCECardActivationResponse extends Response {

   /**
    * 校验数据完整性
    */
   public boolean validateData() {
      return true;
   }
}
