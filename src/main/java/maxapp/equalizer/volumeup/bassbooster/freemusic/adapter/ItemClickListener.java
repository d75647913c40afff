/*
 * Callback for a tapped row: its position, its item, and optional cover and description strings.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.adapter;

public interface ItemClickListener<T> {

    void onItemClick(int position, T t, String cover, String desc);

}
