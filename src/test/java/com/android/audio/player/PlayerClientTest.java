/*
 * Exercises PlayerClient, the singleton front of the player service, under Robolectric with
 * shadowed MediaPlayers and a main looper that is run by hand. Each case binds through bind(),
 * which starts the service and lets the connection arrive. It then drives the client and checks
 * two things: the client's answers, and the strings that recorder appends to events through the
 * shared event dispatcher. Tracks come from tracks(), which registers a 10 s duration per path so
 * the shadow player can prepare and finish them. Advancing the looper with idleFor() moves
 * playback time forward.
 */
package com.android.audio.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.audio.player.bean.Music;
import com.android.audio.player.callback.PlayerCallback;
import com.android.audio.player.event.PlayerEventDispatcher;
import com.android.audio.player.service.PlayerService;
import com.yep.offline.music.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.PlayerHost;
import maxapp.equalizer.volumeup.bassbooster.freemusic.adapter.ItemClickListener;
import maxapp.equalizer.volumeup.bassbooster.freemusic.adapter.MusicAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerClientTest {

    /**
     * Every case sees this same instance, so only tearDown's disconnect keeps one case's binding
     * from leaking into the next.
     */
    private final PlayerClient client = PlayerClient.getInstance();
    /**
     * Callbacks in arrival order; cases compare exact sequences, so an extra or a missing callback
     * fails them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each callback into one string: states as they come, the others with a prefix, such as
     * "music t1" or "progress 5000/10000".
     */
    private final PlayerCallback<Music> recorder = new PlayerCallback<Music>() {
        public void onMessage(String message) { events.add("message " + message); }
        public void onStateChanged(String state) { events.add(state); }
        public void onProgressChanged(long current, long duration) { events.add("progress " + current + "/" + duration); }
        public void onMusicChanged(Music music) { events.add("music " + music.getTitle()); }
        public void onRepeatModeChanged(int repeatMode) { events.add("mode " + repeatMode); }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any client call, so the first event of a case, such as "mode 0", is
        // caught.
        PlayerEventDispatcher.getInstance().addListener(recorder);
    }

    @After
    public void tearDown() {
        PlayerEventDispatcher.getInstance().removeListener(recorder);
        // PlayerClient is a singleton that outlives this test's Application: its connection is
        // dropped as Android drops it when the service goes away, so every test starts unbound.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, PlayerService.class));
        }
    }

    /**
     * Starts the service through the host and binds, then runs the main looper so the queued
     * connection callback reaches the client before the case uses it.
     */
    private void bind() {
        PlayerHost.startPlayerService(app);
        client.bindService(app);
        shadowOf(getMainLooper()).idle();
    }

    /** Tracks t0.. of 10 s each. */
    private static ArrayList<Music> tracks(int count) {
        ArrayList<Music> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String path = "/sdcard/Music/t" + i + ".mp3";
            // A 10000 ms duration with no preparation delay, so a track prepares at once and
            // completes after 10 s of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
            // Id is the index and the title is "t" plus the index, so titles in the assertions map
            // straight to list positions.
            list.add(new Music(String.valueOf(i), "t" + i, "singer", path, "album", null));
        }
        return list;
    }

    /**
     * Throws if nothing is current, so call it only after something was played.
     */
    private String playing() {
        return client.getCurrentMusic().getTitle();
    }

    private static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tappedSongPlaysTheShownListAndItsRowTurnsYellow() {
        bind();
        final ArrayList<Music> shown = tracks(3);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        MusicAdapter adapter = new MusicAdapter("_music_", shown);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener<Music>() {
            @Override
            public void onItemClick(int position, Music item, String cover, String title) {
                // as LocalMusicFragment joins a tap to the player
                client.setPlaylist(shown);
                client.playAt(position);
            }
        });
        // Two holders from one adapter: tapped stands for position 1 and is clicked, while other
        // is bound to position 0 only after playback has started.
        RecyclerView.ViewHolder tapped = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(tapped, 1);
        // The click on the bound row's rootView reaches the listener above with position 1, which
        // plays t1.
        tapped.itemView.findViewById(R.id.rootView).performClick();

        assertEquals("t1", playing());
        assertEquals("_player_playing_", client.getPlayerState());
        assertEquals(3, client.getPlaylist().size());
        // Both rows are bound again after t1 started, so their colour now reflects the current
        // track: yellow for t1, white for t0.
        adapter.onBindViewHolder(tapped, 1);
        adapter.onBindViewHolder(other, 0);
        assertEquals(Color.parseColor("#ffcc00"), ((TextView) tapped.itemView.findViewById(android.support.v4.R.id.title)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) other.itemView.findViewById(android.support.v4.R.id.title)).getCurrentTextColor());
        list.setAdapter(null);
    }

    @Test
    public void controlsDoWhatTheySayAndEveryCallbackReachesListeners() {
        bind();
        client.setPlaylist(tracks(3));
        client.setPlaylistName("All songs");
        client.setPlayMode(PlayerService.PLAY_MODE_LOOP);
        client.play();
        assertEquals("t0", playing());
        // From t2, previous gives t1 and next gives t2 again, which the event list shows as "music
        // t2", "music t1", "music t2".
        client.playAt(2);
        client.previous();
        assertEquals("t1", playing());
        client.next();
        assertEquals("t2", playing());
        client.pause();
        assertEquals("_player_paused_", client.getPlayerState());
        // Seeks while paused to 4000 of the 10000 ms.
        client.seekTo(4000);
        shadowOf(getMainLooper()).idle(); // a seek completes asynchronously
        assertEquals(4000, client.getCurrentPosition());
        client.play();
        // 1000 ms of playback from 4000 reaches 5000, and the one progress event recorded reports
        // "progress 5000/10000".
        idleFor(1000);

        assertEquals(5000, client.getCurrentPosition());
        // The order shows that setPlaylist and setPlaylistName emit nothing, setPlayMode emits
        // "mode 0", and the first play reports the track before the playing state.
        assertEquals(Arrays.asList("mode 0", "music t0", "_player_playing_", "music t2", "music t1", "music t2",
                "_player_paused_", "_player_playing_", "progress 5000/10000"), events);
    }

    @Test
    public void finishedTrackIsFollowedAsThePlayModeSays() {
        bind();
        client.setPlaylist(tracks(3));
        client.playAt(2);
        // t2 lasts 10000 ms, so 10500 ms passes its end, and t0 follows by wrapping past the last
        // track.
        idleFor(10500);
        assertEquals("t0", playing());

        client.setPlayMode(PlayerService.PLAY_MODE_REPEAT_ONE);
        // Another 10000 ms ends t0, which repeat-one starts again, adding a second "music t0".
        idleFor(10000);
        assertEquals("t0", playing());

        client.setPlayMode(PlayerService.PLAY_MODE_SHUFFLE);
        // 10000 ms more ends t0 once more; shuffle may pick any of the three, so only the form of
        // the fourth event is checked.
        idleFor(10000);
        List<String> started = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith("music ")) started.add(event);
        }
        assertEquals(Arrays.asList("music t2", "music t0", "music t0"), started.subList(0, 3));
        assertEquals(4, started.size());
        assertTrue(started.get(3).matches("music t[012]"));
        assertEquals("_player_playing_", client.getPlayerState());
    }

    @Test
    public void nextAndPreviousWrapAroundAtBothEnds() {
        bind();
        client.setPlaylist(tracks(3));
        // From the last index, next wraps to index 0; from index 0, previous wraps back to the
        // last.
        client.playAt(2);
        client.next();
        assertEquals("t0", playing());
        client.previous();
        assertEquals("t2", playing());
    }

    @Test
    public void playlistIsCopiedOnSetAndOnGetAndThePlayingTrackIsFollowedById() {
        bind();
        ArrayList<Music> given = tracks(3);
        client.setPlaylist(given);
        client.playAt(1);
        // Clearing both the caller's list and the returned one leaves the client's three tracks,
        // which shows both are copies.
        given.clear();
        client.getPlaylist().clear();
        assertEquals(3, client.getPlaylist().size());

        // The same tracks without t0: t1 now sits at index 0, yet it keeps playing because it is
        // found by its id rather than its old index.
        ArrayList<Music> shorter = tracks(3);
        shorter.remove(0);
        client.setPlaylist(shorter);
        assertEquals("t1", playing());
        assertEquals("_player_playing_", client.getPlayerState());
        // next moves on from t1's new place, which gives t2.
        client.next();
        assertEquals("t2", playing());
    }

    @Test
    public void emptyPlaylistOrIndexOutsideItChangesNothing() {
        bind();
        // Each call below must be a no-op: an empty list, then indexes 2 and -1 just outside a
        // two-track list.
        client.setPlaylist(new ArrayList<Music>());
        client.play();
        client.next();
        client.previous();
        client.playAt(0);
        client.setPlaylist(tracks(2));
        client.playAt(2);
        client.playAt(-1);

        assertNull(client.getCurrentMusic());
        assertEquals("_player_stopped_", client.getPlayerState());
        // No callback at all, not even from setPlaylist.
        assertTrue(events.isEmpty());
    }

    @Test
    public void unbindingDropsTheListenerAndTheConnection() {
        // Binding is done by hand rather than through bind(), so the returned service can be
        // inspected afterwards.
        PlayerService service = PlayerHost.startPlayerService(app);
        client.bindService(app);
        shadowOf(getMainLooper()).idle();
        client.setPlaylist(tracks(2));
        client.playAt(0);
        // Android calls no onServiceDisconnected on an unbind; the looper isn't run, so neither
        // does the host's.
        client.unbindService(app);

        assertNull(client.getCurrentMusic());
        // The service's private listener list, read by reflection, is empty once the client has
        // unbound.
        assertTrue(ReflectionHelpers.<List<?>>getField(service, "listeners").isEmpty());
    }

    @Test
    public void unboundClientAnswersMinusOneNullAndStopped() {
        // Never bound, so these calls do nothing and the getters give their fixed defaults.
        client.setPlaylist(tracks(1));
        client.playAt(0);

        assertEquals(-1, client.getCurrentPosition());
        assertNull(client.getCurrentMusic());
        assertNull(client.getPlaylist());
        assertEquals("_player_stopped_", client.getPlayerState());
    }
}
