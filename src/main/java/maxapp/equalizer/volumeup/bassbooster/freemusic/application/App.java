/*
 * Keeps a static handle to the application and starts ClientSdk, but only in the process whose
 * name matches the expected one. In any other process, onCreate returns early and getInstance
 * stays null. Memory-trim events are forwarded to Glide.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.android.client.ClientSdk;
import com.bumptech.glide.Glide;

import java.util.List;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!getProcessName(this, android.os.Process.myPid()).equals("com.yep.offline.music.player")) {
            return;
        }
        instance = this;
        ClientSdk.onCreate(this);
    }

    // 根据Pid获取当前进程的名字，一般就是当前app的包名
    public String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Returns an empty string when no running process has this pid, which makes the name check
        // in onCreate fail.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Glide errors during trimming are printed, not rethrown.
        try {
            Glide.get(this).trimMemory(level);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
