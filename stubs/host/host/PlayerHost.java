// Robolectric host part standing in for Android's service binding: Robolectric's bindService never
// creates a service, so this creates PlayerService and registers its binder for bindService to
// hand to the ServiceConnection.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.audio.player.service.PlayerService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class PlayerHost {

    /**
     * Creates the service (onCreate runs) and registers what its onBind returns, so a later
     * bindService for PlayerService connects once the main looper runs. Does not bind anything.
     */
    public static PlayerService startPlayerService(Application app) {
        Intent intent = new Intent(app, PlayerService.class);
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(intent));
        return service;
    }
}
