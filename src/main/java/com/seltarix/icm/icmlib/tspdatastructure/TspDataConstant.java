/*
 * Shared constants for the reader and card layer: fixed hex command strings, transport kinds, int
 * result codes, connection states, message codes, and service and characteristic UUIDs. Because
 * this is an interface, every field is implicitly public static final, so the fields written
 * without modifiers are also compile-time constants. Any class that implements it can use the
 * names unqualified.
 */
package com.seltarix.icm.icmlib.tspdatastructure;

import java.util.UUID;

public interface TspDataConstant {
	/**
	 * 0xFF is 255.
	 */
	public int READ_DATA_LEN = 0xFF;
	/**
	 * Upper bound paired with the minimum below.
	 */
	public int HB_MAX_PIN_LENGTH = 8;
	public int HB_MIN_PIN_LENGTH = 2;
	
	/**
	 * Each command string is 20 hex digits, which is 10 bytes.
	 */
	public String TERMINALPOWERON="62000000000000000000";
	public String TERMINALPOWEROFF="63000000000000000000";
	/**
	 * Seven bytes written as 14 hex digits.
	 */
	public String TERMINALATR = "3b808131fe15db";
	public String DELAYREQUST="80000000000000800100";
	public String DATA_NOT_COMPLETE = "8000000000000040fe00";
	
	/**
	 * Transport kinds. The values are distinct so they can be compared as plain ints.
	 */
	public int TYPE_WAVE = 0;
	public int TYPE_USB = 1;
	public int TYPE_BLUE = 2;
	
	/**
	 * Success is 0. RT_OVERTIME and RT_NOSDCARD also leave the top bit clear, so they are
	 * non-negative. Every code built on 0x80000000 has the sign bit set and is negative as a Java
	 * int, so a check of result < 0 separates those codes.
	 */
	public int RT_OK = 0x00000000;
	public int RT_OVERTIME = 0x00000001;
	public int RT_UNKNOW_ERROR = 0x8000000F;
	public int RT_FAILED = 0x80000000;
	/**
	 * Codes of the form 0x8000_XXXX keep a four-hex-digit value in the low 16 bits. Masking with
	 * 0xFFFF recovers it, for example 0x8000_6A84 & 0xFFFF = 0x6A84.
	 */
	public int RT_SPACE_NOT_ENOUGH = 0x8000_6A84;
	
	public int RT_MEMORY_ALLOC_FAILED = 0x80000003;
	public int RT_BUFFER_SMALL = 0x8000000C;
	public int RT_RANGE_OVERFLOW = 0x8000000B;
	
	public int RT_NOT_SUPORT = 0x8000000D;
	public int RT_MUTEX_ERROR = 0x80000010;
	public int RT_INVALID_PARAMETER = 0x8000000E;
	
	/**
	 * The low halves here match the card status words of the same names. The 0x8000_1xxx codes
	 * below use values outside that pattern.
	 */
	public int RT_CLA_LINE_PROTECT_NO_MATCH = 0x8000_6900;
	public int RT_STATE_MACHINE_INVALID = 0x8000_6901;
	public int RT_PIN_LOCKED = 0x8000_6983;
	public int RT_CLA_NOT_SUPPORT = 0x8000_6E00;
	public int RT_INS_NOT_SUPPORT = 0x8000_6D00;
	public int RT_PIN_INVALID = 0x8000_63C0;
	public int RT_USE_STATE_NOT_ENOUGH = 0x8000_6985;
	public int RT_LINE_PROTECT_INVALID = 0x8000_6988;
	public int RT_DATA_INVALID = 0x8000_6984;
	public int RT_DATA_LEN_INCORRECT = 0x8000_6700;
	public int RT_RESPONSE_LEN = 0x8000_6100;
	public int RT_OFFSET_RANGE_OVERFLOW = 0x8000_6B00;
	public int RT_SAFELY_STATE_NO_ENOUGH = 0x8000_6982;
	public int RT_KEY_INDEX_NOT_SUPPORT = 0x8000_9403;
	public int RT_KEY_STRUCTURE_NOT_BUILDED = 0x8000_6A8B;
	public int RT_KEY_LOCK = 0x8000_6A83;
	public int RT_NO_MF_OR_CARD_LOCKED = 0x8000_6A81;
	public int RT_CONTAINER_NOT_EXIST = 0x8000_1101;
	public int RT_CONTAINER_EXIST = 0x8000_1102;
	public int RT_CERT_DATA_EMPTY = 0x8000_1204;
	public int RT_CONTAINER_ENUM_OVER = 0x8000_1103;
	public int RT_NOT_INITIALIZE = 0x8000_1106;
	public int RT_FILE_TYPE_NO_MATCH = 0x8000_6981;
	public int RT_CONTAINER_IS_FULL = 0x8000_1105;
	public int RT_CERT_RSA_EXIST = 0x8000_1201;
	public int RT_FILE_EXIST = 0x8000_6A89;
	public int RT_CONTAINER_INFO_INVALID = 0x8000_1104;
	public int RT_FILE_IS_OCCUPIED = 0x8000_1202;
	public int RT_PRIVATE_KEY_SIZE_ERR = 0x8000_1203;
	public int RT_DEVICE_INFO_INVALID = 0x8000_1002;
	public int RT_FUND_NOT_ENOUGH = 0x8000_9401;
	
