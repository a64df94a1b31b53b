/*
 * Constants shared by the NFC code. NFCBaseActivity implements this interface so that it can use
 * names such as UK_NFCKEYID without qualifying them.
 */
package com.seltarix.icm.icmapp.nfc;

/**
 * DESC: NFC相关常量
 */
public interface NfcDataConstant  {
    /**
     * The CCB codes run 0 through 19 in sequence, with 0 meaning success and every other value
     * naming a device, PIN or communication outcome.
     */
    public static final int CCB_OK = 0;//执行成功
    public static final int CCB_DEVICE_FAILURE = 1;//设备故障
    public static final int CCB_PIN_LOCK=2;//PIN锁定
    public static final int CCB_INVALID_PASSWORD=3;//密码错
    public static final int CCB_OPERATOR_OUTTIME=4;//操作超时
    public static final int CCB_INVALID_PARAMETER=5;//参数非法
    public static final int CCB_UNKOWN_ERROR=6;//未知错误
    public static final int CCB_USER_CANCEL=7;//用户取消
    public static final int CCB_COMM_ERROR=8;//通信失败
    public static final int CCB_NO_CERT=9;//证书缺失
    public static final int CCB_ENERGY_LOW=10;//底电量不足无法再进行此操作
    public static final int CCB_NO_DEVICE=11;//无设备信息
    public static final int CCB_INPUT_PIN=12;//请输入PIN码
    public static final int CCB_PRESS_KEY=13;//请按确认键
    public static final int CCB_FUNSION_RETURN=14;//功能返回
    public static final int CCB_CHANGE_PASSWORD =15;//请更改密码
    public static final int CCB_HASHTYPE_ERROR =16;//hash类型错误
    public static final int CCB_CHANGE_PASSWORD_FAIL =17;// 密码修改失败
    public static final int PIN_LENGH_ERROR =18;// 密码长度错误

    public static final int CCB_ERROR =19;//操作失败

    public static final int ERROR_CARD = 48;
    public static final int ERROR_CARD_INFO = 41;
    public static final int OK_CARD_INFO = 35;
    /**
     * These key ids are separate single bits, 0x40000 being bit 18 and 0x80000 bit 19.
     * NFCBaseActivity passes the NFC id to mIcmLib.connect.
     */
    public static final int UK_BLEKEYID = 0x40000;
    public static final int UK_NFCKEYID = 0x80000;

    /**
     * Business types, where 0 is load (圈存) and 1 is small-amount withholding.
     */
    public static final int BUSINESS_QUANCUN = 0;    //圈存
    public static final int BUSINESS_RETRO = 1;    //小额代扣


}
