/*
 * Builds home-screen grid menus as SparseArrays keyed by position. Each entry is a GridItemBean
 * holding a label string, an icon and the activity class to open. Every builder lays out fixed
 * service items first, then a bind-card item and then six card and mall items from putCardItems.
 * The bind-card target depends on the logged-in user's account class read from shared preferences.
 * getGridAllData fills and returns one static array shared by all callers, while the other three
 * builders create a fresh array on each call. The static block reads HBApplication.mContext, so
 * that context must be set before the class is first used.
 */
package com.seltarix.icm.icmapp.util;

import android.util.SparseArray;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.AccountOneOpenActivity;
import com.seltarix.icm.icmapp.activity.AccountOpenActivity;
import com.seltarix.icm.icmapp.activity.AccountTransferActivity;
import com.seltarix.icm.icmapp.activity.CardChoiceActivity;
import com.seltarix.icm.icmapp.activity.CardOpenAgreeQCActivity;
import com.seltarix.icm.icmapp.activity.CardOpenChoiceActivity;
import com.seltarix.icm.icmapp.activity.PaySetListActivity;
import com.seltarix.icm.icmapp.bean.GridItemBean;
import com.seltarix.icm.icmapp.bean.UserInfo;

import mall.MallWebviewActivity;

public class HomeViewDeliver {

    /**
     * Keys 0-4 are filled once at class load, and keys 5-11 are rewritten on every getGridAllData
     * call.
     */
    private static SparseArray<GridItemBean> mSparseArray = new SparseArray<GridItemBean>();

