/*
 * Shows local music in one RecyclerView, either as a flat song list when the type is "_music_" or
 * as groups built off the main thread. newInstance stores the type in the arguments and onCreate
 * reads it back. bindViews, run from onViewCreated, finds the views, so showMusic needs a created
 * view before it can draw anything. For each view, the first showMusic attaches a new adapter and
 * later calls update it, and onDestroyView detaches it. Tapping a song plays the last shown list
 * from that spot; tapping a group hands its songs to MusicManager and opens
 * LocalMusicDetailActivity.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.audio.player.PlayerClient;
import com.android.audio.player.bean.Music;
import com.yep.offline.music.player.R;

import java.util.ArrayList;
import java.util.Map;

import maxapp.equalizer.volumeup.bassbooster.freemusic.LocalMusicDetailActivity;
import maxapp.equalizer.volumeup.bassbooster.freemusic.adapter.ItemClickListener;
import maxapp.equalizer.volumeup.bassbooster.freemusic.adapter.MusicAdapter;
import maxapp.equalizer.volumeup.bassbooster.freemusic.application.App;
import maxapp.equalizer.volumeup.bassbooster.freemusic.base.BaseFragment;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.MusicManager;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.library.MusicGrouper;

public class LocalMusicFragment extends BaseFragment {
    private View rootView;
    private ViewStub headerStub;
    private RecyclerView recyclerView;
    /**
     * Set from the arguments in onCreate; "_music_" selects the song list, and any other value
     * selects the grouped view.
     */
    private String mediaType = null;
    private MusicAdapter musicAdapter = null;
    private MusicAdapter groupAdapter = null;
    /**
     * The song list last shown, which a tap plays.
     */
    private ArrayList<Music> musicList = null;

    /**
     * The type travels in the arguments under "type", so onCreate can read it back, including when
     * the fragment is rebuilt from its arguments.
     */
    public static LocalMusicFragment newInstance(@NonNull String type) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void showMusic(String type, ArrayList<Music> musicList) {
        // The type argument is used only while mediaType is still null. Once onCreate has read the
        // arguments, the fragment's own type wins, and a call with a different type does not
        // change it.
        if (mediaType == null) {
            mediaType = type;
        }

        if (mediaType.equals("_music_")) {
            showMusicList(musicList);
        } else {
            loadMusicGroups(musicList);
        }
    }

    //show music list
    private void showMusicList(final ArrayList<Music> list) {
        musicList = list;
        try {
            // The first call on a view builds the adapter and attaches it. Later calls only swap
            // the data, so the layout manager and click listener are set once per view.
            if (recyclerView.getAdapter() == null) {
                musicAdapter = new MusicAdapter(mediaType, list);

                musicAdapter.setOnItemClickListener(new ItemClickListener<Music>() {
                    @Override
                    public void onItemClick(int position, Music item, String cover, String title) {
                        // The field is read at tap time, so after updateData the tap plays the
                        // newest list, and the position indexes into the same list that the
                        // adapter shows.
                        PlayerClient.getInstance().setPlaylist(musicList);
                        PlayerClient.getInstance().playAt(position);
                    }
                });

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(musicAdapter);
            } else {
                musicAdapter.updateData(list);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //load grouped music list
    private void loadMusicGroups(ArrayList<Music> list) {
        //按类型分组后回调显示
        Observable.just(mediaType)
                .map(new MusicGrouper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object map) { //回调方法
                        // The raw Observer hands over an Object, so the MusicGrouper result is
                        // cast back to the group map. MusicGrouper runs on the io scheduler with
                        // mediaType as its input, while this callback runs on the main thread,
                        // where the RecyclerView may be touched.
                        handleGroups((Map<String, ArrayList<Music>>) map);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void handleGroups(Map<String, ArrayList<Music>> map) {
                        try {
                            // A null recyclerView, before onViewCreated, is caught and printed
                            // here.
                            showMusicGroups(map);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //show music groups
    private void showMusicGroups(final Map<String, ArrayList<Music>> groups) {
        // The first call on a view creates and attaches the group adapter. Later calls only
        // replace the groups.
        if (recyclerView.getAdapter() == null) {
            // The same MusicAdapter class is built here from the group map instead of a song list.
            groupAdapter = new MusicAdapter(mediaType, groups);

            //点击专辑详情
            groupAdapter.setOnItemClickListener(new ItemClickListener<ArrayList<Music>>() {
                @Override
                public void onItemClick(int position, ArrayList<Music> item, String cover, String title) {
                    // The group's songs travel through MusicManager rather than the intent, whose
                    // extras carry only the type, cover and title.
                    MusicManager.getInstance().setSelectedMusicList(item);

                    // App.getInstance() serves as the context for the intent; the launch itself
                    // still goes through this fragment's startActivity.
                    Intent intent = new Intent(App.getInstance(),LocalMusicDetailActivity.class);
                    intent.putExtra("type",mediaType);
                    intent.putExtra("cover",cover);
                    intent.putExtra("title",title);
                    startActivity(intent);

                    // Called right after startActivity, so the open animations replace the default
                    // transition.
                    getActivity().overridePendingTransition(R.anim.activity_open_enter,
                            R.anim.activity_open_exit);
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(groupAdapter);
        } else {
            groupAdapter.updateData(groups);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is expected to be non-null, which newInstance ensures.
        mediaType = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_local_music, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has stored rootView, which bindViews searches.
        bindViews();
    }

    /**
     * Detaching the adapter keeps the old RecyclerView from holding it. The new view has no
     * adapter, so the next showMusic builds fresh ones and attaches them to it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }

            musicAdapter = null;
            groupAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //bind views
    private void bindViews() {
        // Only a "_music_" fragment inflates the header bar, and the play-all button is looked up
        // only after the stub is inflated.
        headerStub = rootView.findViewById(R.id.header_bar);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        if (mediaType.equals("_music_")) {
            headerStub.inflate();
            rootView.findViewById(R.id.barPlayerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plays MusicManager's full list, not musicList, starting at index 0.
                    ArrayList<Music> list = MusicManager.getInstance().getMusicList();
                    //set playlist
                    PlayerClient.getInstance().setPlaylist(list);
                    //set first music to play
                    PlayerClient.getInstance().playAt(0);
                }
            });
        }
    }
}
