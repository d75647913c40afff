/*
 * Base fragment whose onDestroy only defers to Fragment's own.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
