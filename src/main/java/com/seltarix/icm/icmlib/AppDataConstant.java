/*
 * Holds the integer codes the library uses for connection states, process and key-press prompts,
 * result and error statuses, plus size limits for container and bank data. Codes fall into groups
 * by prefix or topic, such as STATE_, CCB_, RT_, MPOSE_ and the process ids, and many values
 * repeat across groups, so a number only has meaning next to the group the caller expects. There
 * are no methods and no mutable state; users read the fields directly or implement the interface
 * to name them unqualified.
 */
package com.seltarix.icm.icmlib;

/**
 * Every field is implicitly public, static and final because it sits in an interface, even where
 * final is not written; each is a compile-time constant inlined into callers, so changing a value
 * needs the callers recompiled.
 */
public interface AppDataConstant {
	public static int DISPLAY_RANDOM_PROCESS_PRESS_KEY = 15;
	public static int DISPLAY_RANDOM_SUCCESS = 101;
	public static int DISPLAY_RANDOM_FAIL = 102;
	/**
	 * Connection states run 0 through 5 with no gaps, STATE_NONE through STATE_CHANGED.
	 */
	public static int STATE_NONE = 0; // we're doing nothing
	public static int STATE_DISCONNECTED = 1; // we're doing nothing
	public static int STATE_CONNECTING = 2; // now initiating an outgoing
											// connection
	public static int STATE_CONNECTED = 3; // now connected to a remote device
	public static int STATE_LISTEN = 4;
	public static int STATE_CHANGED = 5;
	public static int SIGN_KEYPROCESS_TIMEOUT = 100;
	public static int MD5SIGN_PROCESS = 8;
	public static int VERIFY_PIN_PROCESS = 1;
	public static int UNKNOWN_ERROR = 12;
	public static int SEND_REV_FAIL = 18;
	public static int USERID_NULL = 21;
	public static int CANCEL = 16;
	public static int PWD_NULL = 20;
	public static int SEND_REV_SUCCESS = 13;
	public static int REMAIN_NUM_CURRENT_PIN_FAIL = 54;
	public static int REMAIN_NUM_INIT = 52;
	public static int VERIFY_PIN_REMAIN_NUM = 53;
	public static int CHANGE_PIN_PROCESS = 2;
	public static int USERID_EXIST_OR_NOT_REGISTER = 6;
	public static int CONNECT_SERVER_FAILURE = 2;
	public static int LOAD_DATA_FAILURE = 48;
	public static int SIGN_FAIL = 49;
	public static int USERID_PWD_NOT_MATCH = 7;
	public static int REGISTER_SUCCESS = 8;
	public static int REGISTER_OR_LAND_SUCCESS = 5;
	public static int LAND_SUCCESS = 10;
	public static int REV_FROM_SERVER_FAIL = 4;
	public static int SIGN_PROCESS_PRESS_KEY = 7;
	/**
	 * Codes are not unique: USERID_PWD_NOT_MATCH, SIGN_PROCESS_PRESS_KEY and EXECU_ERROR are all
	 * 7, so a received 7 cannot be mapped back to one name without knowing which group produced
	 * it.
	 */
	public static int EXECU_ERROR = 7;
	public static int SIGN_PROCESS = 6;
	public static int LENGTH_ERROR = 5;
	public static int PARAME_ERROR = 4;
	public static int PACKET_SERIAL_REPEAT = 3;
	public static int SEND_TO_SERVER_FAIL = 3;
	public static int PACKET_CHECK_ERROR = 2;
	public static int VERIFY_PIN_PROCESS_PRESS_KEY = 4;
	public static int UNKNOW_PACKET = 1;
	public static int UNKNOW_INSTRUCTION = 4;
	public static int HBBOX_OK = 0;
	public static int HBBOX_PAY_FAIL = 17;
	public static int OUT_TIME = 12;
	public static int BT_DISCONNECT = 16;
	public static int PIN_LENGH_ERROR = 18;
	public static int CHANGE_PIN_PROCESS_PRESS_KEY = 5;
	/**
	 * The process ids fill 0 through 10; INIT, VERIFY_PIN and CHANGE_PIN (0, 1, 2) have press-key
	 * partners three higher (3, 4, 5), while SIGN 6 and BT_PAIR 9 have theirs one higher (7 and
	 * 10).
	 */
	public static int INIT_PROCESS = 0;
	public static int INIT_PROCESS_PRESS_KEY = 3;
	public static int BT_PAIR_PROCESS = 9;
	public static int BT_PAIR_PRESS_KEY = 10;
	public static int BT_COMMUNICATE_FAIL = 14;
	public static int PASSWORD_NO_CHANGE = 15;
	public static int CCB_CHANGE_PASSWORD = 15;
	public static int CCB_CHANGE_PASSWORD_FAIL = 17;
	public static int CONNECT_DEV_SUCCESS = 19;
	public static int OVER_ECASH_LIMIT = 20;
	public static int OVER_ECASH = 21;
	public static int USERID_NOT_OPEN_REV = 22;
	public static int USERID_NOT_SUPPLY_REV = 23;
	public static int CARDNUM_FIRMNAME_NOT_MATCH = 24;
	public static int IDNUM_OWNER_NOT_MATCH = 25;
	public static int CARDNUM_EXIST = 26;
	public static int CARDNUM_OWNER_NOT_MATCH = 27;
	public static int FIRMNAME_NULL = 28;
	public static int REV_CARD_NUM_NULL = 29;
	public static int QUERY_ACCOUNT_INFO = 28;
	public static int QUERY_TRANSFER_LIST = 29;
	public static int NO_SPACE = 26;
	public static int FIRM_OWNER_NULL = 30;
	public static int FIRM_OWNER_IDNUM_NULL = 31;
	public static int FIRM_OWNER_PHONE_NUM_NULL = 32;
	public static int CONFIRM_EXIT_APP = 32;
	public static int NOT_CONNECT_DEV = 31;
	public static int CREDIT_LOAD_AMOUNT_NULL = 33;
	public static int CONNECT_DEV_OVERTIME = 33;
	public static int CONNECT_DEV_SESSION_KEY_FAILED = 34;
	public static int REV_AMOUNT_NULL = 34;
	/**
	 * The SW_ codes run 35 through 43 and continue with DEV_APP_DISMATCH and the PIN_LEN_ codes up
	 * to 46; PLEASE_CONFIRM_POWER_ON_DEVICE also uses 40, the same as SW_CANT_DEAL.
	 */
	public static int SW_AC_ERROR = 35;
	public static int SW_USE_CONDITION_ERROR = 36;
	public static int SW_UNSUPPORT = 37;
	public static int SW_NO_SPACE = 38;
	public static int SW_APP_LOCKED = 39;
	public static int SW_CANT_DEAL = 40;// 冻结
	public static int SW_DATA_LACK = 41;// 数据不合法
	public static int SW_NO_SERVER = 42;// 没有后台
	public static int SW_TRANS_ERROR = 43;// 返回交易不常成功
	public static int DEV_APP_DISMATCH = 44;// 设备与应用不匹配
	public static int PIN_LEN_ZERO = 45;// 输入的文本为空
	public static int PIN_LEN_ERROR = 46;// 输入的文本长度错误
	/**
	 * App kinds use 0, 1 and 2, the same values as INIT_PROCESS, VERIFY_PIN_PROCESS and
	 * CHANGE_PIN_PROCESS, so compare them only where an app kind is expected.
	 */
	public static int APP_ONLINE = 0;
	public static int APP_QUANCUN = 1;
	public static int APP_ECASH = 2;
	public static int ACCOUNT_LOGOUT = 30;
	/**
	 * From 47 up to 93 each value belongs to exactly one event code, with length fields such as
	 * SINGLE_CONTAINER_DATA_LEN aside, so unlike the lower codes these can be told apart by value.
	 */
	public static int TRANSFER_AFTER_PIN = 47;
	public static int PLEASE_CONFIRM_POWER_ON_DEVICE = 40;
	public static int PAIR_AFTER_PIN = 85;
	public static int PAIR_PIN_INPUT = 86;
	public static int KEY_BIND_PHONE_AFTER_INPUT_PIN = 89;
	public static int INPUT_PIN_BEFORE_KEY_BIND_PHONE = 90;
	public static int KEY_BIND_PHONE_CONFIRM = 92;
	public static int BT_PAIR_FAIL = 83;
	public static int BT_PAIR_SUCCESS = 84;
	public static int KEY_BIND_PHONE_FAIL = 91;
	public static int KEY_BIND_PHONE_START = 93;
	public static int HASN_AND_SIGN = 87;
	public static int CHG_PIN_SUCCESS = 59;
	public static int VERIFY_PIN_SUCCESS = 58;
	public static int INIT_SUCCESS = 69;
	public static int SIGN_SUCCESS = 60;
	public static int INIT_PRESS_KEY = 68;
	public static int INIT_PIN_NO_CHANGE = 61;
	public static int INIT_FAILURE = 62;
	public static int VERIFY_PIN_FAIL = 63;
	public static int CHG_PIN_FAIL = 64;
	public static int CHG_PIN_CANCEL = 65;
	public static int CHANGE_PIN_PRESS_KEY = 67;
	public static int PROGRESS = 66;
	public static int INITING = 57;
	public static int PRESS_KEY = 55;
	public static int KEY_BATTERY_LEVEL = 76;
	public static int KEY_LOCK = 51;
	public static int KEY_BIND_LIST_FULL = 88;
	public static int SIGN_REFUSE = 50;
	public static int SIGN_PRESS_KEY = 56;
	public static int DELETE_GET_CERT_THREAD = 75;
	/**
	 * At 200 this is above every other decimal-written code, the next highest being 102, so it
	 * cannot collide with them.
	 */
	public static int CONNECTION_CHANGE = 200;
	// 链接手机失败
	public static int CONNECT_DEV_FAIL = 78;
	// 断开手机
	public static int DISCONNECT_DEV_FAIL = 77;
	// 获取 证书
	public static int GET_CERT_SUCCESS = 73;
	public static int GET_SN_SUCCESS = 71;
	// 读取 证书
	public static int READ_CERT_FAIL = 74;
	// 获取逻辑序列号
	public static int GET_SN_FAIL = 70;
	// 设置超时时间
	public static int SET_PRESS_KEY_TIME_FAIL = 72;
	// 获取PIN剩余次数
	public static int GET_PIN_COUNT_SUCCESS = 79;
	// 获取PIN剩余次数
	public static int GET_PIN_COUNT_FAIL = 80;
	// 获取软件版本
	public static int GET_SW_VERSION_SUCCESS = 81;
	// 获取软件版本
	public static int GET_SW_VERSION_FAIL = 82;

