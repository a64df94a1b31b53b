package com.seltarix.icm.icmapp.entity.resp;

/**
 * 注册应答
 */
public class RegisterRsp extends BaseRsp {
}
