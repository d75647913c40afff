/*
 * Base activity that forwards each lifecycle callback to ClientSdk. On start, it calls
 * ClientSdk.show("custom") when ThrottleGate allows. onBackButton finishes the activity with the
 * close animation pair, and subclasses supply initContent.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.client.ClientSdk;
import com.yep.offline.music.player.R;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.throttle.ThrottleGate;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initContent();

    public void onLoadingClick(View view) {
    }

    public void onBackButton(View view) {
        this.finish();
        // Set right after finish, so this pair replaces the default closing animation.
        this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientSdk.onCreate(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        ClientSdk.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        ClientSdk.onPause();
    }
    @Override
    protected void onStart() {
        super.onStart();
        ClientSdk.onStart();
        // The gate is asked on every start, so returning to an activity can also trigger a show; a
        // denied start still forwards onStart.
        if (ThrottleGate.allow()) {
            ClientSdk.show("custom");
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        ClientSdk.onStop();
    }
    @Override
    protected void onDestroy() {
        // ClientSdk is told before super.onDestroy, the reverse of the order the other callbacks
        // use.
        ClientSdk.onDestroy();
        super.onDestroy();
    }
}