	/**
	 * CCB_ codes fill 0 through 17 together with CCB_CHANGE_PASSWORD 15 and
	 * CCB_CHANGE_PASSWORD_FAIL 17 declared higher up; no CCB_ name has 18, and CCB_ERROR is 19.
	 */
	public static int CCB_COMM_ERROR = 8;// 通讯错误
	public static int CCB_INVALID_PASSWORD = 3;// 无效的PIN码
	public static int CCB_INVALID_PARAMETER = 5;// 无效参数
	public static int CCB_OPERATOR_OUTTIME = 4;// 操作超时
	public static int CCB_UNKOWN_ERROR = 6;// 未知错误
	public static int CCB_USER_CANCEL = 7;// 用户取消
	public static int CCB_NO_CERT = 9;// 客户端无证书
	public static int CCB_NO_DEVICE = 11;
	public static int CCB_PRESS_KEY = 13;// Ukey按键提示
	public static int CCB_INPUT_PIN = 12;// Ukey输入PIN码提示
	public static int CCB_ENERGY_LOW = 10;
	public static int CCB_FUNSION_RETURN = 14;
	public static int CCB_HASHTYPE_ERROR = 16;
	public static int CCB_ERROR = 19;
	public static int CCB_PIN_LOCK = 2;

	public static int CCB_DEVICE_FAILURE = 1;
	public static int CCB_OK = 0;
	/**
	 * Unlike the RT_ failures this hex value keeps the top bit clear, so it is a positive int,
	 * 268435459.
	 */
	public static int USC_INVALID_PARAMETER = 0x10000003;
	/**
	 * MPOS_ codes 20 and 21 sit just past the MPOSE_ range of 0 to 19.
	 */
	public static int MPOS_PACKET_CHECK_ERROR = 20;
	public static int MPOS_ERROR = 21;
	
