/*
 * Feeds a RecyclerView either a flat song list or song groups keyed by name (artist, album or
 * folder). The type string given to the constructor picks the mode once. In flat mode each row is
 * a song. In grouped mode row i shows keys[i], a snapshot of the map's keys taken whenever data is
 * set, along with a song count and the first song's cover. While attached, the adapter listens for
 * player events and rebinds every row when the song changes, so the playing song stays
 * highlighted. Taps go to the ItemClickListener, which is dropped on detach.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.audio.player.event.PlayerEventDispatcher;
import com.android.audio.player.PlayerClient;
import com.android.audio.player.bean.Music;
import com.android.audio.player.callback.PlayerCallback;
import com.yep.offline.music.player.R;

import java.util.ArrayList;
import java.util.Map;

import maxapp.equalizer.volumeup.bassbooster.freemusic.application.App;
import maxapp.equalizer.volumeup.bassbooster.freemusic.image.CoverLoader;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.Logger;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PlayerCallback<Music> {

    private ArrayList<Music> musicList;
    private Map<String, ArrayList<Music>> groupedMusic;
    /**
     * Snapshot of groupedMusic's keys in the map's iteration order. Row positions index into it,
     * so it must be retaken whenever groupedMusic changes.
     */
    private Object[] keys;

    private String type;

    private ItemClickListener listener = null;

    /**
     * Song used for highlighting. It is refreshed on attach and on each music change, and is null
     * while detached.
     */
    private Music currentMusic = null;

    private RecyclerView recyclerView = null;

    /**
     * Type "_music_" expects an ArrayList of songs; any other type expects a Map from group name
     * to songs, and passing the other shape throws ClassCastException. A null list is allowed in
     * song mode, because getItemCount treats it as empty, but grouped mode needs a non-null map to
     * take its keys.
     */
    public MusicAdapter(String type, Object data) {
        this.type = type;

        if (type.equals("_music_")) {
            this.musicList = (ArrayList<Music>) data;
        } else {
            this.groupedMusic = (Map<String, ArrayList<Music>>) data;
            keys = groupedMusic.keySet().toArray();
        }
    }

    /**
     * Keeps the mode chosen at construction. keys is rebuilt before notifying, so row positions
     * match the new map when every row is rebound.
     */
    public void updateData(Object data) {
        if (type.equals("_music_")) {
            this.musicList = (ArrayList<Music>) data;
        } else {
            this.groupedMusic = (Map<String, ArrayList<Music>>) data;
            keys = groupedMusic.keySet().toArray();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Read before registering, so rows bound before the first music-change event already
        // highlight the playing song.
        currentMusic = PlayerClient.getInstance().getCurrentMusic();
        PlayerEventDispatcher.getInstance().addListener(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Undoes the addListener done on attach. Because the click listener is also cleared here,
        // a caller that reattaches this adapter must set it again.
        PlayerEventDispatcher.getInstance().removeListener(this);
        Logger.log("onDetachedFromRecyclerView");
        this.recyclerView = null;
        this.listener = null;
        currentMusic = null;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType. Artists reuse the song row layout, while albums
        // and folders have their own; any other view type gets null.
        if (viewType == 1000) {
            return new MusicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false));
        } else if (viewType == 1001) {
            return new ArtistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false));
        } else if (viewType == 1002) {
            return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_album_item, parent, false));
        } else if (viewType == 1003) {
            return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_folder_item, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MusicHolder) {
            final MusicHolder viewHolder = (MusicHolder) holder;
            final Music music = musicList.get(position);
            viewHolder.titleView.setText(music.getTitle());
            viewHolder.subtitleView.setText(music.getSinger());

            CoverLoader.loadRoundedCover(App.getInstance(), viewHolder.coverView, music.getCover());

            // Both colors are set on every bind, not only on a match, because holders are recycled
            // and would otherwise keep a previous row's highlight.
            if (currentMusic != null) {
                if (currentMusic.getId().equals(music.getId())) {
                    viewHolder.titleView.setTextColor(Color.parseColor("#ffcc00"));
                    viewHolder.subtitleView.setTextColor(Color.parseColor("#96ffcc00"));
                } else {
                    viewHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    viewHolder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
                }
            } else {
                viewHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
            }

            // position is captured at bind time. The listener receives the song itself, with null
            // cover and description.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(position, music, null, null);
                }
            });

        } else {
            // Each group's list must hold at least one song, because its first song is read for
            // the cover and for the click extras.
            final Object key = keys[position];
            final ArrayList<Music> items = groupedMusic.get(key);
            final Music first = items.get(0);

            if (holder instanceof ArtistHolder) {
                final ArtistHolder viewHolder = (ArtistHolder) holder;
                viewHolder.titleView.setText((String) key);
                // The subtitle is the group size formatted into the local_music_extras string; a
                // group of 12 songs fills in 12.
                viewHolder.subtitleView.setText(String.format(viewHolder.titleView.getContext().getString(R.string.local_music_extras), items.size()));
                CoverLoader.loadRoundedCover(App.getInstance(), viewHolder.coverView, first.getCover());
                // Artist taps pass the whole group, plus the first song's cover and its singer as
                // the description.
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(position, items, first.getCover(), first.getSinger());
                    }
                });

            } else if (holder instanceof AlbumHolder) {
                final AlbumHolder viewHolder = (AlbumHolder) holder;
                viewHolder.titleView.setText((String) key);
                viewHolder.subtitleView.setText(String.format(viewHolder.titleView.getContext().getString(R.string.local_music_extras), items.size()));
                CoverLoader.loadRoundedCover(App.getInstance(), viewHolder.coverView, items.get(0).getCover());

                // Album taps pass the first song's album name as the description.
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(position, items, first.getCover(), first.getAlbum());
                    }
                });

            } else if (holder instanceof FolderHolder) {
                // Folder rows load no cover image, yet taps still pass the first song's cover. The
                // description is the folder key itself.
                final FolderHolder viewHolder = (FolderHolder) holder;
                viewHolder.titleView.setText((String) key);
                viewHolder.subtitleView.setText(String.format(viewHolder.titleView.getContext().getString(R.string.local_music_extras), items.size()));

                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(position, items, first.getCover(), (String) key);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Song mode counts the list, with null counting as zero. Grouped mode counts the key
        // snapshot, which the constructor sets.
        if (type.equals("_music_"))
            return musicList == null ? 0 : musicList.size();

        return  keys.length;
    }

    @Override
    public int getItemViewType(int position) {

        // Every row in one adapter has the same view type, chosen by the type string: _music_
        // gives 1000, _artist_ 1001, _album_ 1002 and _folder_ 1003.
        if (type.equals("_music_"))
            return 1000;

        if (type.equals("_artist_"))
            return 1001;

        if (type.equals("_album_"))
            return 1002;

        if (type.equals("_folder_"))
            return 1003;

        // Other type strings get the base default, which matches none of the types
        // onCreateViewHolder builds.
        return super.getItemViewType(position);
    }

    /**
     * Only music changes affect this list; the other player callbacks are left empty.
     */
    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onStateChanged(String state) {

    }

    @Override
    public void onProgressChanged(long current, long duration) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onMusicChanged(Music music) {
        // A full rebind is used because both the old and the new playing row must be recolored,
        // and their positions aren't tracked.
        currentMusic = music;

        notifyDataSetChanged();

        // recyclerView is null after detach, so the layout request happens only while attached.
        if (recyclerView != null)
            recyclerView.requestLayout();

    }

    /**
     * Shared view lookup for all four row kinds. Each layout supplies rootView, title and
     * subtitle, plus cover for the rows that load one. The title id comes from the support
     * library's R.
     */
    class BaseHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView coverView;
        public TextView titleView;
        public TextView subtitleView;


        public BaseHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            coverView = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(android.support.v4.R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);

        }
    }

    /**
     * The subclasses add nothing; onBindViewHolder tells row kinds apart by their holder class.
     */
    class MusicHolder extends BaseHolder {

        public MusicHolder(View itemView) {
            super(itemView);
        }
    }

    class ArtistHolder extends BaseHolder {

        public ArtistHolder(View itemView) {
            super(itemView);
        }
    }

    class AlbumHolder extends BaseHolder {

        public AlbumHolder(View itemView) {
            super(itemView);
        }
    }

    class FolderHolder extends BaseHolder {

        public FolderHolder(View itemView) {
            super(itemView);
        }
    }


}
