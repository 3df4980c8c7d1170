/*
 * The Enclosed runner lets two nested classes with different runners share this file. BothScreens
 * repeats the context-menu and options-menu checks on Audio131259 and Audio131541. Audio131541Rows
 * covers rows only that screen has, from its resource arrays or from a playlist file written
 * before launch. Results come from Robolectric's shadows: the next started activity for shares,
 * recorded broadcasts for SetRingtoneService outcomes, the latest toast for refusals, and the
 * media store for copied sounds.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static com.valnedex.LaguSinetronIndiaRanveerIshani.TrackInfoTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Ringtone and share from the context menu, the options menu.
 */
@RunWith(Enclosed.class)
public class RingtoneShareMenuTest {
    /**
     * The prefix of SetRingtoneService's broadcast actions and extras, such as RINGTONE_SET and
     * RINGTONE_TYPE.
     */
    private static final String SERVICE =
            "com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.";

    static String sharedText(AppHost host) {
        // Consumes the next started activity, so a second share must start another. Fails unless
        // it is a plain-text ACTION_SEND.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String listeningTo(Context context, String what) {
        // The expected share text is the listening_to format with one argument: a title, the app
        // name, or a title followed by a space and a uri.
        return context.getString(R.string.listening_to, what);
    }

    /**
     * Both screens, on their asset rows.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class BothScreens {
        private final Class<? extends ListActivity> screen;
        /**
         * The field initializer gives each test method its own host.
         */
        private final AppHost host = new AppHost();

        public BothScreens(Class<? extends ListActivity> screen) {
            this.screen = screen;
        }

        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static List<Object[]> screens() {
            return Arrays.asList(new Object[][] {{Audio131259.class}, {Audio131541.class}});
        }

