package com.jallatro.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.cocos2dx.lua.AppActivity;

/**
 * 服务组件，PushService.java。
 * 用以在应用不在前台时弹出通知栏通知的模块。
 */
public class PushService extends Service {
    //上下文
    private Context mContext = null;

    /**
     * 服务onCreate()事件。
     * 用以初始化上下文。
     */
    @Override
    public void onCreate() {
        // mContext is the service itself, so the notification and foreground check below use this
        // service's context and package name.
        mContext = this;
        super.onCreate();
    }

    /**
     * 服务onStart()事件。
     * 仅输出日志。
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("PushService", "onStart!");
    }

    /**
     * 服务开始命令函数。
     * @param intent 启动服务的Intent
     * @param flags 标识符
     * @param startId 服务ID
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("PushService", "onStartCommand");
        // The system can pass a null intent when it restarts a sticky service, so only the default
        // result is returned and no notification is built.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }
        //是否携带通知栏悬浮参数
        if (intent.hasExtra("Title") && intent.hasExtra("Content") && intent.hasExtra("Key")) {
            //是否在前台运行，如果不是则悬浮广播
            if (!isRunningForeground(mContext)) {
                Log.e("PushService", "i am coming!");
                String strTitle = intent.getStringExtra("Title");//标题
                String strContent = intent.getStringExtra("Content");//内容
                String strKey = intent.getStringExtra("Key");//通知栏键值
                //通知栏显示图标，取mipmap下的ic_launcher
                int iconId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
                // Key must be a decimal integer string, or NumberFormatException is thrown.
                // Posting again with the same number replaces the earlier notification rather than
                // adding another.
                int iKey = Integer.parseInt(strKey);
                //用来点击通知时开启AppActivity
                Intent pushIntent = new Intent(mContext, AppActivity.class);
                // DEFAULT_ALL turns on every default (sound, vibration, lights). setAutoCancel
                // removes the notification once it is tapped, and the tap opens AppActivity.
                Notification notification = new NotificationCompat.Builder(mContext, "push").setContentTitle(strTitle)
                        .setContentText(strContent).setSmallIcon(iconId).setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(mContext, 0, pushIntent, 0))
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Since API 26 a notification is shown only on a channel that exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
                }
                notificationManager.notify(iKey, notification);
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断当前应用是否在前台运行。
     * @param context 上下文
     * @return 本应用进程处于前台时返回true
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager acm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks returns only this app's own tasks since API 21, so the importance of
        // this app's process is read instead. No list, or no such process, counts as background,
        // which lets the notification through.
        List<ActivityManager.RunningAppProcessInfo> processes = acm.getRunningAppProcesses();
        if (null == processes) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Foreground means this app's process is what the user is looking at.
            if (TextUtils.equals(process.processName, getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 服务onBind()事件。
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
