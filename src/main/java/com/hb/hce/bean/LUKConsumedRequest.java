/*
 * LUK usage report: LUKStateUpload inherits the Request identifiers and lists LUKState entries,
 * each with a LUK_ID, status and reason.
 */
package com.hb.hce.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * LUK使用接口Request
 */
public class LUKConsumedRequest {

   /**
    * Gson reads and writes this field under the key LUKStateUpload, and the list below under
    * LUKStates, rather than the camel-case Java field names.
    */
   @SerializedName("LUKStateUpload")
   public LUKStateUpload lukStateUpload;

  public static class LUKStateUpload extends Request{
      @SerializedName("LUKStates")
      public List<LUKState> lukStates;

      public static class LUKState {
         public String LUK_ID;
         public String status;
         public String reason;
      }
   }
}
