/*
 * Keeps UnipayUserPayCode rows per account (ACC_CODE) in the xUtils database and queries them by
 * expiry. A code is usable while its DEAD_DATE text is later than the current time formatted as
 * yyyyMMddHHmmss. getNextIndex, getAvailCount and findFirst use that test, and deleteDeadCode
 * removes exactly the complementary rows. Usable codes are taken in ascending CODE_INDEX order.
 * Callers reach it through the lazily created getInstance singleton, and each database call can
 * throw DbException.
 */
package com.seltarix.icm.icmapp.qrpay;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.qrpay.bean.UnipayUserPayCode;
import com.seltarix.icm.icmapp.util.DateUtil;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 海外付款码管理
 */
public class UnipayUserPayCodeDbBase {
    /**
     * Set only inside getInstance; every query and write below goes through it.
     */
    private DbManager dbManager;

    public static UnipayUserPayCodeDbBase dbBaseUni;

    public static UnipayUserPayCodeDbBase getInstance() {
        // Created on the first call and reused afterwards. The DbManager from
        // HBApplication.daoConfig is attached right after construction, before the instance is
        // returned.
        if (dbBaseUni == null) {
            dbBaseUni = new UnipayUserPayCodeDbBase();
            // 使用XUtils的
            dbBaseUni.dbManager = x.getDb(HBApplication.daoConfig);
        }
        return dbBaseUni;
    }

    /**
     * 获取下一个SN号
     *
     * @return
     */
    public long getNextIndex(String accNo) throws DbException {

        // The fixed-width yyyyMMddHHmmss text sorts as a string in the same order as time, which
        // the DEAD_DATE comparison relies on.
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");
        // Ordering by CODE_INDEX ascending makes findFirst return the lowest-indexed unexpired
        // code; for example, unexpired indexes 7, 8 and 9 give 7.
        UnipayUserPayCode user = dbManager.selector(UnipayUserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .and("DEAD_DATE", ">", currentTime)
                .orderBy("CODE_INDEX").findFirst();

        if (user != null) {
            return user.getCodeIndex();
        }
        // 0 means the account has no unexpired code.
        return 0;
    }

    /**
     * 获取可用码数量
     *
     * @return
     */

    public long getAvailCount(String accNo) throws DbException {
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");
        // Counts the same rows that getNextIndex and findFirst choose from.
        long num = dbManager.selector(UnipayUserPayCode.class)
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
    public UnipayUserPayCode findFirst(String accNo) throws DbException {
        // Same query as getNextIndex, but it returns the row itself, or null when nothing is
        // usable.
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");
        return dbManager.selector(UnipayUserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .and("DEAD_DATE", ">", currentTime)
                .orderBy("CODE_INDEX").findFirst();
    }

    /**
     * 保存一组
     *
     * @param payCodeList
     */
    public void save(List<UnipayUserPayCode> payCodeList) throws DbException {
        // save only inserts; the update overloads use saveOrUpdate instead.
        dbManager.save(payCodeList);
    }

    /**
     * 保存
     *
     * @param payCode
     * @throws DbException
     */
    public void update(UnipayUserPayCode payCode) throws DbException {
        // Uses saveOrUpdate, so passing a row that already exists updates it instead of
        // inserting.
        dbManager.saveOrUpdate(payCode);
    }

    /**
     * 保存或者更新
     *
     * @param payCodeList
     * @throws DbException
     */
    public void update(List<UnipayUserPayCode> payCodeList) throws DbException {
        // This overload saves or updates, like the single-row version.
        dbManager.saveOrUpdate(payCodeList);
    }

    /**
     * 删除动态码
     *
     * @param payCode
     */
    public void delete(UnipayUserPayCode payCode) throws DbException {
        dbManager.delete(payCode);
    }

    /**
     * 删除一组
     *
     * @param payCodeList
     */
    public void deleteList(List<UnipayUserPayCode> payCodeList) throws DbException {
        dbManager.delete(payCodeList);
    }

    /**
     * 清空失效动态码(即过期动态码)
     */
    public void deleteDeadCode(String accNo) throws DbException {
        // TODO 未使用过期动态码 / 已使用过期动态码 应处理
        String currentTime = DateUtil.getCurruntDate("yyyyMMddHHmmss");

        // Using <= makes a code expire at its DEAD_DATE second, the exact complement of the > used
        // above, so each row of the account is either usable or deleted here.
        List<UnipayUserPayCode> list = dbManager.selector(UnipayUserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .and("DEAD_DATE", "<=", currentTime)
                .findAll();
        dbManager.delete(list);
    }

    /**
     * 清空该账户的全部动态码
     */
    public void deleteDeadCodeAll(String accNo) throws DbException {
        DateUtil.getCurruntDate("yyyyMMddHHmmss");

        // No date filter: every row for the account is selected, expired or not.
        List<UnipayUserPayCode> list = dbManager.selector(UnipayUserPayCode.class)
                .where("ACC_CODE", "=", accNo)
                .findAll();
        // The whole selected list is removed in one delete call.
        dbManager.delete(list);
    }
}