    static {
        mSparseArray.put(0, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_open_account), R.drawable.icon_ktzh, AccountOpenActivity.class));
        // Keys 1 and 3 both open CardChoiceActivity and differ only in label and icon.
        mSparseArray.put(1, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_see), R.drawable.icon_khll, CardChoiceActivity.class));
        mSparseArray.put(2, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_account_transfer), R.drawable.icon_zhzz,
                AccountTransferActivity.class));
        mSparseArray.put(3, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_guashi), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mSparseArray.put(4, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_pay_set), R.drawable.icon_zfsz, PaySetListActivity.class));

    }

    public static SparseArray<GridItemBean> getGridAllData() {
        // When no UserInfo comes back, the else branch picks CardOpenAgreeQCActivity, the same
        // target as for a user whose ACCOUNTCLS1 is not "0".
        UserInfo user = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (user != null) {
            // Only an ACCOUNTCLS1 of exactly "0" routes to AccountOneOpenActivity. Calling equals
            // on the literal means a null ACCOUNTCLS1 falls to the else branch without throwing.
            if ("0".equals(user.getACCOUNTCLS1())) {
                // Putting at a fixed key overwrites the previous call's entry, so the shared array
                // stays at 12 entries, keys 0 to 11, instead of growing.
                mSparseArray.put(5,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            } else {
                mSparseArray.put(5,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        } else {
            mSparseArray.put(5, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }
        // The card items fill keys 6 to 11, right after bind-card at 5.
        putCardItems(mSparseArray, 6);

        // The static array itself is returned, so any key 0-4 or extra key a caller changes stays
        // changed for later callers.
        return mSparseArray;
    }
    
    
    public static SparseArray<GridItemBean> getGridData() {
        // This local variable shadows the static field, so this method never touches the shared
        // array.
        SparseArray<GridItemBean> mSparseArray = new SparseArray<GridItemBean>();

        // The trade-list item takes key 0 where getGridAllData has the open-account item, and it
        // also opens CardChoiceActivity.
        mSparseArray.put(0, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.trade_list), R.drawable.jxmx, CardChoiceActivity.class));
        mSparseArray.put(1, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_see), R.drawable.icon_khll, CardChoiceActivity.class));
        mSparseArray.put(2, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_account_transfer), R.drawable.icon_zhzz,
                AccountTransferActivity.class));
        mSparseArray.put(3, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_guashi), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mSparseArray.put(4, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_pay_set), R.drawable.icon_zfsz, PaySetListActivity.class));

        UserInfo user = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (user != null) {
            if ("0".equals(user.getACCOUNTCLS1())) {
                mSparseArray.put(5,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            } else {
                mSparseArray.put(5,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        } else {
            // With no stored user, bind-card opens CardOpenAgreeQCActivity.
            mSparseArray.put(5, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }
        // This gives 12 entries, keys 0 to 11.
        putCardItems(mSparseArray, 6);
        return mSparseArray;
    }

    /**
     * Trade list at 0 shifts the others down by one, so the bind card item sits at key 6 instead of
     * 5 and the card items start at 7.
     */
    public static SparseArray<GridItemBean> getGridAllData1() {
        // A fresh array like getGridData's, but holding 13 entries, keys 0 to 12.
        SparseArray<GridItemBean> mSparseArray = new SparseArray<GridItemBean>();

        // Trade list comes first, followed by every item from getGridAllData's fixed keys 0-4,
        // shifted up by one.
        mSparseArray.put(0, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.trade_list), R.drawable.jxmx, CardChoiceActivity.class));
        mSparseArray.put(1, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_open_account), R.drawable.icon_ktzh, AccountOpenActivity.class));
        mSparseArray.put(2, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_see), R.drawable.icon_khll, CardChoiceActivity.class));
        mSparseArray.put(3, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_account_transfer), R.drawable.icon_zhzz,
                AccountTransferActivity.class));
        mSparseArray.put(4, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_guashi), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mSparseArray.put(5, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_pay_set), R.drawable.icon_zfsz, PaySetListActivity.class));

        UserInfo user = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (user != null) {
            if ("0".equals(user.getACCOUNTCLS1())) {
                mSparseArray.put(6,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            } else {
                mSparseArray.put(6,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        } else {
            mSparseArray.put(6, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }
        // With first 7, the card and mall items take keys 7 to 12.
        putCardItems(mSparseArray, 7);

        return mSparseArray;
    }

    /**
     * Produces the same labels, icons, targets and keys as getGridData: 12 entries, keys 0 to 11.
     */
    public static SparseArray<GridItemBean> getGridData1() {
        SparseArray<GridItemBean> mSparseArray = new SparseArray<GridItemBean>();

        mSparseArray.put(0, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.trade_list), R.drawable.jxmx, CardChoiceActivity.class));
        mSparseArray.put(1, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_see), R.drawable.icon_khll, CardChoiceActivity.class));
        mSparseArray.put(2, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_account_transfer), R.drawable.icon_zhzz,
                AccountTransferActivity.class));
        mSparseArray.put(3, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_card_guashi), R.drawable.icon_kpgs, CardChoiceActivity.class));
        mSparseArray.put(4, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_pay_set), R.drawable.icon_zfsz, PaySetListActivity.class));

        UserInfo user = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (user != null) {
            if ("0".equals(user.getACCOUNTCLS1())) {
                mSparseArray.put(5,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, AccountOneOpenActivity.class));
            } else {
                mSparseArray.put(5,
                        new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
            }
        } else {
            // The same null-user fallback as in the other builders.
            mSparseArray.put(5, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_bind_card), R.drawable.icon_bind_bank_card, CardOpenAgreeQCActivity.class));
        }
        putCardItems(mSparseArray, 6);

        return mSparseArray;
    }

    /**
     * The card operations CardChoiceActivity and CardOpenChoiceActivity compare the "operate" label
     * with (read, recharge, collect loads, cancel a card, open a card) and the mall, from key
     * first on; the fixed keys keep the shared array of getGridAllData the same size on every call.
     */
    private static void putCardItems(SparseArray<GridItemBean> items, int first) {
        // Keys run from first to first + 5: with first 6 they are 6 to 11, and with first 7 they
        // are 7 to 12. Existing entries at those keys are replaced.
        items.put(first, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.read_card), R.drawable.ico_card_reading, CardChoiceActivity.class));
        items.put(first + 1, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.lable_card_charge), R.drawable.ico_card_recharge, CardChoiceActivity.class));
        items.put(first + 2, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.lable_card_rechrage), R.drawable.ico_card_reload, CardChoiceActivity.class));
        items.put(first + 3, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.lable_card_destroy1), R.drawable.ico_card_cancel, CardChoiceActivity.class));
        // Only this open-card item goes to CardOpenChoiceActivity; the four card items before it
        // all go to CardChoiceActivity.
        items.put(first + 4, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.lable_card_open), R.drawable.icon_card_open, CardOpenChoiceActivity.class));
        // The mall item is always last and opens MallWebviewActivity.
        items.put(first + 5, new GridItemBean(HBApplication.mContext.getResources().getString(R.string.string_mall), R.drawable.icon_mall, MallWebviewActivity.class));
    }

}
