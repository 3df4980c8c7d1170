package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Test code: does the host's part that Android does for the app under Robolectric. It creates
 * the services the screens bind and start, hands their binders to the connections, runs started
 * IntentServices, runs AsyncTasks in place, and gives every media source a 10 s track.
 */
final class AppHost {
    static final int TRACK_MILLIS = 10000;

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;
    final AudioCacheService cacheService;
    private final Map<String, Service> services = new HashMap<String, Service>();

    AppHost() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        services.put(AudioService.class.getName(), audioService);
        services.put(AudioCacheService.class.getName(), cacheService);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audioService.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
    }

    <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper and every started service until nothing is left to do.
     */
    void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    void run(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Class<?> type = Class.forName(name);
            if (IntentService.class.isAssignableFrom(type)) {
                IntentService service = Robolectric.buildIntentService(
                        type.asSubclass(IntentService.class), intent).create().get();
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
            throw new AssertionError(e);
        }
    }
}
