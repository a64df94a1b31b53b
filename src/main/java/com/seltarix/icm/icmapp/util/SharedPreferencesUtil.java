/*
 * Wraps Android SharedPreferences for app-wide settings, Java-serialized objects and lists, and
 * adds two helpers that rebuild a 16-byte block with a checksum and send it to the band. Most
 * accessors open a named private preferences file through HBApplication.mContext, so that context
 * must be set before any call. Writers use commit(), which writes synchronously, and readers
 * return a fixed default (such as "", "00", "0" or true) when the key is absent. A setter and its
 * getter only match if they use the same file and key names. Objects and lists are stored as
 * Base64 text of their serialized bytes.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.bean.AVDListInfo;
import com.seltarix.icm.icmapp.bean.NoteListItem;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharedPreferencesUtil {

    public static String RANDOM = "random";

    public static String USER = "user";
    public static String PAMID = "pamid";
    /**
     * Name of the preferences file that clearSPData wipes.
     */
    public static String ORGANDCARDNAME = "organdcardname";


    /**
     * Stores value under key "path" in the "PhotoPath" file, where takePhotoPath reads it back.
     */
    public static void storagePhotoPath(final String value) {


        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("PhotoPath", Context.MODE_PRIVATE);

        //  创建存储 Editor 对象
        SharedPreferences.Editor editor = sharedP.edit();

        //存储共享对象key 值


        editor.putString("path", value);
        editor.commit();
    }


    public static String takePhotoPath() {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("PhotoPath", Context.MODE_PRIVATE);
        // "00" is returned when no path has been stored yet.
        result = sp.getString("path", "00");
        return result;
    }


    /**
     * Stores value under key "id" in the "LIBid" file, read back by takeLIBid.
     */
    public static void storageLIBid(final String value) {


        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("LIBid", Context.MODE_PRIVATE);

        //  创建存储 Editor 对象
        SharedPreferences.Editor editor = sharedP.edit();

        //存储共享对象key 值


        editor.putString("id", value);
        editor.commit();
    }

    public static String takeLIBid() {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("LIBid", Context.MODE_PRIVATE);
        // "00" is returned when no id has been stored yet.
        result = sp.getString("id", "00");
        return result;
    }

    /**
     * Writes value under any file and key. savePageType and saveLogoutPushMsg write the same way,
     * so all three overwrite one another when given the same spname and key.
     */
    public static void storageSP(String spname, final String key, final String value) {


        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences(spname, Context.MODE_PRIVATE);


        //  创建存储 Editor 对象
        SharedPreferences.Editor editor = sharedP.edit();

        //存储共享对象key 值


        editor.putString(key, value);
        editor.commit();
    }


    public static String takeSP(String spname, String key) {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences(spname, Context.MODE_PRIVATE);
        // Missing keys read as "", so a stored "" cannot be told apart from no entry.
        result = sp.getString(key, "");
        return result;
    }

    //保存页面类型
    public static void savePageType(String spname, final String key, final String value) {


        // Same write as storageSP. The page type is only a string stored under the caller's file
        // and key.
        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences(spname, Context.MODE_PRIVATE);


        //  创建存储 Editor 对象
        SharedPreferences.Editor editor = sharedP.edit();

        //存储共享对象key 值

        editor.putString(key, value);
        editor.commit();
    }

    //获取保存的页面类型
    public static String getPageType(String spname, String key) {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences(spname, Context.MODE_PRIVATE);
        result = sp.getString(key, "");
        return result;
    }

    //保存登出推送头
    public static void saveLogoutPushMsg(String spname, final String key, final String value) {
        // Same write as storageSP. checLogoutPushMsg reads back whatever is stored here.
        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences(spname, Context.MODE_PRIVATE);
        //  创建存储 Editor 对象
        SharedPreferences.Editor editor = sharedP.edit();
        //存储共享对象key 值
        editor.putString(key, value);
        editor.commit();
    }
    //获取保存的登出推送头
    public static String getLogoutPushMsg(String spname, String key) {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences(spname, Context.MODE_PRIVATE);
        result = sp.getString(key, "");
        return result;
    }

    //判断是否保存了登出推送消息
    public static boolean checLogoutPushMsg(String spname, String key) {
        boolean flag = false;
        String result = getLogoutPushMsg(spname,key);
        // TextUtils.isEmpty treats both null and "" as empty, so the flag is true only when a
        // non-empty string was stored. Storing "" therefore counts as having no message.
        if(!TextUtils.isEmpty(result)){
            flag = true;
        }
        return flag;
    }


    public static void saveCLS1(String spName, final String key, Object obj) {

        String base64Str;

        // Rejects the object before anything is written, so a failed call leaves the previous
        // value in place.
        if (!(obj instanceof Serializable)) {
            throw new IllegalArgumentException("the obj must implement Serializble");
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // A Serializable object that holds a non-serializable field still fails here with
            // NotSerializableException, an IOException. That failure is only printed, and nothing
            // is stored.
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(obj);

            // Base64.DEFAULT output contains line breaks, which are kept in the stored string.
            base64Str = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            SharedPreferences sp = HBApplication.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);

            sp.edit().putString(key, base64Str).commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Object getCLS1(String spName, String key) {

        // Null is returned both when the key is missing or empty and when decoding or
        // deserializing fails. Callers cannot tell these cases apart and must cast the result
        // themselves.
        Object obj = null;

        try {

            SharedPreferences sp = HBApplication.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);

            String base64 = sp.getString(key, "");

            if (base64.equals("")) {
                obj = null;
            } else {
                // 读取字节
                byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.NO_PADDING);

                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);

                ObjectInputStream ois = new ObjectInputStream(bais);

                // Classes of the stored object must still be loadable and compatible with the
                // serialized form, or readObject throws and null is returned.
                obj = ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }



    /**
     * 保存功能菜单类型
     */
    public static void saveMenuType(final String value) {

        // Uses file "menutype" with key "key". getMenuType reads the same pair and defaults to "".
        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("menutype", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();//  创建存储 Editor 对象
        editor.putString("key", value);                                      //存储共享对象key 值
        editor.commit();
    }

    /**
     * 功能标识是否点击是否有三方信息
     */
    public static String isHaveThird() {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isHaveThird", Context.MODE_PRIVATE);
        // Returns "" when setIsHaveThird has never been called.
        result = sp.getString("key", "");
        return result;
    }

    /**
     * 功能标识是否点击是否有三方信息
     */
    public static void setIsHaveThird(final String value) {

        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("isHaveThird", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit(); //  创建存储 Editor 对象
        editor.putString("key", value);  //存储共享对象key 值
        editor.commit();
    }


    /**
     * 获取保存的账户ID，未保存时为"0"
     */
    public static String getAccId() {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("getAccId", Context.MODE_PRIVATE);
        result = sp.getString("key", "0");
        return result;
    }

    /**
     * 保存账户ID
     */
    public static void setAccId(final String value) {

        // Shares the "getAccId" file and "key" entry with getAccId.
        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("getAccId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();  //  创建存储 Editor 对象
        editor.putString("key", value);                                      //存储共享对象key 值
        editor.commit();
    }

    /**
     * 功能标识 登陆后是否展示气泡提醒
     */
    public static boolean isShowBud() {
        boolean result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isShowBud", Context.MODE_PRIVATE);
        // Defaults to true, so the reminder is treated as wanted until setisShowBud(false) is
        // stored.
        result = sp.getBoolean("key", true);
        return result;
    }

    /**
     * 功能标识 登陆后是否展示气泡提醒
     */
    public static void setisShowBud(boolean value) {
        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("isShowBud", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();  //  创建存储 Editor 对象
        // Stored as a boolean. isShowBud reads it with getBoolean, so the same key must never be
        // written as a string.
        editor.putBoolean("key", value);                                      //存储共享对象key 值
        editor.commit();
    }
    /**
     * 功能标识 是否需要更新气泡数
     */
    public static boolean isBadgeView() {
        boolean result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isBadgeView", Context.MODE_PRIVATE);
        // Defaults to true until setisBadgeView stores a value.
        result = sp.getBoolean("key", true);
        return result;
    }

    /**
     * 功能标识 是否需要更新气泡数
     */
    public static void setisBadgeView(boolean value) {
        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("isBadgeView", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit();  //  创建存储 Editor 对象
        editor.putBoolean("key", value);                                      //存储共享对象key 值
        editor.commit();
    }


    /**
     * 获取功能菜单类型
     */
    public static String getMenuType() {
        String result;
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("menutype", Context.MODE_PRIVATE);
        // Returns "" when saveMenuType has never been called.
        result = sp.getString("key", "");
        return result;
    }

    /**
     * 清除SP中的数据。
     */
    public static void clearSPData() {
        SharedPreferences sharedPreferences = HBApplication.mContext.getSharedPreferences(ORGANDCARDNAME, Context.MODE_PRIVATE);
        // Clears only the ORGANDCARDNAME file. Every other preferences file used in this class
        // keeps its data.
        sharedPreferences.edit().clear().commit();
    }


    /**
     * 前两个字节控制号+1，重新计算校验码后发送给手环
     *
     * @param controlCmd 手环返回的控制指令
     * @return 手环返回的指令
     */
    public static String addControlNum(String controlCmd) {
        //控制指令前2个字节为控制序，每次发送新命令时加一
        String strQCControlNo = controlCmd.substring(0, 4);
        LogUtil.e("qc", "返回值前2个字节strQCControlNo :" + strQCControlNo);
        // The first 4 hex characters (2 bytes) are parsed as the control sequence number.
        // controlCmd must be at least 8 hex characters long or the substring calls throw, and this
        // method catches nothing.
        int iQCControlNo = HandleData.hex2Int(strQCControlNo);
        LogUtil.e("qc", "返回值前2个字节转int后的值iQCControlNo :" + iQCControlNo);
        //前两个字节加一，转成16进制
        String strIemp = PubUtils.int2Hex(++iQCControlNo);
        LogUtil.e("qc", "前两个字节加一后的值strIemp :" + strIemp);
        //补位
        String addStrIemp = strIemp;
        // Left-pads the incremented number with zeros to 4 hex characters so later bytes keep
        // their positions; for example, a 1-character hex string gets three zeros. The loop bound
        // stays fixed because strIemp itself is not changed inside the loop.
        if (strIemp.length() < 4) {
            for (int k = 1; k <= 4 - strIemp.length(); k++) {
                addStrIemp = 0 + addStrIemp;
            }
        }
        LogUtil.e("qc", "前两个字节补位后的值addStrIemp :" + addStrIemp);

        //将前两个控制序号加1后的指令str4
        String str4 = addStrIemp + controlCmd.substring(4, controlCmd.length() - 4);
        LogUtil.e("qc", "将前两个控制序号加1后的指令str4 :" + str4);
        // bTemp must hold at least 16 bytes because index 15 is written below. With exactly 16
        // bytes, the checksum covers bytes 0 to 14.
        byte[] bTemp = HandleData.HexString2Bytes(str4);
        byte bSum = 0;
        //检验码
        for (int i = 0; i < bTemp.length - 1; i++) {
            bSum += bTemp[i];
        }
        LogUtil.e("qc", "bSum :" + bSum);
        // Overwrites byte 15 with the bitwise complement of the sum. For example, a sum of 0x06
        // becomes 0xF9.
        bTemp[15] = (byte) (~bSum);//取反
        String strIemp1 = HandleData.bytesToHexString1(bTemp);
        LogUtil.e("qc", "取反后的16字节数 :" + strIemp1);
        // Prepends the fixed command header to the 32-hex-character block. The band's reply is
        // returned after a round trip through bytes and hex text.
        String strCmd1 = "00D6851010" + strIemp1;
        LogUtil.e("qc", "发送给手环的指令 :" + strCmd1);
        byte[] byteRsp1 = HandleData.HexString2Bytes(BLEwatchOperatorImpl.getInstance(HBApplication.mContext).excuteAPDU(strCmd1));
        LogUtil.e("qc", "手环返回的指令byteRsp1 :" + HandleData.bytesToHexString1(byteRsp1));

        return HandleData.bytesToHexString1(byteRsp1);

    }

    /**
     * 控制号不变，重新计算校验码后发送给手环
     *
     * @param cmd 手环返回的控制指令
     * @return 手环返回的指令，出错时为null
     */
    public static String reduceControlNum(String cmd) {
        try {
            LogUtil.e("qc", "str :" + cmd);
            // Keeps the control number unchanged and drops only the trailing 4 hex characters (2
            // bytes). The checksum steps below are the same as in addControlNum.
            String str2 = cmd.substring(0, cmd.length() - 4);
            LogUtil.e("qc", "str2 :" + str2);
            byte[] bTemp = HandleData.HexString2Bytes(str2);
            byte bSum = 0;
            //检验码
            for (int i = 0; i < bTemp.length - 1; i++) {
                bSum += bTemp[i];
            }
            LogUtil.e("qc", "bSum :" + bSum);
            // Overwrites byte 15 with the complemented sum, so cmd must still yield at least 16
            // bytes.
            bTemp[15] = (byte) (~bSum);//取反
            String strIemp1 = HandleData.bytesToHexString1(bTemp);
            LogUtil.e("qc", "取反后的16字节数 :" + strIemp1);
            String strCmd1 = "00D6851010" + strIemp1;
            LogUtil.e("qc", "发送给手环的指令 :" + strCmd1);
            byte[] byteRsp1 = HandleData.HexString2Bytes(BLEwatchOperatorImpl.getInstance(HBApplication.mContext).excuteAPDU(strCmd1));
            LogUtil.e("qc", "手环返回的指令byteRsp1 :" + HandleData.bytesToHexString1(byteRsp1));
            return HandleData.bytesToHexString1(byteRsp1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取当前系统时间
     *
     * @param DateStyle  时间格式  例如："yyyy-MM-dd HH:mm:ss"
     * @return 格式化后的时间，格式为空时为null
     */
    public static String getNowDateTime(String DateStyle){
        Date date = null;
        String dateTimeString = null;
        SimpleDateFormat sdf=null;
        // A null or empty DateStyle returns null. An invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException, and formatting uses the default locale and time zone.
        if(!TextUtils.isEmpty(DateStyle)){
            date=new Date(System.currentTimeMillis());
            sdf= new SimpleDateFormat(DateStyle);
            dateTimeString=sdf.format(date);
        }
        return dateTimeString;
    }


    /**
     * 保存通知列表数据
     */
    public static void setTabListNotices(Context context, ArrayList<NoteListItem> SceneList,String key) {

        //定义配置文件
        SharedPreferences mySharedPreferences = context.getSharedPreferences("tablist",Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = mySharedPreferences.edit();

        try {
            // SceneList2StringNews returns "" on failure, and that "" is still stored, so
            // getTabListNotices later yields null for this key.
            String liststr = SceneList2StringNews(SceneList);
            edit.putString(key, liststr);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 获取通知列表数据
     */
    public static ArrayList<NoteListItem> getTabListNotices(Context context, String key) {

        ArrayList<NoteListItem> list = null;

        //定义配置文件
        SharedPreferences mySharedPreferences = context.getSharedPreferences("tablist", Context.MODE_PRIVATE);

        // A missing key reads as "". Decoding "" gives no bytes, the ObjectInputStream constructor
        // then fails, and null is returned.
        String liststr = mySharedPreferences.getString(key,"");

        try {
            list = String2SceneList(liststr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }
    /**
     * Reverses SceneList2StringNews. Any decode, stream or class error returns null.
     */
    public static ArrayList<NoteListItem> String2SceneList(String SceneListString) {

        ArrayList<NoteListItem> SceneList = null;

        try {

            byte[] mobileBytes = Base64.decode(SceneListString.getBytes(),Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream objectInputStream= new ObjectInputStream(byteArrayInputStream);
            // The cast checks only that the object is an ArrayList. The element type is not
            // checked until an element is used.
            SceneList = (ArrayList<NoteListItem>) objectInputStream.readObject();
            objectInputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return SceneList;
    }

    /**
     * Serializes the whole list with Java serialization and Base64-encodes it. Every element must
     * be Serializable, or writeObject throws and "" is returned.
     */
    public static String SceneList2StringNews(ArrayList<NoteListItem> SceneList) {

        String SceneListString = "";

        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(SceneList);
            // Bytes are taken before close(), which works because ByteArrayOutputStream keeps its
            // buffer.
            SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            objectOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return SceneListString;
    }



    /**
     * 保存AVD列表数据
     */
    public static void setTabListAVD(Context context, List<AVDListInfo> SceneList,String key) {

        //定义配置文件
        SharedPreferences mySharedPreferences = context.getSharedPreferences("tablist",Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = mySharedPreferences.edit();

        try {
            // On serialization failure "" is stored, which getTabListAVD later turns into null.
            String liststr = SceneList2StringAVD(SceneList);
            edit.putString(key, liststr);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 获取AVD列表数据
     */
    public static List<AVDListInfo> getTabListAVD(Context context, String key) {

        List<AVDListInfo> list = null;

        //定义配置文件
        SharedPreferences mySharedPreferences = context.getSharedPreferences("tablist", Context.MODE_PRIVATE);

        String liststr = mySharedPreferences.getString(key,"");

        try {
            // String2SceneListAVD catches its own errors, so a missing or bad entry yields null
            // rather than an exception.
            list = String2SceneListAVD(liststr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }
    /**
     * Same format as String2SceneList, but the cast checks only that the stored object is a List.
     */
    public static List<AVDListInfo> String2SceneListAVD(String SceneListString) {

        List<AVDListInfo> SceneList = null;

        try {

            byte[] mobileBytes = Base64.decode(SceneListString.getBytes(),Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream objectInputStream= new ObjectInputStream(byteArrayInputStream);
            SceneList = (List<AVDListInfo>) objectInputStream.readObject();
            objectInputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return SceneList;
    }

    /**
     * Same encoding as SceneList2StringNews. AVDListInfo elements must be Serializable, or "" is
     * returned.
     */
    public static String SceneList2StringAVD(List<AVDListInfo> SceneList) {

        String SceneListString = "";

        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(SceneList);
            SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            objectOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return SceneListString;
    }


    /**
     * 获取登陆后手环相关卡片信息
     */
    public static String getCardSomeInfo() {
        String result;
        // Reads the "cardSomeInfo" entry of the "login" file and returns "" when nothing was
        // saved.
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        result = sp.getString("cardSomeInfo", "");
        return result;
    }

    /**
     * 登陆后保存手环相关卡片信息
     */
    public static void setCardSomeInfo(final String value) {

        // Overwrites the "cardSomeInfo" entry of the "login" file that getCardSomeInfo reads.
        SharedPreferences sharedP = HBApplication.mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedP.edit(); //  创建存储 Editor 对象
        editor.putString("cardSomeInfo", value);                                      //存储共享对象key 值
        editor.commit();
    }

}