	public int RT_MAC_TAC_INVALID = 0x8000_9406;
	

	public int RT_FILE_NOT_FOUND = 0x8000_6A82;
	public int RT_EF_NO_SELECTED = 0x8000_6986;
	public int RT_NO_SD_DEVICE = 0x8000_1003;
	public int RT_DESTROYPARAMS_ERROR = 0x8000_1005;
	public int RT_INITPARAMS_ERROR = 0x8000_1004;
	public int RT_DEVICE_SDSCEXCEPTION = 0x8000_1001;
	public int RT_PARA_INVALID = 0x8000_6A86;

	
	public int RT_RESPONSE_LEN_INVALID = 0x80006C00;
	public int RT_MAC_INVALID = 0x80009302;
	public int RT_DATA_FIELD_INVALID = 0x80006A80;
	
	
	
	public int RT_NOSDCARD = 2;
	public int RT_NOT_RESPONSE_DATA = 0x80006F00;
	
	
	/**
	 * Connection states, ordered from none to connected.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_DISCONNECTED = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	
	/**
	 * Message codes run from 1 to 6 without gaps.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_SERVERICE_DISCOVERIED = 6;
	/**
	 * This has bit 27 set rather than the sign bit, so it is positive and cannot equal any
	 * 0x8000_xxxx result code.
	 */
	public static final int DEV_IS_DISCONNECT = 0x0800_0001;
	public static final int RT_BTDISCONNECT = 0x0000_0003;
	/**
	 * In decimal these are 200, 300 and 400.
	 */
	public static final int CONNECTION_CHANGE = 0xC8;
	public static final int CONNEC_BREAK=0x12C;
	public static final int KEY_SHUT_DOWN=0x190;

	/**
	 * There are two parallel sets of four UUIDs: an RX and a TX service, each with an RX and a TX
	 * characteristic. The first set is marked with the _CEB suffix.
	 */
	public static final UUID UUID_CLIENT_RX_SERVICES_CONFIG_CEB = UUID.fromString("8e5b94ed-ae8a-489f-8a64-9de27e4b3574");
	public static final UUID UUID_CLIENT_TX_SERVICES_CONFIG_CEB =  UUID.fromString("53512537-c7ce-44a6-9beb-e0ad937caf32");
	public static final UUID UUID_CLIENT_TX_CHARACTERISTIC_CONFIG_CEB =  UUID.fromString("8edcf2b6-2c2a-4c7f-9d4b-e54a8ef1ba18");
	public static final UUID UUID_CLIENT_RX_CHARACTERISTIC_CONFIG_CEB = UUID.fromString("2b6ae20b-a12a-4254-8abd-14693755e594");	
	public static final UUID UUID_CLIENT_RX_SERVICES_CONFIG = UUID.fromString("b80ef097-5332-482a-a0bb-795402319a2f");
	public static final UUID UUID_CLIENT_TX_SERVICES_CONFIG =  UUID.fromString("1193439d-c7cf-4494-83ce-7dc7079c7b3f");
	public static final UUID UUID_CLIENT_TX_CHARACTERISTIC_CONFIG =  UUID.fromString("25ccb710-151b-4d8e-b328-38f3fb42dc2e");
	public static final UUID UUID_CLIENT_RX_CHARACTERISTIC_CONFIG = UUID.fromString("5712bd0c-6ffd-4890-ad1e-90a4c0f9ceec");	
	
	public static final int RANDOM_BLOCK_LEN = 16;
	public static final int MAX_FILE_COUNT = 248;
	
}
