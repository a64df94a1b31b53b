/*
 * Shared constants for the terminal code. TerminalSession implements this interface so it can use
 * the state, mode and result codes without qualifying them.
 */
package com.seltarix.bluetooth.protocol;

import java.util.UUID;

public interface ProtocolConstants {

    /**
     * STATE_IDLE is the initial value of TerminalSession.state.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_BUSY = 1;
    public static int STATE_DONE = 2;

    public static boolean FLAG_DISABLED = false;
    /**
     * Each of these command strings has 20 hex characters, or 10 bytes, the same as
     * TerminalSession's HEADER_SIZE. SETUP_HEX has 14 characters, or 7 bytes.
     */
    public static String CMD_62_HEX = "62000000000000000000";
    public static String CMD_63_HEX = "63000000000000000000";
    public static String SETUP_HEX = "3b808131fe15db";
    public static String CMD_80_A_HEX = "80000000000000800100";
    public static String CMD_80_B_HEX = "8000000000000040fe00";

    /**
     * Error codes have the top bit set, so as Java ints they are negative. RESULT_OK and the other
     * results are zero or positive.
     */
    public static int ERROR_GENERIC = 0x80000000;

    public static int RESULT_OK = 0x00000000;

    public static int RESULT_ONE = 0x00000001;

    public static int RESULT_TWO = 0x00000002;

    public static int RESULT_THREE = 0x00000003;

    public static int ERROR_NOT_ENABLED = 0x80001002;

    public static int ERROR_NOT_SUPPORTED = 0x80006700;

    public static int DEFAULT_TIMEOUT_MS = 1000;


    public static int MODE_READ = 1;
    public static int MODE_WRITE = 2;
    /**
     * TerminalSession requires MODE_CONNECTED before open succeeds and before transmitApdu sends.
     */
    public static int MODE_CONNECTED = 3;
    public static int MODE_BOND = 4;
    public static int MODE_PAIR = 5;
    public static int MODE_RESET = 6;

    public static int PRIORITY_LOW = 1;
    public static int PRIORITY_HIGH = 2;
    public static int PRIORITY_NONE = 0;
    public static int PRIORITY_MAX = 3;

    public static int RETRY_DELAY_MS = 20;

    public static int RETRY_COUNT = 10;

    public static UUID SERVICE_UUID
            = UUID.fromString("8e5b94ed-ae8a-489f-8a64-9de27e4b3574");
    public static UUID READ_CHAR_UUID
            = UUID.fromString("53512537-c7ce-44a6-9beb-e0ad937caf32");
    public static UUID WRITE_CHAR_UUID
            = UUID.fromString("8edcf2b6-2c2a-4c7f-9d4b-e54a8ef1ba18");
    public static UUID NOTIFY_CHAR_UUID
            = UUID.fromString("2b6ae20b-a12a-4254-8abd-14693755e594");
    public static UUID DESCRIPTOR_UUID
            = UUID.fromString("b80ef097-5332-482a-a0bb-795402319a2f");

    public static UUID SERVICE_TWO_UUID
            = UUID.fromString("1193439d-c7cf-4494-83ce-7dc7079c7b3f");
    public static UUID SERVICE_THREE_UUID
            = UUID.fromString("25ccb710-151b-4d8e-b328-38f3fb42dc2e");
    public static UUID SERVICE_FOUR_UUID
            = UUID.fromString("5712bd0c-6ffd-4890-ad1e-90a4c0f9ceec");
}
