/*
 * Keeps study progress records (video play spans and document pages) in a cached list and uploads
 * them one at a time. put adds a record, saves the list and calls awake, which starts a single
 * self-rescheduling task chain guarded by taskDoing. Each runTask sends only the head record and
 * then schedules itself again, until the queue is empty or no user is logged in. The list is
 * reloaded from cache whenever the logged-in user id differs from the one it was loaded for.
 */
package cn.renvalor.study.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.renvalor.study.$;
import cn.renvalor.study.model.entity.StudyRecord;
import cn.renvalor.study.network.Network;

import com.andframe.api.Cacher;
import com.andframe.exception.AfToastException;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 学习队列相关记录分析处理
 */
public class AppStudyQueue {

    private static final String TAG = "AppStudyQueue";

    private static final String KEY_QUEUE = "AppStudyQueue";

    private Cacher cacher;

    private List<StudyRecord> queue;

    /**
     * The user id the queue was last loaded for; a different id forces a reload.
     */
    private String taskUserId = null;

    /**
     * True while a runTask chain is scheduled, so repeated awake calls do not start a second
     * chain.
     */
    private boolean taskDoing = false;

    public AppStudyQueue() {
        cacher = $.cache(KEY_QUEUE);
    }

    public void putVideo(String resourceId, String packId, long start, long length) {
        StudyRecord record = new StudyRecord(resourceId, packId);
        record.start = start;
        record.length = length;
        put(record);
    }

    public void putDocument(String resourceId, String packId, int page, int time) {
        StudyRecord record =  new StudyRecord(resourceId, packId);
        record.page = page;
        record.time = time;
        put(record);
    }

    private void put(StudyRecord record) {
        initQueueIfNeed();
        if (queue == null) {
            return;
        }
        queue.add(record);
        cacher.putList(KEY_QUEUE, queue);

        awake();
    }

    public void awake() {

        initQueueIfNeed();

        if (!taskDoing) {
            taskDoing = true;
            Logger.t(TAG).d(String.format(Locale.CHINA, "任务启动：num=%d", queue.size()));
            $.task().builder().fina11y(this::runTask).post(10000);
        }
    }

    private void initQueueIfNeed() {
        String userId = Network.USER_ID;
        // With no user id, an existing queue is kept. An empty list is created only when there is
        // none yet.
        if (userId != null && (queue == null || !userId.equals(taskUserId))) {
            taskUserId = userId;
            queue = cacher.getList(KEY_QUEUE, StudyRecord.class);
        } else if (queue == null) {
            queue = new ArrayList<>();
        }
    }

    private void runTask() {
        String userId = Network.USER_ID;
        // A logged-out user ends the chain and clears taskDoing, so the next awake can restart it.
        if (userId == null || userId.isEmpty()) {
            taskDoing = false;
            Logger.t(TAG).d("用户已注销登录，任务暂时无法执行");
            return;
        }
        if (!isNetWorkAvailable()) {
            Logger.t(TAG).d("当前无网络访问，任务暂时无法执行");
            // When offline, the chain stays alive with taskDoing still set and retries after the
            // longer 100000 delay.
            $.task().builder().fina11y(this::runTask).post(100000);
            return;
        }
        if (queue != null && queue.size() > 0) {
            Logger.t(TAG).d(String.format(Locale.CHINA, "所有任务执行开始：num=%d", queue.size()));
            StudyRecord record = queue.get(0);
            $.task().builder().working(() -> postRecord(record)).success(() -> {
                queue.remove(record);
                cacher.putList(KEY_QUEUE, queue);
            }).exception(e -> {
                // A failed record is removed from the head. While count stays at 5 or below it
                // goes back at the tail, so the other records are tried first. When count passes
                // 5, e.g. 5 becomes 6, it is dropped and reported.
                queue.remove(record);
                Logger.t(TAG).d(String.format(Locale.CHINA, "执行队列任务失败：num=%s", e.getMessage()));
                record.count ++;
                if (record.count > 5) {
                    record.error = ExceptionHandler.tip(e, "请求失败");
                    String info = String.format(Locale.CHINA, "视频异常队列执行任务失败超过5次：info=%s", record.toString());
                    Logger.t(TAG).d(info);
                    ExceptionHandler.handle(e, info);
                } else {
                    queue.add(record);
                    Logger.t(TAG).d(String.format(Locale.CHINA, "执行队列任务再次加入列表：info=%s", record.toString()));
                }
                cacher.putList(KEY_QUEUE, queue);
            }).fina11y(() -> {
                $.task().builder().fina11y(this::runTask).post(10000);
            }).post();
        } else {
            taskDoing = false;
            Logger.t(TAG).d("所有任务执行结束：num= %s", queue != null ? queue.size() : 0);
        }

    }

    private void postRecord(StudyRecord record) {
        // A negative start or length is reported without throwing, so the task counts it as a
        // success and the record is removed.
        if (record.start < 0 || record.length < 0) {
            Logger.t(TAG).e(String.format(Locale.CHINA, "postRecord出现异常[start=%d length=%d]", record.start, record.length));
            String info = String.format(Locale.CANADA, "postRecord(start:%d,start:%d,)", record.start, record.length);
            $.error().handle(new RuntimeException(info), info);
        } else if (record.length > 0) {
            $.service3.updatePlayRecord(record.resourceId, record.start, record.length, record.packId);
        } else if (record.time > 0) {
            $.service3.updateDocumentPaging(record.resourceId, record.page, record.packId, record.time);
        } else {
            throw new AfToastException("无效的学习记录");
        }
    }

    public static boolean isNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
