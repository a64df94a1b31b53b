/*
 * Static helpers that need init with a Context before any string lookup. They mask personal
 * numbers for display, format money and dates for the China locale, indent JSON text, and check
 * for an su binary, caching that answer for the rest of the process.
 */
package webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 公共方法类
 */
public final class CommonUtil {
    private static final int  kSystemRootStateUnknow  = -1;//root状态未确认

    private static final int  kSystemRootStateDisable = 0;//设备未root

    private static final int  kSystemRootStateEnable  = 1;//设备已经root

    /**
     * Set by init; every resource lookup here dereferences it, so init must be called first.
     */
    private static Context sContext;

    /**
     * Always two decimals and at least one integer digit, so 0.5 formats as 0.50.
     */
    private static DecimalFormat df = new DecimalFormat("#0.00");

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        sContext = context;
    }

    private static int systemRootState = kSystemRootStateUnknow;

    /**
     * Get string from string.xml
     */
    public static String getString(@StringRes int resId) {
        return sContext.getString(resId);
    }

    /**
     * Get string from string.xml
     */
    public static String getString(@StringRes int resId, Object... args) {
        return sContext.getString(resId, args);
    }

    public static String getStringFromRes(@StringRes int textId) {
        return sContext.getResources().getString(textId);
    }


    /**
     * 将 float 转化成人民币的显示格式
     */
    public static String getRMBFormat(float number) {
        // Prefixes the China locale currency symbol to the two-decimal amount, e.g. 12.5f gives
        // the symbol followed by 12.50.
        return NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA) + df.format(number);
    }

    /**
     * 根据时间戳得到日期
     */
    public static String getDateFormat(long c) {
        // The long is taken as epoch milliseconds and shown as year.month.day in the default time
        // zone.
        return format.format(c);
    }

    /**
     * Inserts a newline after each opening bracket and comma and before each closing bracket,
     * indenting new lines with one tab per nesting level; {"a":1,"b":[2]} becomes lines {, tab
     * "a":1,, tab "b":[, two tabs 2, tab ], }.
     */
    public static String formatJson(String jsonStr) {
        int level = 0;
        StringBuilder jsonForMatStr = new StringBuilder();
        for (int i = 0; i < jsonStr.length(); i++) {
            char c = jsonStr.charAt(i);
            // Indentation for a new line is added when the next character arrives, using the level
            // in effect before that character is handled.
            if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                jsonForMatStr.append(getLevelStr(level));
            }
            switch (c) {
                case '{':
                case '[':
                    jsonForMatStr.append(c).append("\n");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c).append("\n");
                    break;
                case '}':
                case ']':
                    jsonForMatStr.append("\n");
                    level--;
                    jsonForMatStr.append(getLevelStr(level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }
        return jsonForMatStr.toString();
    }

    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }

    /**
     * 将身份证号码设置为 "************" + 后六位
     */
    public static String getIdentityNo(String identityNo) {
        // Keeps the last six characters behind twelve asterisks, e.g. ABCDEFGHIJ gives
        // ************EFGHIJ; a non-empty value shorter than six characters throws
        // StringIndexOutOfBoundsException.
        return TextUtils.isEmpty(identityNo) ? "" : "************" + identityNo.substring(identityNo.length() - 6, identityNo.length());
    }

    /**
     * 将银行卡号设置为"1234 **** **** 5678"
     */
    public static String getBandCardNo(String cardNo) {
        // Keeps the first and last four characters, e.g. 1234567890123456 gives 1234 **** ****
        // 3456; the value needs at least four characters.
        return TextUtils.isEmpty(cardNo) ? "" : cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4,
                cardNo.length());
    }

    /**
     * 手机号码只显示前三位和后四位
     */
    public static String getMobileNo(String mobileNo, String defaultValue) {
        // Shows the first three and last four characters, e.g. 12345678901 gives 123 **** 8901;
        // null or empty input returns defaultValue rather than an empty string.
        return !TextUtils.isEmpty(mobileNo) ? mobileNo.substring(0, 3) + " **** "
                + mobileNo.substring(mobileNo.length() - 4, mobileNo.length()) : defaultValue;
    }

    public static String getAccountName(String name) {
        // Replaces only the first character, so Alice becomes *lice and a one-character name
        // becomes a lone asterisk.
        return TextUtils.isEmpty(name) ? "" : "*" + name.substring(1, name.length());
    }


    /**
     * The first call probes five system directories for a file named su and stores the outcome in
     * systemRootState; later calls return the cached answer without touching the file system.
     */
    public static boolean isRootSystem()
    {
        boolean  bFileExists = false;

        if(systemRootState == kSystemRootStateEnable)
        {
            bFileExists = true;
        }
        else if(systemRootState == kSystemRootStateDisable)
        {
            // already known to be not rooted
        }
        else
        {
            String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
            try{

                for(int i=0; i < kSuSearchPaths.length;i++)
                {
                    File file = new File(kSuSearchPaths[i] + "su");
                    if(file.exists())
                    {
                        bFileExists = true;
                        systemRootState = kSystemRootStateEnable;
                        return true;
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // Reached when no su file was found or the probe threw, so both cases are cached as
            // not rooted.
            systemRootState = kSystemRootStateDisable;
            bFileExists     = false;
        }

        return bFileExists;
    }

    /**
     * Returns null for a null or empty package name or one the PackageManager cannot find;
     * otherwise the package's signing signatures.
     */
    private static Signature[] getRawSignature(Context context, String packageName)
    {
        if ((packageName == null) || (packageName.length() == 0))
        {
            return null;
        }
        PackageManager localPackageManager = context.getPackageManager();
        PackageInfo localPackageInfo;
        try
        {
            localPackageInfo = localPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (localPackageInfo == null)
            {
                return null;
            }
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            return null;
        }

        return localPackageInfo.signatures;
    }

}
