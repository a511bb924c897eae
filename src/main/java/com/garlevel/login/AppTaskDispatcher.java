/*
 * Sends app task requests to the server through ApiClient.requestAppTask. Each public method fills
 * a fresh or cached TaskState with a type code and the retry settings, wraps it in a new
 * dispatcher, and that dispatcher serves as the request callback. Only startTask records its state
 * in the static taskCache, keyed by token. cancelTask takes that entry out and reuses it, so
 * settings from startTask travel with the cancel request. Settings left at the sentinel are sent
 * as -1.
 */
package com.garlevel.login;

import com.garlevel.entity.AppEntity;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;

import java.util.HashMap;
import java.util.List;

public class AppTaskDispatcher extends RequestCallback {

    private static final long TIMEOUT_MS = 5000;
    private static final long RETRY_DELAY_MS = 1000;

    /**
     * Sentinel meaning "not given" for maxRetries and intervalSec; dispatch turns it into -1
     * before the request is sent.
     */
    private static final int UNSET_VALUE = -111;
    /**
     * Static and shared by every dispatcher; it stays null until the first startTask call creates
     * it.
     */
    private static HashMap<String, TaskState> taskCache;

    private static final class TaskState {
        public int maxRetries = UNSET_VALUE, intervalSec = UNSET_VALUE;
        public String taskId;
        public int type;
    }

    private TaskState task;

    private AppTaskDispatcher(TaskState t) {
        task = t;
    }

    private void dispatch() {
        // The token must be numeric, because Long.parseLong throws NumberFormatException on
        // anything else before any request goes out; for example, "42" is sent as 42L.
        ApiClient.requestAppTask(Long.parseLong(task.taskId), task.type,
                task.maxRetries != UNSET_VALUE ? task.maxRetries : -1,
                task.intervalSec != UNSET_VALUE ? task.intervalSec : -1, this);
    }

    private void submitApps(List<AppEntity> appList, int refreshInterval, int maxInterval) {
        ApiClient.bindApps(appList, refreshInterval, maxInterval, this);
    }

    /**
     * 调用api开始一个匹配任务
     */
    public final static void startTask(String appNameToken, int maxRetries, int intervalSec) {
        TaskState t = new TaskState();
        t.taskId = appNameToken;
        t.type = 1;
        t.maxRetries = maxRetries;
        t.intervalSec = intervalSec;
        new AppTaskDispatcher(t).dispatch();
        if (taskCache == null)
            taskCache = new HashMap<String, TaskState>();
        // Stored after dispatching; a second startTask with the same token replaces the earlier
        // entry.
        taskCache.put(appNameToken, t);
    }

    public final static void startTaskWithTag(String appNameToken, int maxRetries, int intervalSec, String tag) {
        startTaskWithTimeout(appNameToken, maxRetries, intervalSec, tag, TIMEOUT_MS);
    }

    public final static void startTaskWithTimeout(String appNameToken, int maxRetries, int intervalSec, String tag, long timeoutMs) {
        TaskState t = new TaskState();
        t.taskId = appNameToken;
        t.type = 4;
        t.maxRetries = maxRetries;
        t.intervalSec = intervalSec;
        new AppTaskDispatcher(t).dispatch();
    }

    public final static void cancelTask(String appNameToken) {
        TaskState t = null;
        if (taskCache != null)
            t = taskCache.remove(appNameToken);
        // Cancel always sends type 2. A cached entry keeps the retry and interval values from
        // startTask, while a fresh TaskState sends both as -1.
        if (t == null) {
            t = new TaskState();
            t.taskId = appNameToken;
            t.type = 2;
        } else {
            t.taskId = appNameToken;
            t.type = 2;
        }

        new AppTaskDispatcher(t).dispatch();
    }

    public final static void updateTask(String appNameToken, int maxRetries, int intervalSec) {
        TaskState t = new TaskState();
        t.taskId = appNameToken;
        t.type = 3;
        t.maxRetries = maxRetries;
        t.intervalSec = intervalSec;
        new AppTaskDispatcher(t).dispatch();
    }

    public final static void refreshTask(String appNameToken, int maxRetries, int intervalSec) {
        TaskState t = new TaskState();
        t.taskId = appNameToken;
        t.type = 4;
        t.maxRetries = maxRetries;
        t.intervalSec = intervalSec;
        new AppTaskDispatcher(t).dispatch();
    }

    public final static void submitAppsWithType(List<AppEntity> apps, int type) {
        // The type argument is passed to bindApps as refreshInterval, with a fixed maxInterval of
        // 3.
        new AppTaskDispatcher(new TaskState()).submitApps(apps, type, 3);
    }

}
