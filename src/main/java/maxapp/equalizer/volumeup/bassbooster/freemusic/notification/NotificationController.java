/*
 * Lazy singleton in front of one NotificationPresenter, which is created on the first show and
 * reused after that. updatePlayState and hide return without doing anything until show has run
 * once.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.notification;

import android.content.Context;

import com.android.audio.player.bean.Music;

public class NotificationController {
    private static volatile NotificationController instance;

    public static NotificationController getInstance() {
        if (instance == null) {
            synchronized (NotificationController.class) {
                if (instance == null) {
                    instance = new NotificationController();
                }
            }
        }

        return instance;
    }

    private NotificationPresenter presenter = null;

    /**
     * Private, so getInstance is the only way to obtain the controller.
     */
    private NotificationController() {
    }

    /**
     * 显示通知
     */
    public void show(Context context, Music music) {
        // The presenter is created only here, so show must come first for the other two calls to
        // take effect.
        if (presenter == null) {
            presenter = new NotificationPresenter();
        }

        presenter.show(context, music);
    }

    /**
     * 更新播放状态
     */
    public void updatePlayState(String state) {
        if (presenter == null) {
            return;
        }

        presenter.updatePlayState(state);
    }

    /**
     * 隐藏通知栏
     */
    public void hide() {
        if (presenter == null) {
            return;
        }

        presenter.cancel();
    }
}