	// E支付的错误码start
    public static final int RT_OK = 0;
    /**
     * RT_NO and RT_OVERTIME share 1, so a returned 1 alone does not say which of the two applies.
     */
    public static final int RT_NO = 1;
    public static final int RT_OVERTIME = 1;
    public static final int RT_NOSDCARD = 2;
    /**
     * Each 0x8-prefixed RT_ code sets the top bit and is therefore a negative int, with RT_FAILED
     * equal to Integer.MIN_VALUE; a sign test separates all of them from RT_OK, RT_NO and
     * RT_NOSDCARD, which stay at 0 to 2.
     */
    public static final int RT_FAILED = 0x80000000;
    public static final int RT_INVALID_PARAMETER = 0x8000000E;
    public static final int RT_BUFFER_SMALL = 0x8000000C;
    public static final int RT_UNKNOW_ERROR = 0x8000000F;
    public static final int RT_RANGE_OVERFLOW = 0x8000000B;
    public static final int RT_CONTAINER_IS_FULL = 0x80001105;
    public static final int RT_MEMORY_ALLOC_FAILED = 0x80000003;
    public static final int RT_NOT_SUPORT = 0x8000000D;
    public static final int RT_MUTEX_ERROR = 0x80000010;
    public static final int RT_CONTAINER_ENUM_OVER = 0x80001103;    
    public static final int RT_CONTAINER_NOT_EXIST = 0x80001101;	// 容器不存在
    public static final int RT_CONTAINER_EXIST = 0x80001102;	// 容器已经存在
    public static final int RT_CERT_RSA_EXIST = 0x80001201;	// RSA证书已经存在
    public static final int RT_FILE_IS_OCCUPIED = 0x80001202;	// 文件被占用，不能删除
    public static final int RT_CERT_DATA_EMPTY = 0x80001204;	// 证书数据没有导入，不能获取
    public static final int RT_DEVICE_INFO_INVALID = 0x80001002;	// 设备信息不合法
    public static final int RT_NOT_INITIALIZE = 0x80001106;	// 未初始化
    public static final int RT_CONTAINER_INFO_INVALID = 0x80001104;	// 容器信息不合法
    // E支付的错误码end
    
    
    // 只做文本的
    public static int USERID_ALPAHBET_DIGITAL_CHINESE_FIVE_TO_SIXTEEN = 1;
    public static int MAX_BANK_DATA_LEN=76;
    public static int MAX_CONTAINER=3;    
    /**
     * 228 equals MAX_CONTAINER times SINGLE_CONTAINER_DATA_LEN, 3 × 76, so these three must change
     * together.
     */
    public static int MAX_CONTAINER_DATA_LEN=228;
    public static int SINGLE_CONTAINER_DATA_LEN=76;
    /**
     * At 0x80001203 this fills the gap between RT_FILE_IS_OCCUPIED 0x80001202 and
     * RT_CERT_DATA_EMPTY 0x80001204, and like them it is negative as an int.
     */
    public static int RT_PRIVATE_KEY_SIZE_ERR=0x80001203;	// 私钥长度错误
    
    
    public static int CONTAINER_NAME_LEN=64;
    
    
    /**
     * The top bit is set here as well, so this is negative and falls with the other RT_ failures
     * under a sign test.
     */
    public static int RT_DATA_LEN_INCORRECT=0x80006700;// 请求数据长度错误
    
