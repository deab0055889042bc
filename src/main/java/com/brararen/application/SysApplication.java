/*
 * Holds the single application instance and two lists of open screens. Screens add themselves to
 * activitys on create and remove themselves on destroy, while the address-assignment flow adds its
 * screens to switchActivitys. exit and removeAllSwitchActivity finish every screen in their own
 * list and then empty it. check scans activitys for a gesture password screen.
 */
package com.brararen.application;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.brararen.activity.GesturesPasswordActivity;

/**
 * 应用程序：保存打开的页面，用于一次关闭全部页面
 */
public class SysApplication extends Application {

	private static SysApplication instance;
	/**
	 * 手势密码页面已要求打开（页面打开前就置为true，防止重复打开）
	 */
	public static boolean isLock = false;

	private List<Activity> activitys = new LinkedList<Activity>();
	//自动分配地址流程的页面
	private List<Activity> switchActivitys = new LinkedList<Activity>();

	public SysApplication() {
		// Set when the framework creates the application, so getInstance returns null before that
		// point.
		instance = this;
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activitys.add(activity);
	}

	public void removeActivity(Activity activity) {
		activitys.remove(activity);
	}

	public void addSwitchActivity(Activity activity) {
		switchActivitys.add(activity);
	}

	/**
	 * 关闭自动分配地址流程的全部页面
	 */
	public void removeAllSwitchActivity() {
		// Screens are not removed from switchActivitys when destroyed, so this list empties only
		// here.
		for (Activity activity : switchActivitys) {
			activity.finish();
		}
		switchActivitys.clear();
	}

	/**
	 * 手势密码页面是否已打开
	 */
	public boolean check() {
		for (Activity activity : activitys) {
			if (activity instanceof GesturesPasswordActivity) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭全部页面
	 */
	public void exit() {
		// Iterates a copy so removeActivity calls triggered by finishing cannot change the list
		// being walked.
		for (Activity activity : new LinkedList<Activity>(activitys)) {
			activity.finish();
		}
		activitys.clear();
	}
}
