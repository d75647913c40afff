/*
 * Turns media-button broadcasts into single, double and triple click callbacks on one shared
 * listener. Headset hook key-ups are counted under the class lock; the first press schedules a
 * one-second timer task, which reads the count, posts message 1, 2 or 3 to the handler and resets
 * the count. The handler then calls the listener's matching method, while next and previous
 * key-ups post 2 and 3 straight away. registerMediaButton must run before button events arrive,
 * and setListener before any callback can reach a listener. The listener and count are static, so
 * every HeadSet object shares them.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.effect;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class HeadSet extends BroadcastReceiver {
    private static volatile HeadSet instance;

    /**
     * Double-checked lazy singleton: the volatile field lets the second null check, made under the
     * lock, see an instance another thread has finished building.
     */
    public static HeadSet getInstance() {
        if (instance == null) {
            synchronized (HeadSet.class) {
                if (instance == null) {
                    instance = new HeadSet();
                }
            }
        }

        return instance;
    }

    private static ClickListener listener;
    private static int clickCount = 0;//广播接受者接受次数
    /**
     * One timer thread for all instances; the count is read and changed under the class lock, since
     * the timer task runs on that thread.
     */
    private static Timer timer = new Timer();

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * listener callbacks run there and not on the timer thread. Message 1 means single, 2 double
     * and 3 triple click.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    // The listener is read when the message is handled, so a clearListener between
                    // posting and handling drops the click.
                    if (listener != null) {
                        listener.onSingleClick();
                    }
                } else if (msg.what == 2) {
                    if (listener != null) {
                        listener.onDoubleClick();
                    }
                } else if (msg.what == 3) {
                    if (listener != null) {
                        listener.onTripleClick();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            //后台监听
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_UP) {
                //监听到单击事件
                synchronized (HeadSet.class) {
                    // Trace: a hook release at 0 ms makes the count 1 and schedules the task; a
                    // second release at 400 ms makes it 2 with no new task; at 1000 ms the task
                    // sends message 2. The window runs from the first press, not the last.
                    clickCount++;
                    //首次点击时开定时器，1秒后根据点击次数发送消息
                    if (clickCount == 1) {
                        timer.schedule(new ClickTimerTask(), 1000);//计时的任务
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && event.getAction() == KeyEvent.ACTION_UP) {
                // A next-track key-up counts as a double click at once, with no timer and no
                // change to the count.
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_UP) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    class ClickTimerTask extends TimerTask {//继承TImerTask
        @Override
        public void run() {//与点击事件同步进行的定时任务,可用于监听单击双击三连击，的变化
            try {
                synchronized (HeadSet.class) {
                    if (clickCount == 1) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    } else if (clickCount == 2) {
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    } else if (clickCount >= 3) {
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                    // Resetting to zero lets the next press open a new window and schedule a fresh
                    // task.
                    clickCount = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(ClickListener clickListener) {
        // The field is static, so a new listener replaces the earlier one for every HeadSet
        // object.
        listener = clickListener;
    }

    public void clearListener() {
        listener = null;
    }
    //监听回调

    public interface ClickListener {
        void onSingleClick();

        void onDoubleClick();

        void onTripleClick();
    }

    //注册媒体按键接收器
    public void registerMediaButton(Context context) {
        try {
            //注册一个广播接受者
            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // The component names this class in the app's own package; unregistering builds the
            // same name so that the two match.
            final ComponentName receiverName = new ComponentName(context.getPackageName(), HeadSet.class.getName());
            audioManager.registerMediaButtonEventReceiver(receiverName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //注销媒体按键接收器
    public void unregisterMediaButton(Context context) {
        try {
            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            final ComponentName receiverName = new ComponentName(context.getPackageName(), HeadSet.class.getName());
            audioManager.unregisterMediaButtonEventReceiver(receiverName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
