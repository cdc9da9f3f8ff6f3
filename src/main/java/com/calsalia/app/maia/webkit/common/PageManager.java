/*
 * Keeps a process-wide stack of web page activities held through weak references. push adds to the
 * top, and the pop overloads remove by identity or from the top, optionally finishing the
 * activity. Before each read, and around each pop, clean drops entries whose activity was
 * collected, is finishing or is destroyed, so indices and sizes count only live pages. All public
 * methods synchronize on the single instance.
 */
package com.calsalia.app.maia.webkit.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * web页面栈：JsBridge页面创建时入栈，关闭时出栈；已销毁的页面在每次访问时清除
 */
public class PageManager {
    private static final PageManager INSTANCE = new PageManager();

    /**
     * Index 0 is the bottom of the stack and the last element is the top.
     */
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    public static PageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods, which keeps the
     * iteration safe.
     */
    private void clean() {
        Iterator<WeakReference<Activity>> it = stack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }

    /**
     * Pushing the same activity twice creates two entries.
     */
    public synchronized void push(Activity activity) {
        clean();
        stack.add(new WeakReference<>(activity));
    }

    /**
     * 移出栈，isFinish为true时同时关闭页面
     */
    public synchronized void pop(Activity activity, boolean isFinish) {
        Iterator<WeakReference<Activity>> it = stack.iterator();
        while (it.hasNext()) {
            // Every entry holding this activity is removed, not just the first one, so a duplicate
            // push is fully undone.
            if (it.next().get() == activity) {
                it.remove();
            }
        }
        // Skips finish when the activity is already finishing, so finish is not called twice.
        if (isFinish && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        // Runs after finish, so an activity that is now finishing is dropped from the stack as
        // well.
        clean();
    }

    /**
     * 关闭栈顶页面
     */
    public synchronized void pop(boolean isFinish) {
        pop(1, isFinish);
    }

    /**
     * 关闭栈顶step个页面
     */
    public synchronized void pop(int step, boolean isFinish) {
        clean();
        // Stops early once the stack is empty, so a step larger than the size pops everything, and
        // a step of 0 or less pops nothing.
        for (int i = 0; i < step && !stack.isEmpty(); i++) {
            Activity activity = stack.remove(stack.size() - 1).get();
            // Checks for null because the weak reference can be cleared between clean and get.
            if (isFinish && activity != null) {
                activity.finish();
            }
        }
    }

    public synchronized int currentStackSize() {
        clean();
        return stack.size();
    }

    /**
     * 页面在栈中的位置，不在栈中时返回-1
     */
    public synchronized int getActivityIndex(Activity activity) {
        // The result counts from the bottom: with three pages, the top one is at index 2.
        clean();
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares the fully qualified class name and returns the match nearest the bottom, or null if
     * there is none.
     */
    public synchronized Activity findActivity(String className) {
        clean();
        for (WeakReference<Activity> reference : stack) {
            Activity activity = reference.get();
            if (activity != null && activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }
}