    public static int BANK_NAME_LEN=16;
	/**
	 * Together with MPOSE_TRADE_OUTTIME 12, MPOSE_CANCEL_ORDER 16, MPOSE_DEVICE_FAILURE 18 and
	 * MPOSE_COMM_ERROR 19 just below, these names sit between MPOSE values; 9 and 11 are reused by
	 * MPOSE_NO_PAINTER and MPOSE_LRC_VERIFY_FAIL.
	 */
	public static int USERID_EXIST = 9;
	public static int USERID_NOT_EXIST = 11;
	public static int MPOSE_TRADE_OUTTIME=12;	// 交易超时
	public static int MPOSE_CANCEL_ORDER=16;	// 客户取消交易
	public static int MPOSE_DEVICE_FAILURE=18;	// 终端故障
	public static int MPOSE_COMM_ERROR=19;	// 通讯错误
	/**
	 * 0x100 is 256 and 0x101 is 257, above every decimal-written code (the highest is 200), so
	 * HTTP failures never equal one of those.
	 */
	public static int HTTP_REQUEST_ERROR=0x100;
	public static int HTTP_SERVER_RETURN_ERROR=0x101;
	
	/**
	 * The MPOSE_ values cover 0 through 19 without gaps: 0 to 11, 13 to 15 and 17 are declared
	 * here, while 12, 16, 18 and 19 come from the block just above, which the numbered comments
	 * below only point to.
	 */
	public static int MPOSE_OK=0;
	public static int MPOSE_NO_MAIN_KEY=1;
	public static int MPOSE_NO_WORK_KEY=2;
	public static int MPOSE_ERROR_CHECKVALUE=3;
	public static int MPOSE_ERROR_PARAME=4;	// 参数错误
	public static int MPOSE_ERROR_CHANGEDATE_LEN=5;	// 数据透传长度错误
	public static int MPOSE_ERROR_FRAME=6;	// 报文非法
	public static int MPOSE_EXECU_EXCEPTION=7;	// 执行异常
	public static int MPOSE_FAIL_SQDATA=8;
	
	
	public static int MPOSE_NO_PAINTER=9;	// 无纸
	public static int MPOSE_UNKNOW_ORDER=10;	// 未知指令
	public static int MPOSE_LRC_VERIFY_FAIL=11;	// 校验失败
	// 12：交易超时
	public static int  MPOSE_OTHER_EXCEPTION=13;// 其他异常
	public static int  MPOSE_TERMIAL_LOCK=14;	// 加密机锁定
	public static int  MPOSE_UNSUPPORT_PARAME=15;	// 不支持的参数
	// 16：客户取消交易
	public static int  MPOSE_NO_SIGNIN=17;	// 未签到
	// 18:终端故障
	// 19:通讯错误

}
