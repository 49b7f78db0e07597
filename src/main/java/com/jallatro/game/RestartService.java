package com.jallatro.game;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class RestartService extends Service {

    /**
     * The Handler is created on the thread that builds the service, normally the main thread, so
     * the delayed task runs there.
     */
    public Handler handler = new Handler();//延迟执行用的Handler

    public static String strPackageName;//包名

    //服务启动命令回调
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the sticky service; there is nothing to
        // relaunch then.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }
        //取出传递过来的延迟时间
        long delayTime = intent.getLongExtra("delay", 100);
        // Stored in a static field, so a later start command overwrites the package used by any
        // relaunch still pending.
        strPackageName = intent.getStringExtra("packagename");
        handler.postDelayed(new StartServiceThread(), delayTime);//执行重启线程
        return super.onStartCommand(intent, flags, startId);
    }

    //开启线程
    class StartServiceThread implements Runnable {
        @Override
        public void run() {
            //启动该包的启动Activity
            Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
            // getLaunchIntentForPackage returns null for a package with no launcher activity.
            startActivity(intent);
            //结束自己
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
