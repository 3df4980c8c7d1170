/*
 * Reads the playlist directly on each getView, so a change to its current index or playback state
 * shows only after setPlaylist or another notifyDataSetChanged. Rows are recycled, so every field
 * of a row is set on each call.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each, with the current track marked by the playlist's
 * playback state. A null playlist shows no rows.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Tells the list view to redraw, also when the same playlist is passed again after its
        // state changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across a playlist change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        // Assumes a non-null playlist and a valid position; the list only asks for positions below
        // getCount, which is 0 without a playlist.
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());

        ImageView stateView = (ImageView) row.findViewById(R.id.play_state);
        if (playlist.isCurrentIndex(position)) {
            switch (playlist.getPlaybackState()) {
                case Playing:
                    stateView.setImageResource(android.R.drawable.ic_media_play);
                    break;
                case Paused:
                    stateView.setImageResource(android.R.drawable.ic_media_pause);
                    break;
                case Preparing:
                    stateView.setImageResource(android.R.drawable.ic_popup_sync);
                    break;
                // Covers Stopped, the only constant left.
                default:
                    stateView.setImageResource(android.R.drawable.ic_menu_mylocation);
                    break;
            }
        } else {
            // Clears the icon that a recycled row may carry over from the current track.
            stateView.setImageDrawable(null);
        }
        return row;
    }
}