        /**
         * Each sound entry copies the asset into its public folder through the media store,
         * makes it the default of its type and broadcasts RINGTONE_SET.
         */
        @Test
        public void soundsInstalled() throws Exception {
            // Storage must be mounted, or the service refuses, as the refusals test shows.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ListActivity a = host.launch(screen).get();
            // Each row is a context-menu label, the matching RingtoneManager type, and the public
            // folder the copy must land in.
            Object[][] sounds = {
                {R.string.audio_context_menu_notification_sound, RingtoneManager.TYPE_NOTIFICATION,
                    Environment.DIRECTORY_NOTIFICATIONS},
                {R.string.audio_context_menu_alarm_sound, RingtoneManager.TYPE_ALARM,
                    Environment.DIRECTORY_ALARMS},
                {R.string.audio_context_menu_ringtone, RingtoneManager.TYPE_RINGTONE,
                    Environment.DIRECTORY_RINGTONES}};
            for (Object[] sound : sounds) {
                int type = (Integer) sound[1];
                host.contextMenu(a, 0, (Integer) sound[0]);
                host.settle();

                // The default uri for the type must lead to a media-store row. The DATA column of
                // that row gives the copied file, whose folder and length are then checked.
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(a, type);
                assertNotNull(uri);
                File file;
                try (Cursor c = a.getContentResolver().query(uri,
                        new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                    assertTrue(c.moveToFirst());
                    file = new File(c.getString(0));
                }
                assertEquals(new File(Environment.getExternalStorageDirectory(), (String) sound[2]),
                        file.getParentFile());
                // The expected length is that of the first asset, the one row 0 plays.
                try (AssetFileDescriptor afd = TrackInfoTest.openFirstAsset(a)) {
                    assertEquals(afd.getLength(), file.length());
                }
                // The last broadcast must be RINGTONE_SET, with the type in RINGTONE_TYPE. The
                // default of -1 matches none of the RingtoneManager types.
                List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
                Intent last = sent.get(sent.size() - 1);
                assertEquals(SERVICE + "RINGTONE_SET", last.getAction());
                assertEquals(type, last.getIntExtra(SERVICE + "RINGTONE_TYPE", -1));
            }
        }

        /**
         * No storage refuses with its toast; without telephony the ringtone entry is absent, and
         * selecting it anyway shows the no-phone toast.
         */
        @Test
        public void refusals() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            ListActivity a = host.launch(screen).get();
            // With storage removed, the toast names the notification sound.
            host.contextMenu(a, 0, R.string.audio_context_menu_notification_sound);
            host.settle();
            assertEquals(a.getString(R.string.unable_to_set_no_external_storage,
                    a.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Phone type NONE removes the ringtone entry but keeps the alarm entry.
            shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE))
                    .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
            List<String> entries = host.openContextMenu(a, 0);
            assertFalse(entries.contains(a.getString(R.string.audio_context_menu_ringtone)));
            assertTrue(entries.contains(a.getString(R.string.audio_context_menu_alarm_sound)));
            // The entry is absent from the menu, so the test builds the item by hand, group 1 and
            // id 0, to select it anyway.
            RoboMenuItem ringtone = new RoboMenuItem();
            ringtone.setGroupId(1);
            ringtone.setItemId(0);
            a.onContextItemSelected(ringtone);
            host.settle();
            assertEquals(a.getString(R.string.unable_to_set_ringtone_on_wifi),
                    ShadowToast.getTextOfLatestToast());
            // Neither refusal may produce any SetRingtoneService broadcast.
            for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
                assertFalse(sent.getAction().startsWith(SERVICE));
            }
        }

        /** The context menu's share sends the row's title as text. */
        @Test
        public void contextShare() {
            ListActivity a = host.launch(screen).get();
            host.contextMenu(a, 0, R.string.audio_context_menu_share);
            host.settle();
            assertEquals(listeningTo(a, row(a, 0).getTitle()), sharedText(host));
        }

        /**
         * The options share item and the share action provider send the app title, then
         * the selected track, then the playing one.
         */
        @Test
        public void optionsShare() throws Exception {
            ListActivity a = host.launch(screen).get();
            Menu menu = host.optionsMenu(a);
            String text = listeningTo(a, a.getString(R.string.app_name));
            // Before any track is chosen, both the provider and the share item use the app name.
            assertEquals(text, providerText(a));
            host.optionsItem(a, menu, R.id.share);
            assertEquals(text, sharedText(host));

            // Next chooses row 0 without any row being clicked, so the share uses that track's
            // title.
            a.findViewById(R.id.next).performClick();
            host.settle();
            host.optionsItem(a, menu, R.id.share);
            assertEquals(listeningTo(a, row(a, 0).getTitle()), sharedText(host));

            a.getListView().performItemClick(null, 1, 1);
            host.settle();
            // The options menu is built again after playing row 1, and that row must then reach
            // both the share item and the provider.
            host.optionsItem(a, host.optionsMenu(a), R.id.share);
            text = listeningTo(a, row(a, 1).getTitle());
            assertEquals(text, sharedText(host));
            assertEquals(text, providerText(a));
        }

        /**
         * The ABS share action provider's intent, held by its ActivityChooserModel for the
         * history file the screens name.
         */
        private static String providerText(Context context) throws Exception {
            // Reaches the provider's model through reflection, with access checks off on its
            // static get and its getIntent. "share_history.xml" must match the history file name
            // the screens give their provider.
            Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
            Method get = model.getDeclaredMethod("get", Context.class, String.class);
            Method getIntent = model.getDeclaredMethod("getIntent");
            get.setAccessible(true);
            getIntent.setAccessible(true);
            Object provider = get.invoke(null, context, "share_history.xml");
            return ((Intent) getIntent.invoke(provider)).getStringExtra(Intent.EXTRA_TEXT);
        }

        /**
         * Refresh only for the expandable Audio131541; go to current track toasts; About
         * shows dialog 0 with the about text.
         */
        @Test
        public void optionsMenu() {
            ListActivity a = host.launch(screen).get();
            Menu menu = host.optionsMenu(a);
            // The refresh item exists only on Audio131541, the screen whose playlist expands.
            assertEquals(screen == Audio131541.class, menu.findItem(R.id.refresh) != null);

            // No track has been played yet, so going to the current track only shows
            // no_current_track.
            host.optionsItem(a, menu, R.id.goto_current_track);
            assertEquals(a.getString(R.string.no_current_track),
                    ShadowToast.getTextOfLatestToast());

            host.optionsItem(a, menu, R.id.about);
            host.settle();
            // The About dialog must be showing, and its message must be about_message formatted
            // with the app name.
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about.isShowing());
            assertEquals(a.getString(R.string.about_message, a.getString(R.string.app_name)),
                    shadowOf((AlertDialog) about).getMessage().toString());
        }
    }

    /**
     * Audio131541's remote and live rows (from its resource arrays), refresh and title colour.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Audio131541Rows {
        private final AppHost host = new AppHost();

        /** Refresh expands again through the manager, with the spinner until it is done. */
        @Test
        public void refreshExpandsAgain() {
            Audio131541 a = host.launch(Audio131541.class).get();
            Menu menu = host.optionsMenu(a);
            host.optionsItem(a, menu, R.id.refresh);
            // peekNextStartedService reads the EXPAND request without consuming it.
            assertTrue(shadowOf(host.app).peekNextStartedService().getAction().endsWith(
                    ".Audio131541.PlaylistManager.action.EXPAND"));
            // The refresh item shows an action view while the expand runs. After settle the view
            // is removed and the list holds 4 rows.
            assertNotNull(menu.findItem(R.id.refresh).getActionView());
            host.settle();
            assertNull(menu.findItem(R.id.refresh).getActionView());
            assertEquals(4, a.getListAdapter().getCount());
        }

        /** A live stream is refused as a sound with its toast; nothing is started. */
        @Test
        public void liveStreamRefused() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Audio131541 a = host.launch(Audio131541.class).get();
            // Row 3 is a live stream. The refusal happens before any service is started, so no
            // settle is needed before the checks.
            assertTrue(row(a, 3).getTrackType().isLiveStream());
            host.contextMenu(a, 3, R.string.audio_context_menu_alarm_sound);
            assertNull(shadowOf(host.app).peekNextStartedService());
            assertEquals(a.getString(R.string.unable_to_set_live_stream,
                    a.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        }

        /** A copy that fails (a missing asset) broadcasts ERROR and leaves no sound in the media store. */
        @Test
        public void failedCopyLeavesNoSound() throws Exception {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            String name = "Audio131541/playlist_554784_495624_131541";
            // A single asset track whose file does not exist. The id is the screen's class name,
            // ":" and the playlist name, and savedAtMillis is now, so launch loads this file
            // instead of expanding.
            JSONObject missing = new JSONObject().put("uri", "missing.wav").put("title", "Missing")
                    .put("description", "Gone").put("type", "asset");
            JSONObject file = new JSONObject().put("savedAtMillis", System.currentTimeMillis())
                    .put("id", Audio131541.class.getName() + ":" + name).put("name", name)
                    .put("tracks", new JSONArray().put(missing));
            try (OutputStream out = host.app.openFileOutput("Audio131541_playlist.json", 0)) {
                out.write(file.toString().getBytes("UTF-8"));
            }
            Audio131541 a = host.launch(Audio131541.class).get();
            host.contextMenu(a, 0, R.string.audio_context_menu_alarm_sound);
            host.settle();

            List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            // The failed copy must end in ERROR and leave the external audio table empty.
            assertEquals(SERVICE + "ERROR", sent.get(sent.size() - 1).getAction());
            try (Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                assertEquals(0, c.getCount());
            }
        }

        /** A remote row's share text carries its address after the title. */
        @Test
        public void remoteShareCarriesAddress() {
            Audio131541 a = host.launch(Audio131541.class).get();
            // Row 2 is a remote track, so its share text is its title, a space, and its uri.
            host.contextMenu(a, 2, R.string.audio_context_menu_share);
            assertEquals(listeningTo(a, row(a, 2).getTitle() + " " + row(a, 2).getUri()),
                    sharedText(host));
        }

        /** The track title is coloured #bebebe through ColorUtils, which rejects a bad value. */
        @Test
        public void titleColour() {
            Audio131541 a = host.launch(Audio131541.class).get();
            TextView title = (TextView) a.findViewById(R.id.track_title);
            // 0xFFBEBEBE is bebebe with full alpha. parseColor must reject the value without a
            // leading "#". The AssertionError raised inside the try is not an
            // IllegalArgumentException, so it is not caught and still fails the test.
            assertEquals(0xFFBEBEBE, title.getCurrentTextColor());
            try {
                ColorUtils.parseColor("bebebe");
                throw new AssertionError("bad colour accepted");
            } catch (IllegalArgumentException expected) {
                // the screen keeps the default colour
            }
        }
    }
}
