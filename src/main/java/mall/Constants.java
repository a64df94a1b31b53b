/*
 * Shared string constants: a topic prefix, two keys for version codes, and several namespaced
 * action strings for merchant payment, trade-result notification and opening, automatic launch,
 * and UI launch.
 */
package mall;

public class Constants {
	public static final String  TOPIC_MERPAY = "qrc/merpay/";
	public static final String REL_VER_CODE = "relVerCode";
	public static final String VER_CODE = "cerCode";
	
	
	public static final String ACTION_INTENAL_MERPAY = "com.seltarix.vas.action.merpay";
    public static final String ACTION_NOTIFICATION_TRADE_RESULT = "com.seltarix.vas.action.ACTION_NOTIFICATION_TRADE_RESULT";
    public static final String ACTION_OPEN_TRADE_RESULT = "com.seltarix.vas.action.ACTION_OPEN_TRADE_RESULT";
    public static final String ACTION_AUTO_LAUNCH_TRADE_RESULT = "com.seltarix.vas.action.AUTO_LAUNCH_TRADE_RESULT";
    
    public static final String ACTION_LAUNCHUI = "com.seltarix.icm.action.LAUNCHUI";
}
