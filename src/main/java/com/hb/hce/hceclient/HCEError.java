package com.hb.hce.hceclient;

/**
 * Error codes shared across client calls and callbacks; ERROR_NONE means success, so new codes
 * should not take its place.
 */
public enum HCEError {

	/**
	 * Position 0 means no error.
	 */
	ERROR_NONE,// 0
	ERROR_GENERAL,// 通用错误信息
	ERROR_NOT_INITIALIZED,// 没有初始化
	ERROR_DATA,// 传输参数错误
	ERROR_ALREADY_STARTED,// 已经启动了
	ERROR_PARSE_RESPONSE_DATA,// 解析返回数据错误
	ERROR_WRONG_STATE,// 错误的状态
	ERROR_ALREADY_BINDUSER,// 已经绑定用户了
	/**
	 * Covers shared preferences, database and file storage failures alike.
	 */
	ERROR_STORAGE,// 本地存储错误，sp和数据库，文件存储操作错误
	ERROR_NO_NETWORK,// 没有网络
	ERROR_NETWORK_UNKNOWN,// 未知的网络错误
	ERROR_CONNECTION_REFUSED,// 客户端请求失败
	ERROR_REMOTE_HOST_CLOSED,// 客户端请求失败
	ERROR_HOST_NOT_FOUND,// 找不到主机
	ERROR_NETWORK_TIMEOUT,// 客户端请求超时
	ERROR_SSL_HAND_SHAKE_FAILED,// SSL握手失败
	ERROR_PROXY,// 代理错误
	/**
	 * The ERROR_NETWORK_CONTENT_* codes describe server replies that deny or lack the requested
	 * content.
	 */
	ERROR_NETWORK_CONTENT_UNKNOWN,
	ERROR_NETWORK_CONTENT_ACCESS_DENIED,
	ERROR_NETWORK_CONTENT_OPERATION_NOT_PERMITTED,
	ERROR_NETWORK_CONTENT_NOT_FOUND,
	ERROR_NETWORK_CONTENT_AUTHENTICATION_REQUIRED,
	ERROR_PROTOCOL_FAILURE, // 客户端请求失败
	ERROR_NETWORK_SERVER_ERROR,// 服务器错误
	ERROR_NETWORK_SERVICE_UNAVAILABLE,// 服务不可用
	ERROR_PUSH_NOTIFICATION_ID_EMPTY,// 获取推送消息id为空
	ERROR_PUSH_NOTIFICATION_INVALID_DATA,// 获取的推送消息非法
	ERROR_PUSH_NOTIFICATION_TIMEOUT,// 获取推送消息超时
	ERROR_PUSH_NOTIFICATION_UNAVAILABLE,// 推送消息不可用
	ERROR_CARD_APPLY,// 卡片申请错误
	ERROR_CARD_ACTIVATION_CODE_APPLY,
	ERROR_CARD_ACTIVATE,
	ERROR_CARD_DELETE, // 卡片删除错误
	ERROR_CARD_LOCK, // 卡片锁定失败
	ERROR_CARD_UNLOCK, // 卡片解锁失败
	ERROR_CARD_WIPE, // 卡片清除错误
	ERROR_KEY_TOKENS_WIPE,// 密钥令牌清除错误
	/**
	 * Transaction failures caused by bad POS commands, key tokens or card profile data.
	 */
	ERROR_PAYMENT_TRANSACTION_FAILED_INCORRECT_POS_APDU, // pos传来的APDU不正确
	ERROR_PAYMENT_TRANSACTION_FAILED_INVALID_KEY_TOKEN, // 无效的密钥令牌
	ERROR_PAYMENT_TRANSACTION_FAILED_INVALID_CARD_PROFILE, // 无效的卡片配置
	ERROR_TRANS_FAILURE,
	ERROR_TRANS_UPDATE,
	ERROR_USERID_EMPTY, // 用户信息为空
	ERROR_CARD_REQUEST_INVALID_DATA, // 申请请求数据错误
	/**
	 * Raised when the cps library is outdated or absent.
	 */
	ERROR_CPS_LIB_NEED_UPGRADED, // cps库需要更新
	ERROR_CPS_LIB_NO_EXIST, // cps库不存在
	ERROR_PUSH_SESSION_NO_FOUND,
	ERROR_MOBILE_MODLE_INVALID; // 移动终端非法
}
