/*
 * Drives AudioService with explicit startService intents built from its action getters. Every
 * STATE_CHANGED broadcast's STATE extra is collected in a list that takeStates drains, so each
 * assertion sees only the states produced by the command just before it. The last test checks
 * instead that Audio131259's receiver ignores a STATE it does not know.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AudioService's STATE_CHANGED broadcasts and how a screen's receiver reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String PREFIX = "com.valnedex.LaguSinetronIndiaRanveerIshani";
    private static final String STATE_CHANGED = PREFIX + ".broadcast.STATE_CHANGED";

    /**
     * JUnit builds a new instance for each test method, so every test gets its own host and an
     * empty states list.
     */
    private final AppHost host = new AppHost();
    /**
     * Holds a null wherever a broadcast carried no STATE extra.
     */
    private final List<String> states = new ArrayList<String>();

    /** Pause, resume and stop each broadcast their state once; pausing a paused track says nothing. */
    @Test
    public void pauseResumeAndStopBroadcastTheirState() {
        AudioService service = serviceWithPlaylist();
        send(service.getPlayAction());
        assertEquals(Arrays.asList("Preparing", "Playing"), takeStates());
        // Advancing 3000 ms while playing lets the later position check show that resuming
        // continues from where the pause left off, instead of starting at 0.
        host.advance(3000);
        send(service.getPauseAction());
        assertEquals(Collections.singletonList("Paused"), takeStates());
        // A second pause while already paused must broadcast nothing, so the drained list is
        // empty.
        send(service.getPauseAction());
        assertEquals(Collections.emptyList(), takeStates());
        send(service.getPlayAction());
        assertEquals(Collections.singletonList("Playing"), takeStates());
        assertTrue(service.getCurrentPosition() >= 3000);
        send(service.getStopAction());
        assertEquals(Collections.singletonList("Stopped"), takeStates());
        // Stopping also clears the now-playing text to "".
        assertEquals("", service.getNowPlayingText());
    }

    /** A pause asked for while the track prepares leaves it paused once prepared; play resumes it. */
    @Test
    public void pauseWhilePreparingHoldsTrackPaused() {
        // The second MediaInfo argument is Robolectric's preparation delay of 1000 ms. Play
        // therefore broadcasts only Preparing until time is advanced.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AppHost.TRACK_MILLIS, 1000));
        AudioService service = serviceWithPlaylist();
        send(service.getPlayAction());
        assertEquals(Collections.singletonList("Preparing"), takeStates());
        send(service.getPauseAction());
        // 1500 ms passes the 1000 ms preparation. The queued pause wins, so the track ends Paused
        // instead of Playing.
        host.advance(1500);
        assertEquals(Collections.singletonList("Paused"), takeStates());
        send(service.getPlayAction());
        assertEquals(Collections.singletonList("Playing"), takeStates());
    }

    /** Audio131259's receiver ignores a missing or unknown STATE and keeps its controls. */
    @Test
    public void audio131259IgnoresUnknownState() {
        Audio131259 activity = host.launch(Audio131259.class).get();
        ListView list = activity.getListView();
        // Clicking row 0 starts playback, so the pause control is shown and the title is set
        // before the odd broadcasts arrive.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();

        // Sends one unknown STATE and one with no STATE extra at all. Neither may hide the pause
        // control or change the title.
        activity.sendBroadcast(new Intent(STATE_CHANGED).putExtra(PREFIX + ".extra.STATE", "Buffering"));
        activity.sendBroadcast(new Intent(STATE_CHANGED));
        host.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("Morning", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
    }

    /** The service holding Audio131259's tracks, its STATE_CHANGED broadcasts collected. */
    private AudioService serviceWithPlaylist() {
        // Builds the playlist from Audio131259's resource arrays. The receiver is registered on
        // the application, so broadcasts sent through it reach the states list.
        host.audioService.setPlaylist(new PlaylistBuilder(host.app).setName("Audio131259/playlist_554784_495624_131259")
                .addTracks(host.app, R.array.Audio131259_track_files, R.array.Audio131259_track_titles,
                        R.array.Audio131259_track_descriptions, R.array.Audio131259_track_types)
                .setOwner("test").build());
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra(PREFIX + ".extra.STATE"));
            }
        }, new IntentFilter(STATE_CHANGED));
        return host.audioService;
    }

    private void send(String action) {
        // Each command is settled at once, so its broadcasts are already in the states list when
        // takeStates runs.
        host.app.startService(new Intent(action, null, host.app, AudioService.class));
        host.settle();
    }

    private List<String> takeStates() {
        // Copies the list before clearing it, so the returned list is not emptied along with the
        // field.
        List<String> taken = new ArrayList<String>(states);
        states.clear();
        return taken;
    }
}
