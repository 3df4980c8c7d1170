/*
 * Runs both list screens under Robolectric, one test run per row of screens(), and drives them
 * through taps, button clicks, seek bar changes, menu items and activity lifecycle steps. Each
 * test gets an AppHost, starts one or both screens on it, and checks views, the shared
 * host.audioService and the stored options. Every helper that acts on the screen calls
 * host.settle() before returning, so the asserts that follow see the settled result. Tests that
 * need two screens start both on the same host, which is how one screen observes what the other
 * has played.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;

/**
 * Start, play, transport, shuffle/repeat and recreation, run through each screen's
 * own code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenPlaybackTest {
    /**
     * Name of the preferences file that options() opens; the stored shuffle and repeat modes are
     * read from it and written to it here.
     */
    private static final String OPTIONS_FILE = "com.valnedex.LaguSinetronIndiaRanveerIshani.AudioActivity";

    /**
     * Each row holds the label that "{0}" shows for the run, the screen under test, the other
     * screen, and the titles the screen lists in row order; each screen is the other's
     * otherScreen.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Audio131259", Audio131259.class, Audio131541.class,
                        new String[] {"Morning", "Evening", "Night"}},
                {"Audio131541", Audio131541.class, Audio131259.class,
                        new String[] {"Sunrise", "Sunset", "Remote", "Radio"}}});
    }

    private final Class<? extends SherlockListActivity> screen;
    private final Class<? extends SherlockListActivity> otherScreen;
    private final String[] titles;
    /**
     * Set by launch() or by the test itself, and read by every helper, so one of those must run
     * before any helper is called.
     */
    private AppHost host;
    private ActivityController<? extends SherlockListActivity> controller;
    private SherlockListActivity activity;

    /**
     * Keeps the screen pair and titles for one run; host, controller and activity stay unset until
     * the test starts a screen.
     */
    public ScreenPlaybackTest(String name, Class<? extends SherlockListActivity> screen,
                              Class<? extends SherlockListActivity> otherScreen, String[] titles) {
        this.screen = screen;
        this.otherScreen = otherScreen;
        this.titles = titles;
    }

    /** The list shows the screen's tracks, the transport buttons and both indicators. */
    @Test
    public void startShowsTracksControlsAndIndicators() {
        launch();
        ListView list = activity.getListView();
        // The count must match before the loop, which reads row i through getChildAt(i); that
        // index is right only while the first visible position is 0, as it is just after start.
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        for (int id : new int[] {R.id.prev, R.id.play, R.id.next}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // With nothing playing, play shows and pause is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(R.drawable.ic_indicator_shuffle_off, image(activity.findViewById(R.id.indicator_shuffle)));
        assertEquals(R.drawable.ic_indicator_repeat_off, image(activity.findViewById(R.id.indicator_repeat)));
    }

    /** Tapping a row plays it; title, buttons, seek bar, times and the row follow. */
    @Test
    public void tappingRowPlaysTrack() {
        launch();
        tapRow(0);
        assertTrue(host.audioService.isPlaying());
        assertEquals(titles[0], host.audioService.getCurrentItem().getTitle());
        assertEquals(titles[0], text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        // The seek bar's range is the track length in milliseconds, and time_total shows that same
        // length in m:ss.
        assertEquals(AppHost.TRACK_MILLIS, seekBar.getMax());
        assertEquals("0:10", text(R.id.time_total));
        // Only the playing row shows the play icon; image() gives 0 for the other rows because
        // they show no drawable.
        assertEquals(android.R.drawable.ic_media_play, rowState(0));
        assertEquals(0, rowState(1));
    }

    /** Seek by dragging, pause (time blinks), resume where it was, stop from the menu. */
    @Test
    public void seekPauseResumeAndStop() {
        launch();
        tapRow(0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would call it; 5000 ms is
        // shown as 5 s, "0:05".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        host.settle();
        assertEquals(5000, host.audioService.getCurrentPosition());
        assertEquals("0:05", text(R.id.time_current));

        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        View time = activity.findViewById(R.id.time_current);
        // While paused, current time is hidden at 600 ms and shown again at 1100 ms.
        host.advance(600);
        assertEquals(View.INVISIBLE, time.getVisibility());
        host.advance(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        click(R.id.play);
        assertTrue(host.audioService.isPlaying());
        assertEquals(titles[0], host.audioService.getCurrentItem().getTitle());
        // Resuming continues from the seek point, and the clock may have moved on, hence >= rather
        // than equality.
        assertTrue(host.audioService.getCurrentPosition() >= 5000);
        host.advance(600);
        // 600 ms after resume the time is still visible, so blinking has stopped.
        assertEquals(View.VISIBLE, time.getVisibility());

        selectMenuItem(optionsMenu(), R.id.stop);
        assertTrue(host.audioService.isIdle());
        assertEquals(activity.getString(R.string.no_track), text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    /** Prev/next move the selection while another list plays, else go through the service. */
    @Test
    public void prevAndNextFollowWhoPlays() {
        // The other screen starts first and plays its row 0; this screen then starts on the same
        // host and sees that playback through the shared service.
        host = new AppHost();
        ListView otherList = host.launch(otherScreen).get().getListView();
        otherList.performItemClick(otherList.getChildAt(0), 0, 0);
        host.settle();
        String otherTrack = host.audioService.getCurrentItem().getTitle();
        controller = host.launch(screen);
        activity = controller.get();

        // Next, next, prev leave the service on the other list's track; the marked row ends on row
        // 0 with the mylocation icon instead of the play icon.
        click(R.id.next);
        click(R.id.next);
        click(R.id.prev);
        assertEquals(otherTrack, host.audioService.getCurrentItem().getTitle());
        assertEquals(android.R.drawable.ic_menu_mylocation, rowState(0));
        assertEquals(0, rowState(1));

        // Once this list plays, next and prev change the service's track and the title.
        tapRow(0);
        click(R.id.next);
        assertEquals(titles[1], host.audioService.getCurrentItem().getTitle());
        assertEquals(titles[1], text(R.id.track_title));
        click(R.id.prev);
        assertEquals(titles[0], host.audioService.getCurrentItem().getTitle());
        assertEquals(android.R.drawable.ic_media_play, rowState(0));
    }

    /** A tap starts this list's track, not the other list's paused asset of the same file name. */
    @Test
    public void tapDoesNotResumeOtherListsPausedTrack() {
        host = new AppHost();
        SherlockListActivity other = host.launch(otherScreen).get();
        other.getListView().performItemClick(other.getListView().getChildAt(0), 0, 0);
        // The other list plays for 3000 ms before pausing, so its paused position is near 3000.
        host.advance(3000);
        other.findViewById(R.id.pause).performClick();
        host.settle();
        controller = host.launch(screen);
        activity = controller.get();

        tapRow(0);
        assertTrue(host.audioService.isPlaying());
        assertEquals(titles[0], host.audioService.getCurrentItem().getTitle());
        assertEquals(titles[0], text(R.id.track_title));
        // Below 3000 shows the tap started this track anew rather than resuming the other list's
        // position.
        assertTrue(host.audioService.getCurrentPosition() < 3000);
    }

    /** Once the other list has played, this list's rows no longer show playing when redrawn. */
    @Test
    public void rowsStopWhenOtherListTakesOver() {
        launch();
        tapRow(0);
        // This screen is paused and stopped while the other screen plays, then restarted, so its
        // rows must reflect playback that happened while it was stopped.
        controller.pause().stop();
        ActivityController<? extends SherlockListActivity> other = host.launch(otherScreen);
        ListView otherList = other.get().getListView();
        otherList.performItemClick(otherList.getChildAt(0), 0, 0);
        host.settle();
        other.pause().stop().destroy();
        controller.restart().resume();
        host.settle();
        // Rows are checked after a next click; none may show the play icon.
        click(R.id.next);
        for (int i = 0; i < titles.length; i++) {
            assertNotEquals(android.R.drawable.ic_media_play, rowState(i));
        }
    }

    /** At a track's end playback moves on, repeats one track, wraps or stops by repeat mode. */
    @Test
    public void trackEndFollowsRepeatMode() {
        launch();
        // Index of the last row, used to test what happens when the final track ends.
        int last = titles.length - 1;
        tapRow(0);
        // Running 100 ms past the track length lets the end of the track take effect.
        host.advance(AppHost.TRACK_MILLIS + 100);
        assertEquals(titles[1], host.audioService.getCurrentItem().getTitle());
        assertEquals(titles[1], text(R.id.track_title));

        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; this first click sets ONE_TRACK, so track
        // 1 plays again.
        click(R.id.indicator_repeat_box);
        host.advance(AppHost.TRACK_MILLIS + 100);
        assertTrue(host.audioService.isPlaying());
        assertEquals(titles[1], host.audioService.getCurrentItem().getTitle());

        // Second click, ALL_TRACKS: the last track ends and playback wraps to titles[0].
        click(R.id.indicator_repeat_box);
        tapRow(last);
        host.advance(AppHost.TRACK_MILLIS + 100);
        assertEquals(titles[0], host.audioService.getCurrentItem().getTitle());

        // Third click, repeat off: the last track ends and playback goes idle.
        click(R.id.indicator_repeat_box);
        tapRow(last);
        host.advance(AppHost.TRACK_MILLIS + 100);
        assertTrue(host.audioService.isIdle());
        assertEquals(activity.getString(R.string.no_track), text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    /** A player error stops playback and shows the service's message as the title. */
    @Test
    public void playerErrorStopsAndShowsMessage() {
        launch();
        // Set before the tap so the player the tap creates uses it: every source lasts
        // TRACK_MILLIS with no preparation delay, and an error with what 1, extra -1004 is
        // scheduled at 2000 ms; advancing 2500 ms passes that point.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(AppHost.TRACK_MILLIS, 0);
            info.scheduleErrorAtOffset(2000, 1, -1004);
            return info;
        });
        tapRow(0);
        host.advance(2500);
        assertTrue(host.audioService.isIdle());
        // The title shows the error in the form "MediaPlayer error what (extra)", here 1 and
        // -1004.
        assertEquals("MediaPlayer error 1 (-1004)", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    /** The indicator boxes toggle shuffle and cycle repeat, with toast, image and stored mode. */
    @Test
    public void indicatorBoxesSwitchModes() {
        launch();
        // Each click is checked through assertMode: latest toast, indicator image and stored
        // string.
        click(R.id.indicator_shuffle_box);
        assertMode("Shuffle is on", R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on,
                "PLAYLIST_MODE", "SHUFFLE");
        assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
        click(R.id.indicator_shuffle_box);
        assertMode("Shuffle is off", R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_off,
                "PLAYLIST_MODE", "SEQUENTIAL");

        // Repeat goes OFF to ONE_TRACK to ALL_TRACKS and back to OFF over three clicks.
        click(R.id.indicator_repeat_box);
        assertMode("Repeating current song", R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one,
                "REPEAT_MODE", "ONE_TRACK");
        click(R.id.indicator_repeat_box);
        assertMode("Repeating all songs", R.id.indicator_repeat, R.drawable.ic_indicator_repeat_all,
                "REPEAT_MODE", "ALL_TRACKS");
        assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertMode("Repeat is off", R.id.indicator_repeat, R.drawable.ic_indicator_repeat_off,
                "REPEAT_MODE", "OFF");
    }

    /** With shuffle stored on, the playlist that a start builds, expands or loads plays in a drawn order. */
    @Test
    public void storedShuffleDrawsOrderAtStart() {
        host = new AppHost();
        // SHUFFLE is stored before any screen starts, so it is in place at each start.
        options().edit().putString("PLAYLIST_MODE", "SHUFFLE").commit();
        boolean inListOrder = true;
        // A drawn order can match list order by chance, so up to 10 starts are tried; the loop
        // ends at the first start whose order differs, and the test fails only if all 10 play in
        // list order.
        for (int start = 0; start < 10 && inListOrder; start++) {
            // A new service each start, so that the screen builds its own playlist, not the service's.
            host = new AppHost();
            activity = host.launch(screen).get();
            // The playlist field is read from whichever screen class this run uses.
            Playlist playlist = activity instanceof Audio131259
                    ? ((Audio131259) activity).playlist : ((Audio131541) activity).playlist;
            // Index -1 puts the playlist before the first position, so moveNext in list order
            // would visit 0, 1, 2 and so on; any failed move or other index ends the check.
            playlist.setCurrentIndex(-1);
            for (int i = 0; i < titles.length && inListOrder; i++) {
                inListOrder = playlist.moveNext(NextTrigger.MANUAL) && playlist.getCurrentIndex() == i;
            }
        }
        assertFalse(inListOrder);
    }

    /** The options submenus check the current modes, and choosing an item applies it. */
    @Test
    public void optionsSubmenusCheckAndApplyModes() {
        launch();
        Menu menu = optionsMenu();
        // At start both modes are off, and the menu checks the off items.
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_off).isChecked());

        selectMenuItem(menu, R.id.repeat_mode_all);
        selectMenuItem(menu, R.id.shuffle_mode_on);
        assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
        assertEquals(R.drawable.ic_indicator_repeat_all, image(activity.findViewById(R.id.indicator_repeat)));
        assertEquals(R.drawable.ic_indicator_shuffle_on, image(activity.findViewById(R.id.indicator_shuffle)));
        assertEquals("ALL_TRACKS", options().getString("REPEAT_MODE", null));

        // A freshly built and prepared menu shows the checks as the modes now stand.
        menu = optionsMenu();
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertFalse(menu.findItem(R.id.repeat_mode_off).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
    }

    /** Recreation keeps the scrolled list, the title and the modes' indicators. */
    @Test
    @Config(qualifiers = "h300dp")
    public void recreationKeepsListTitleAndModes() {
        // The h300dp qualifier gives a short screen, so the list can scroll and a first visible
        // position of 1 can hold; advancing 100 ms lets the selection take effect.
        launch();
        tapRow(0);
        click(R.id.indicator_shuffle_box);
        // One repeat click from OFF gives ONE_TRACK, the repeat_one image checked after
        // recreation.
        click(R.id.indicator_repeat_box);
        activity.getListView().setSelection(1);
        host.advance(100);
        assertEquals(1, activity.getListView().getFirstVisiblePosition());

        controller.recreate();
        host.settle();
        activity = controller.get();
        assertEquals(1, activity.getListView().getFirstVisiblePosition());
        assertEquals(titles[0], text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(R.drawable.ic_indicator_shuffle_on, image(activity.findViewById(R.id.indicator_shuffle)));
        assertEquals(R.drawable.ic_indicator_repeat_one, image(activity.findViewById(R.id.indicator_repeat)));
    }

    /**
     * Makes a new AppHost, starts this run's screen on it, and sets host, controller and activity
     * for the helpers.
     */
    private void launch() {
        host = new AppHost();
        controller = host.launch(screen);
        activity = controller.get();
    }

    private void tapRow(int position) {
        ListView list = activity.getListView();
        // getChildAt counts only laid-out rows, so the child index is the position minus the first
        // visible position; for example, with row 1 first visible, position 2 is child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        host.settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The resource an ImageView shows, 0 for none. */
    private static int image(View view) {
        ImageView imageView = (ImageView) view;
        return imageView.getDrawable() == null ? 0 : shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the play_state image of a row by child index, which equals the position only while row
     * 0 is the first visible.
     */
    private int rowState(int position) {
        return image(activity.getListView().getChildAt(position).findViewById(R.id.play_state));
    }

    /** The options menu as the window builds and prepares it (ABS wraps it for the screen). */
    private Menu optionsMenu() {
        MenuBuilder menu = new MenuBuilder(activity);
        // Both calls must return true for the menu to count as shown; prepare sets the check marks
        // that the tests read.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
        return menu;
    }

    private void selectMenuItem(Menu menu, int id) {
        // The item goes through the activity as an options-panel selection, the way the window
        // would deliver it.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        host.settle();
    }

    private android.content.SharedPreferences options() {
        return host.app.getSharedPreferences(OPTIONS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Checks the latest toast text, the indicator's drawable resource, and the string stored under
     * key in the options file.
     */
    private void assertMode(String toast, int indicatorId, int drawableId, String key, String stored) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(drawableId, image(activity.findViewById(indicatorId)));
        assertEquals(stored, options().getString(key, null));
    }
}
