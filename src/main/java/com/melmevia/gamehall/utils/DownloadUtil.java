/*
 * Runs APK downloads through the FileDownloader library and reports each task's state in two ways:
 * as a status-bar notification and as Handler messages. getInstance stores the application
 * context. init then builds the shared listener and a notification channel that uses the same
 * channel id, and startTask queues a download whose events reach that listener. Each listener
 * callback first lets the notification base class update the item built by create(), then sends a
 * Message whose what is a FileDownloadStatus constant to the most recent handler given to
 * startTask. All state is static, so every caller shares one listener, one handler and one task
 * counter.
 */
package com.melmevia.gamehall.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.melmevia.gamehall.R;
import com.melmevia.gamehall.activity.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadUtil {

    /**
     * Receives the status messages. It is replaced only when startTask gets a non-null handler, so
     * a later call with null keeps reporting to the previous handler.
     */
    private static Handler handler;
    /**
     * Set once by init() and never cleared; startTask's queue and pauseAll both hand this listener
     * to the library.
     */
    private static DownloadListener listener;
    private static DownloadUtil instance;
    /**
     * Rebuilt on each startTask call, so its options apply only to the task queued in that call.
     */
    private static FileDownloadQueueSet queueSet;
    /**
     * Set by the private constructor, that is, by the first getInstance call; init(), startTask
     * and every notification item read it.
     */
    private static Context appContext;
    /**
     * Shared by every DownloadListener, which registers and looks up its notification items here.
     */
    private final static FileDownloadNotificationHelper<DownloadNotificationItem> notificationHelper = new FileDownloadNotificationHelper<>();
    /**
     * Pre-incremented into each task's tag, so the first task gets tag 1 and the second gets tag
     * 2.
     */
    private static int taskCounter = 0;

    private DownloadUtil(Context _appContext) {
        appContext = _appContext;
    }

    /**
     * Reads instance and appContext, so getInstance(context) must have been called first. Because
     * of the null check, repeated calls build the listener and channel only once. The channel id
     * passed here is the same one the listener gives each notification item, which places those
     * notifications on this channel from API 26 on.
     */
    public static void init() {
        AppUtils.log("DownloadUtil init");
        if (listener == null) {
            listener = new DownloadListener(new WeakReference<>(instance), "wkdownload");
            createNotificationChannel("wkdownload", "示例大厅", appContext);
        }
    }

    /**
     * Asks the library to pause the tasks running with the shared listener; that listener's paused
     * callback then reports each one.
     */
    public static void pauseAll(){
        FileDownloader.getImpl().pause(listener);
    }

    /**
     * Only the first call's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static DownloadUtil getInstance(Context appContext) {
        if (instance == null) {
            synchronized (DownloadUtil.class) {
                if (instance == null) {
                    instance = new DownloadUtil(appContext);
                }
            }
        }
        return instance;
    }

    @Nullable
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Prefers the external cache directory and falls back to internal cache when
     * getExternalCacheDir returns null.
     */
    public static File getDownloadDir(@NonNull final Context context) {
        final File externalCacheDir = context.getExternalCacheDir();
        return externalCacheDir == null ? context.getCacheDir() : externalCacheDir;
    }

    /**
     * A null URL returns before any state changes. The file name is
     * FileDownloadUtils.generateFileName(url) plus ".apk", so a given URL always maps to the same
     * path. A file left there by an earlier download of that URL is deleted first, and together
     * with setForceReDownload(true) this starts the task from an empty target.
     */
    public static void startTask(String url, Handler _handler) {
        AppUtils.log("down startTask:" + url);

        if (url == null) {
            return;
        }
        if (_handler != null) {
            handler = _handler;
        }
        // A fresh queue bound to the shared listener; the options set below apply to the single
        // task added to it.
        queueSet = new FileDownloadQueueSet(listener);
        // 每间隔100次数据发送进度变化消息
        queueSet.setCallbackProgressTimes(100);
        // 消息发送的时间间隔：100ms（与上面配合使用）
        queueSet.setCallbackProgressMinInterval(100);
        // 如果使用移动网络下载，则暂停下载。
        queueSet.setWifiRequired(true);
        // Asks the library to download even when it considers the target already complete.
        queueSet.setForceReDownload(true);
        //设置重试次数
        queueSet.setAutoRetryTimes(5);
        String filename = FileDownloadUtils.generateFileName(url) + ".apk";
        // Deletion failures are only logged; the download is still queued.
        try {
            File file = new File(DownloadUtil.getDownloadDir(appContext).getPath() + File.separator + filename);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds the one task. setTag stores the incremented counter (for example 3 on the third
        // call), and the path is the same one just cleared. Nothing runs until start() below.
        queueSet.downloadSequentially(
                FileDownloader.getImpl()
                        .create(url)
                        .setTag(++taskCounter)
                        .setPath(
                                DownloadUtil.getDownloadDir(appContext).getPath() +
                                        File.separator +
                                        filename));
        queueSet.start();
    }

    /**
     * Does nothing below API 26, where channels do not exist, or when no NotificationManager is
     * returned. The id must match the channelId the listener gives to each notification item it
     * creates.
     */
    public static void createNotificationChannel(String channelId, String channelName, Context context) {
        NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.canBypassDnd();//可否绕过，请勿打扰模式
            channel.enableLights(true);//闪光
            channel.shouldShowLights();
            channel.setLightColor(Color.RED);//指示灯颜色
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
            channel.canShowBadge();//桌面launcher消息角标，true 允许角标，false 禁止角标
            channel.setShowBadge(true);
            channel.getAudioAttributes();
            channel.getGroup();
            channel.setBypassDnd(true);//设置可绕过，请勿打扰模式
            channel.enableVibration(false);//关闭震动
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Connects library callbacks to notifications and to the shared handler. Each status callback
     * calls super first, which lets the base listener update the task's notification item, then
     * sends a Message whose what is the matching FileDownloadStatus value. No message is sent
     * while handler is null.
     */
    private static class DownloadListener extends FileDownloadNotificationListener {
        private final String channelId;

        public DownloadListener(WeakReference<DownloadUtil> wrDownloadUtil, String _channelId) {
            super(DownloadUtil.notificationHelper);
            this.channelId = _channelId;
        }

        @Override
        public void addNotificationItem(final BaseDownloadTask task) {
            super.addNotificationItem(task);
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            AppUtils.log("completed_" + FileDownloadStatus.completed);
            super.completed(task);
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.completed;
                final Bundle bundle = new Bundle();
                bundle.putString("targetFilePath", task.getTargetFilePath());
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            return new DownloadNotificationItem(task.getId(),
                    "task_" + task.getId(), "", this.channelId);
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }

        @Override
        protected boolean disableNotification(BaseDownloadTask task) {
            return super.disableNotification(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            AppUtils.log("error_" + FileDownloadStatus.error);
            super.error(task, e);
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.error;
                handler.sendMessage(message);
            }
        }

        @Override
        protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem n) {
            return false;
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            AppUtils.log("paused_" + FileDownloadStatus.paused);
            super.paused(task, soFarBytes, totalBytes);
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.paused;
                handler.sendMessage(message);
            }
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            AppUtils.log("pending_" + FileDownloadStatus.pending);
            super.pending(task, soFarBytes, totalBytes);
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.pending;
                handler.sendMessage(message);
            }
        }

        /**
         * A message is sent on every progress callback, so the message rate follows the queue's
         * callback settings in startTask.
         */
        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            int progress = 0;
            if (soFarBytes > 0 && totalBytes > 0) {
                // Whole percent, rounded up: 1 of 3 bytes gives ceil(33.3) = 34, and 3 of 3 gives
                // 100. When either count is not positive, as with an unknown total, the message
                // carries 0.
                progress = (int) Math.ceil(soFarBytes * 100.0 / totalBytes);
                AppUtils.log("progress_" + progress);
            }
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.progress;
                final Bundle bundle = new Bundle();
                bundle.putInt("progress", progress);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            AppUtils.log("retry_" + FileDownloadStatus.retry);
            super.retry(task, ex, retryingTimes, soFarBytes);
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.retry;
                handler.sendMessage(message);
            }
        }

        @Override
        protected void started(final BaseDownloadTask task) {
            AppUtils.log("started_" + FileDownloadStatus.started);
            super.started(task);
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.started;
                handler.sendMessage(message);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            AppUtils.log("warn_" + FileDownloadStatus.warn);
            super.warn(task);
            if (handler != null) {
                final Message message = handler.obtainMessage();
                message.what = FileDownloadStatus.warn;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * One notification per download task, held by the shared notification helper. The builder is
     * created once and changed by show() on each status change, so text set for one status stays
     * until a later status overwrites it.
     */
    public static class DownloadNotificationItem extends BaseNotificationItem {
        private final NotificationCompat.Builder builder;

        /**
         * Uses the static appContext, so getInstance must already have run. Both intents open
         * MainActivity; PendingIntent.getActivities starts them as a stack with the last one in
         * front. Request code 0 with FLAG_UPDATE_CURRENT makes all items share one PendingIntent,
         * and each new item updates it.
         */
        private DownloadNotificationItem(int id, String title, String desc, String channelId) {
            super(id, title, desc);
            Intent intent = Intent.makeMainActivity(
                    new ComponentName(appContext, MainActivity.class)
            );
            final Intent[] intents = new Intent[2];
            intents[0] = intent;
            intents[1] = new Intent(appContext, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivities(appContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
            // From API 26 the builder names the channel created in init(); older versions set
            // lights and priority on the notification itself instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), channelId);
            } else {
                builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext())
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            builder.setOngoing(false)
                    .setOnlyAlertOnce(false)
                    .setContentTitle(getTitle())
                    .setContentText(desc)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            switch (status) {
                case FileDownloadStatus.error:
                    // 下载失败
                    builder.setProgress(this.getTotal(), this.getSofar(), false)
                            .setContentTitle("下载失败")
                            .setContentText("下载失败");
                    break;
                case FileDownloadStatus.completed:
                    // 下载完成
                    builder.setProgress(this.getTotal(), this.getSofar(), false)
                            .setContentTitle("下载完成")
                            .setContentText("点击安装");
                    break;
                case FileDownloadStatus.pending:
                    // 等待下载
                    builder.setProgress(this.getTotal(), this.getSofar(), true)
                            .setContentTitle("等待下载")
                            .setContentText("等待下载");
                    break;
                case FileDownloadStatus.started:
                    // 开始下载
                    builder.setProgress(this.getTotal(), this.getSofar(), true)
                            .setContentTitle("开始下载")
                            .setContentText("开始下载");
                    break;
                case FileDownloadStatus.connected:
                    break;
                case FileDownloadStatus.progress:
                    int progress = 0;
                    if (this.getSofar() > 0 && this.getTotal() > 0) {
                        // Rounded up, as in the listener: 50 of 200 bytes gives 25, and 201 of
                        // 1000 gives ceil(20.1) = 21. A zero total keeps 0 and, on the next line,
                        // makes the bar indeterminate.
                        progress = (int) Math.ceil(this.getSofar() * 100.0 / this.getTotal());
                    }
                    builder.setProgress(this.getTotal(), this.getSofar(), this.getTotal() <= 0)
                            .setContentTitle("正在下载")
                            .setContentText("下载进度: " + progress + "%");
                    break;
                case FileDownloadStatus.paused:
                    // 下载暂停
                    builder.setProgress(this.getTotal(), this.getSofar(), false)
                            .setContentTitle("下载暂停")
                            .setContentText("下载暂停");
                    break;
                case FileDownloadStatus.retry:
                    // 重新下载
                    builder.setProgress(this.getTotal(), this.getSofar(), true)
                            .setContentTitle("重新下载")
                            .setContentText("重新下载");
                    break;
                case FileDownloadStatus.warn:
                    // 警告，按下载失败显示
                    builder.setProgress(0, 0, true)
                            .setContentTitle("下载失败")
                            .setContentText("下载失败");
                    break;
                default:
                    break;
            }

            // Posts to the main thread after 100 ms and calls build() only then, so the
            // notification shows the builder as it is at that moment, which can already include a
            // later show() call's changes.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadNotificationItem.this.getManager().notify(DownloadNotificationItem.this.getId(), builder.build());
                }
            }, 100);
        }
    }
}
