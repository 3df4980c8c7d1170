/*
 * Construct one AppHost before launching any screen, because the constructor installs the
 * AsyncTask executor, the media info provider and the bind mappings the screens use while they are
 * created. launch and the menu helpers drive the UI, settle alternates between the main looper and
 * the started-service queue, and advance moves the paused clock. run sends each started intent
 * either to a new IntentService or to the shared service instance made in the constructor.
 * ManagedDialogs is a shadow that is installed separately, through the Robolectric configuration.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListAdapter;

import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test code: does the host's part that Android does for the app under Robolectric. It creates
 * the services the screens bind and start, hands their binders to the connections, runs started
 * IntentServices, runs AsyncTasks in place, and gives every media source a 10 s track.
 */
final class AppHost {
    /**
     * Every MediaPlayer source reports this duration in milliseconds, so tests can work out track
     * ends from it.
     */
    static final int TRACK_MILLIS = 10000;

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;
    final AudioCacheService cacheService;
    /**
     * Targets for started intents, keyed by class name. Only the two services created in the
     * constructor are present.
     */
    private final Map<String, Service> services = new HashMap<String, Service>();

    AppHost() {
        // Background work runs inline, on the thread that executes the task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each data source gets a 10000 ms duration; the 0 is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // Each service is created once and shared by every bind and start in this host.
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        services.put(AudioService.class.getName(), audioService);
        services.put(AudioCacheService.class.getName(), cacheService);
        // AudioService binds are matched by component name. The AudioCacheService mapping is also
        // keyed by that exact intent.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audioService.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
    }

    <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        // setup takes the activity through create, start, post-create, resume and visible. settle
        // then lets its binds, tasks and started services finish.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper and every started service until nothing is left to do.
     */
    void settle() {
        // At most 100 rounds. An app that keeps starting services from each intent fails with
        // AssertionError instead of looping forever.
        for (int round = 0; round < 100; round++) {
            // The looper idles first, so posted work, including service connections, runs before
            // the next started intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService removes the intent from the queue, so each start is handled
            // once.
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            run(intent);
        }
        throw new AssertionError("the app did not settle");
    }

    /**
     * Moves the clock on, running what falls due, then settles.
     */
    void advance(long millis) {
        // idleFor runs the delayed messages that fall due. For example, advance(1000) lets one
        // SeekUpdater repost run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Long-presses list row `row` as a user does and returns the entries of the context menu
     * dialog Android shows.
     */
    List<String> openContextMenu(ListActivity screen, int row) {
        // getChildAt counts visible children, so row is a position on screen, not an adapter
        // position, once the list has scrolled.
        screen.getListView().getChildAt(row).performLongClick();
        // Relies on the long press having made the context menu the latest alert dialog.
        ListAdapter entries = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(entries.getItem(i).toString());
        }
        return titles;
    }

    /**
     * Long-presses list row `row` and taps the context menu entry titled `title`; not settled.
     */
    void contextMenu(ListActivity screen, int row, int title) {
        // title is a string resource id, compared with the entries by its text. indexOf picks the
        // first entry with that text when titles repeat.
        int index = openContextMenu(screen, row).indexOf(screen.getString(title));
        if (index < 0) {
            throw new AssertionError("no context menu entry " + screen.getString(title));
        }
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(index);
    }

    /**
     * Creates and prepares the screen's options menu as its window does.
     */
    Menu optionsMenu(Activity screen) {
        // A new menu is built on every call, so repeated calls never share items.
        Menu menu = new MenuBuilder(screen);
        // The menu is created and then prepared, the order the window uses, so state set in
        // onPreparePanel shows in the returned menu.
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Taps item `id` of an options menu as the window does; not settled.
     */
    void optionsItem(Activity screen, Menu menu, int id) {
        // Dispatching through onMenuItemSelected reaches onOptionsItemSelected the same way a real
        // tap does.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    void run(Intent intent) {
        // The intent must name a component; an intent with only an action throws
        // NullPointerException here.
        String name = intent.getComponent().getClassName();
        try {
            Class<?> type = Class.forName(name);
            if (IntentService.class.isAssignableFrom(type)) {
                // Each intent gets a new instance, which is destroyed after handling that one
                // intent.
                IntentService service = Robolectric.buildIntentService(
                        type.asSubclass(IntentService.class), intent).create().get();
                // onHandleIntent is protected and must be declared on the service class itself, so
                // it is looked up there and made accessible. Calling it runs the work on the test
                // thread.
                Method handler = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handler.setAccessible(true);
                handler.invoke(service, intent);
                service.onDestroy();
            } else if (intent.getAction() != null) {
                // Robolectric lists bind intents among the started ones; the screens' binds of
                // AudioCacheService carry no action, and AudioService ignores its START.
                services.get(name).onStartCommand(intent, 0, 1);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures. These include an unknown class, a missing
            // handler, and exceptions thrown by onHandleIntent, which arrive wrapped in
            // InvocationTargetException.
            throw new AssertionError(e);
        }
    }

    /**
     * Android's managed dialogs for every test (registered in robolectric.properties): showDialog
     * runs onPrepareDialog on every show, removeDialog dismisses, and saved state restores them.
     * Robolectric's ShadowActivity keeps its own map instead, which does none of the three.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * Forwards to Activity's own code, so the real managed-dialog bookkeeping runs.
         */
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Real.class, realActivity).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(Real.class, realActivity).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(Real.class, realActivity).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }
    }
}
