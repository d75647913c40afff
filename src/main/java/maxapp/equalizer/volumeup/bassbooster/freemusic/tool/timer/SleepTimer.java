/*
 * Runs a single shared countdown that pauses playback when it ends. Callers set a duration in
 * milliseconds, then call start. start fixes an end time on the elapsed-realtime clock and posts a
 * message to the handler. The handler re-posts itself about once per tickInterval until the time
 * runs out, then calls finish. finish pauses the player and writes "0" to settings under
 * "_tag_timer_". start and the handler share cancelled and endTime under the instance lock.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.tool.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.audio.player.PlayerClient;
import com.android.audio.player.prefs.SettingsStore;

import maxapp.equalizer.volumeup.bassbooster.freemusic.application.App;

public class SleepTimer {
    private static volatile SleepTimer instance;

    /**
     * Double-checked locking on a volatile field, so only one instance is created even under
     * concurrent first calls.
     */
    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) instance = new SleepTimer();
            }
        }

        return instance;
    }

    private long duration = 0L;
    private long tickInterval = 1000L;
    private long endTime;
    private boolean cancelled = false;

    /**
     * A zero or negative duration is no timer: it cancels a pending one and leaves playback as it
     * is.
     */
    public synchronized final SleepTimer start() {
        cancelled = duration <= 0;
        if (cancelled) {
            return this;
        }
        // elapsedRealtime is unaffected by wall-clock changes, so adjusting the time of day does
        // not shorten or stretch the timer.
        endTime = SystemClock.elapsedRealtime() + duration;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    public void finish() {
        PlayerClient.getInstance().pause();
        try {
            SettingsStore.getInstance().put(App.getInstance(), "_tag_timer_", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 睡眠时间
     *
     * @param duration 毫秒
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Empty hook called on each tick with the milliseconds left; finishing is decided elsewhere.
     */
    public void onTick(long millisUntilFinished) {
    }

    /**
     * A Handler built without a Looper binds to the thread that creates this SleepTimer, i.e. the
     * first caller of getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = endTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    finish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;

                    // Example: 600 ms left and a 5 ms tick gives a 595 ms delay. With 5,000 ms
                    // left and a 2,500 ms tick, the delay goes -1,500, then -500, then 500.
                    if (millisLeft < tickInterval) {
                        // less than one interval left: wait until the end
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) delay = 0;
                    } else {
                        delay = tickInterval - lastTickDuration;
                        // onTick took more than an interval: skip to the next slot
                        while (delay < 0) delay += tickInterval;
                    }

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
