package com.seltarix.icm.icmapp.entity.resp;

/**
 * 响应头{code, info}，与RspnInfo相同
 */
public class RspHeadInfo extends RspnInfo {
}
