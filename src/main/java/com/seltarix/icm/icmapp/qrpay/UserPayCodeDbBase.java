/*
 * Stores UserPayCode rows per account (ACC_CODE) in the xUtils database and picks usable ones by
 * expiry. A row is usable while its DEAD_DATE string is later than the current yyyyMMddHHmmss
 * time. The lookups return the lowest CODE_INDEX first, the count uses the same filter, and
 * deleteDeadCode clears the rest. One shared instance comes from getInstance, and each call may
 * throw DbException.
 */
package com.seltarix.icm.icmapp.qrpay;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.qrpay.bean.UserPayCode;
import com.seltarix.icm.icmapp.util.DateUtil;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 付款码管理
 */
public class UserPayCodeDbBase {
    /**
     * Assigned once in getInstance and used by every method below.
     */
    private DbManager dbManager;

    public static UserPayCodeDbBase dbBase;

    public static UserPayCodeDbBase getInstance() {
        // Lazily built on first use; later calls return the same object with the same DbManager.
        if (dbBase == null) {
            dbBase = new UserPayCodeDbBase();
            // 使用XUtils的
            dbBase.dbManager = x.getDb(HBApplication.daoConfig);
        }
        return dbBase;
    }

    /**
     * 获取下一个SN号
     *
     * @return
     */
    public long getNextIndex(String accNo) throws DbException {

        // The timestamp has a fixed width, so comparing it as text against DEAD_DATE orders it
        // chronologically.
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");
        // Sorted by CODE_INDEX ascending, so findFirst yields the smallest index still valid; for
        // example, valid indexes 3 and 5 give 3.
        UserPayCode user = dbManager.selector(UserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .and("DEAD_DATE", ">", currentTime)
                .orderBy("CODE_INDEX").findFirst();

        if (user != null) {
            return user.getCodeIndex();
        }
        // Returns 0 when no valid code remains for the account.
        return 0;
    }

    /**
     * 获取可用码数量
     *
     * @return
     */

    public long getAvailCount(String accNo) throws DbException {
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");
        // Uses the same account and expiry filter as the lookups, so the count matches the rows
        // findFirst can return.
        long num = dbManager.selector(UserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .and("DEAD_DATE", ">", currentTime)
                .count();
        return num;
    }

    /**
     * 获取最早的一个有效的
     *
     * @return
     */
    public UserPayCode findFirst(String accNo) throws DbException {
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");
        // Returns the lowest-indexed valid row, or null when none is left.
        return dbManager.selector(UserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .and("DEAD_DATE", ">", currentTime)
                .orderBy("CODE_INDEX").findFirst();
    }

    /**
     * 保存一组
     *
     * @param payCodeList
     */
    public void save(List<UserPayCode> payCodeList) throws DbException {
        // Plain insert; use an update overload to overwrite existing rows.
        dbManager.save(payCodeList);
    }

    /**
     * 保存
     *
     * @param payCode
     * @throws DbException
     */
    public void update(UserPayCode payCode) throws DbException {
        // Uses saveOrUpdate, so an existing row is updated rather than inserted again.
        dbManager.saveOrUpdate(payCode);
    }

    /**
     * 保存或者更新
     *
     * @param payCodeList
     * @throws DbException
     */
    public void update(List<UserPayCode> payCodeList) throws DbException {
        // saveOrUpdate writes each row in the list, updating existing rows instead of inserting
        // them again.
        dbManager.saveOrUpdate(payCodeList);
    }

    /**
     * 删除动态码
     *
     * @param payCode
     */
    public void delete(UserPayCode payCode) throws DbException  {
        dbManager.delete(payCode);
    }

    /**
     * 删除一组
     *
     * @param payCodeList
     */
    public void deleteList(List<UserPayCode> payCodeList) throws  DbException {
        dbManager.delete(payCodeList);
    }

    /**
     * 清空失效动态码(即过期动态码)
     */
    public void deleteDeadCode(String accNo) throws DbException {
        // TODO 未使用过期动态码 / 已使用过期动态码 应处理
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");

        // The <= boundary treats a code as dead from its DEAD_DATE second on, the opposite of the
        // > in the queries above, so no row is both counted and deleted.
        List<UserPayCode> list = dbManager.selector(UserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .and("DEAD_DATE", "<=", currentTime)
                .findAll();
        dbManager.delete(list);
    }

    /**
     * 清空该账户的全部动态码
     */
    public void deleteCodeAll(String accNo) throws DbException {
        DateUtil.getCurruntDate("yyyyMMddHHmmss");

        // Selects all of the account's rows, with no expiry filter.
        List<UserPayCode> list = dbManager.selector(UserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .findAll();
        // Deletes the full selection in a single call.
        dbManager.delete(list);
    }
}
