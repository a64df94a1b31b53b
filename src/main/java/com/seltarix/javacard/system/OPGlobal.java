/*
 * Shared constants for the card system: buffer sizes and offsets, command-table indexes, applet
 * states, privilege bits, status words and key-type codes, all implicitly public static final as
 * interface fields.
 */
package com.seltarix.javacard.system;

public interface OPGlobal {


    //length
    short LENGTH_BUFFER_FORCHECKDAP = 1;
    short LENGTH_BUFFER_FORDAP = 149;
    /**
     * 149 DAP bytes plus 1 check byte; OPApplet.initDAPObject allocates exactly this many for
     * GSystem.baDAP.
     */
    short LENGTH_BUFFER_FOR_PROCESS_DAP = 150;
    short LENGTH_BUFFER_FORLINK = 21;
    short LENGTH_MAX_AID = 16;
    short LENGTH_MAX_DAP = 128;
    short LENGTH_LOAD_FILE_HASH = 20;

    //offset
    short OFFSET_BUFFER_LINK = 0;
    short OFFSET_BUFFER_DAP = 0;
    /**
     * Starts right after the 149-byte DAP area, so the check byte is the last of the 150.
     */
    short OFFSET_BUFFER_CHECKDAP = 149;



    //buffers
    byte CARD_TERMINATED = -1;
    short CARD_STATE_OFFSET = 0;
    short CARD_BEHAVIOR_OFFSET = 1;
    byte CM_COMMAND_NUMBER = 14;
    /**
     * Matches the secDomainCM argument OPApplet's constructor passes to initSDCommand, which gives
     * a 12-slot table.
     */
    byte SD_COMMAND_NUMBER = 11;
    short INHOUSE_CMD_NUMBER = 2;
    short PERSO_CMD_NUMBER = 4;
    byte CLOSE_PERSO = 2;
    byte CLOSE_PERSO_OFFSET = 0;

    //GInstall Context
    byte REGISTER_UNDER_CLASS = 1;
    byte REGISTER_FREE = 2;
    short REGISTER_OFFSET = 2;

    //GInstall Instruction index
    byte INDEX_SELECT = 0;
    byte INDEX_INIT_UPDATE = 1;
    byte INDEX_EXTER_AUTH = 2;
    byte INDEX_GET_DATA = 3;
    byte INDEX_GET_STATUS = 4;
    /**
     * The _SD indexes match where initSDCommand places SetStatus (4), PutData (5) and PutKey (6);
     * slot 7 holds card manager entry 8 when the table has 13 slots.
     */
    byte INDEX_PUT_DATA_SD = 5;
    byte INDEX_PIN_CHANGE_SD = 7;
    byte INDEX_PIN_CHANGE = 8;
    byte INDEX_INSTALL = 9;
    byte INDEX_LOAD = 10;
    byte INDEX_DELETE = 11;
    byte INDEX_STOREDATA = 12;
    byte INDEX_GET_RESPONSE = 13;




    //PutKey Instruction index
    byte INDEX_PUT_DATA = 6;
    /**
     * INDEX_PUT_DATA and INDEX_PUT_KEY_SD are both 6; in the security domain table slot 6 holds
     * the PutKey handler.
     */
    byte INDEX_PUT_KEY_SD= 6;
    byte INDEX_PUT_KEY = 7;
    byte INDEX_DELETE_KEYSET = 19;

    //GPersonalization
    //Set Config Instruction index
    byte INDEX_SET_CONFIG = 14;
    byte INDEX_SET_STATUS = 5;
    byte INDEX_SET_STATUS_SD = 4;
    byte INDEX_SET_ATR = 15;
    byte INDEX_VERIFY_CHV = 16;
    byte INDEX_SET_PERSO_CMD = 17 ;
    byte INDEX_SPEED_PUTKEY = 18;

    //APPLET_STATE
    byte APPLET_DEFAULT = 4;
    byte APPLET_G_PIN_CHANGE = 2;
    byte APPLET_INSTALLED = 3;
    byte APPLET_LOCKED = (byte)0xFF;
    byte APPLET_CM_TERMINATED = 8;
    byte APPLET_CM_LOCK = 16;



    //DataType
    short END_MARKER = -1;
    short JUMP_MARKER = 0;

    //Access
    byte S_DOMAIN_MAND_DAP = 1;
    byte S_DOMAIN_DELEGATE = 32;
    byte S_DOMAIN_DAP = 64;

    //Response reason SW

    short SW_CRYPTOGRAM_NOT_VERIFIED = 0x6300;
    short SW_MORE_DATA = 0x6310;
    short SW_WRONG_CHECK_VALUE = (short)0x9485;
    short SW_ALGO_NOT_SUPPORTED = (short)0x9484;
    short SW_OP_CM_LOCKED = 0x6283 ;

    short SW_DATA_NOT_FOUND = 0x6A88;
    /**
     * Both data-not-found constants carry the same status word.
     */
    short SW_REF_DATA_NOT_FOUND = 0x6A88;

    //Response reason SW over 8 bits

    byte INVALID_PRIVILEGE = (byte)32;
    byte INVALID_PRIVILEGE_NODAP = (byte)97;



    /**
     * The privilege bit OPApplet's constructor tests to choose allocation mode 1 and read the
     * extra short.
     */
    short SD_PRIVILEGE = 128;


    byte RSA_PUBLIC_EXP_KEY_TYPE = (byte)160;
    byte RSA_PUBLIC_MOD_KEY_TYPE = (byte)161;
    byte RSA_PRIVATE_MOD_KEY_TYPE = (byte)162;
    byte RSA_PRIVATE_EXP_KEY_TYPE = (byte)163;
    byte RSA_CRT_P_KEY_TYPE = (byte)164;
    byte RSA_CRT_Q_KEY_TYPE = (byte)165;
    byte RSA_CRT_PQ_KEY_TYPE = (byte)166;
    byte RSA_CRT_DP1_KEY_TYPE = (byte)167;
    byte RSA_CRT_DQ1_KEY_TYPE = (byte)168;
    byte DES_KEY = (byte)128;
    byte DES_CBC = (byte)130;
    byte DES_ECB = (byte)129;
    boolean C_OP21 = true;
    short SPEED_PUTKEY = 470;
    short DELETE_KEYSET = 0xd4;


}
