/*
 * Holds a lazily created single instance with five separate activity lists. Each add method
 * registers an activity in one list, and the matching exit method calls finish on every activity
 * in that list. Only the general list drops finishing activities, and it does so when the next one
 * is added. The other four lists keep every activity ever added.
 */
package com.seltarix.icm.icmapp.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 退出Activity 工具类
 */
public class ExitApplication {

	private List<Activity> activityList = new LinkedList<Activity>();

	private List<Activity> bankactivityList = new LinkedList<Activity>();

	private List<Activity> borrowactivityList = new LinkedList<Activity>();

	private List<Activity> borrowDetailsactivity = new LinkedList<Activity>();

	private List<Activity> huanKuanActivity = new LinkedList<Activity>();

	private static ExitApplication instance;


	private ExitApplication() {
	}

	// 单例模式中获取唯一的ExitApplication实例
	public static ExitApplication getInstance() {
		if (null == instance) {
			instance = new ExitApplication();
		}
		return instance;

	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Finishing activities are removed through the iterator, because removing inside a
		// for-each loop would throw ConcurrentModificationException.
		Iterator<Activity> iterator = activityList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isFinishing()) {
				iterator.remove();
			}
		}
		activityList.add(activity);
	}

	// 遍历所有Activity并finish，退出
	public void exit() {
		// Finished entries are removed only when the next activity is added, so until then they are
		// finished again on the next exit call.
		for (Activity activity : activityList) {
			activity.finish();

		}

	}

	// 添加Activity到容器中
	public void addbankcardActivity(Activity activity) {
		// This list is never pruned, so activities stay here after finishing and are finished
		// again by each later exitTobankcardList call; the other three lists work the same way.
		bankactivityList.add(activity);
	}

	// 遍历所有Activity并finish，退出
	public void exitTobankcardList() {
		for (Activity activity : bankactivityList) {
			activity.finish();

		}

	}

	// 添加Activity到容器中
	public void addBorrowVaildActivity(Activity activity) {
		borrowactivityList.add(activity);
	}

	// 遍历所有Activity并finish，退出
	public void exitBorrowVaildActivity() {
		for (Activity activity : borrowactivityList) {
			activity.finish();

		}

	}

	// 添加Activity到容器中
	public void addBorrowDetailsActivity(Activity activity) {
		borrowDetailsactivity.add(activity);
	}

	// 遍历所有Activity并finish，退出
	public void exitBorrowDetailsActivity() {
		for (Activity activity : borrowDetailsactivity) {
			activity.finish();

		}

	}



	// 添加Activity到容器中
	public void addHuanKuanActivity(Activity activity) {
		huanKuanActivity.add(activity);
	}

	// 遍历所有Activity并finish，退出
	public void exitHuanKuanActivity() {
		for (Activity activity : huanKuanActivity) {
			activity.finish();

		}

	}

}
