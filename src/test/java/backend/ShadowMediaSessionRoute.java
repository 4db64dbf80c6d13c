package backend;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A device's media session within the app's process: a controller's transport controls reach the callback of the session
 * whose token it holds, on the session's handler, and the metadata the session sets reaches that session's controllers'
 * callbacks. Robolectric's session has no system service behind it, so neither went anywhere (the audio player's play
 * never reached its player). Registered, with the two nested shadows, by the test that plays a sound
 * (GrowthJobsTest.bagUploadsSoundFilesOfThePhone, its @Config).
 */
@Implements(MediaSession.class)
public class ShadowMediaSessionRoute extends ShadowMediaSession {

    private static final List<ShadowMediaSessionRoute> SESSIONS = new CopyOnWriteArrayList<>();
    private static final List<MediaController> CONTROLLERS = new CopyOnWriteArrayList<>();

    @RealObject
    private MediaSession session;
    private volatile MediaSession.Callback callback;
    private volatile Handler handler;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        reflector(SessionReflector.class, session).setCallback(callback, handler);
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        if (!SESSIONS.contains(this)) {
            SESSIONS.add(this);
        }
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        reflector(SessionReflector.class, session).setMetadata(metadata);
        for (MediaController controller : CONTROLLERS) {
            if (controller.getSessionToken() == session.getSessionToken()) {
                ((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
            }
        }
    }

    /** Runs the call on the callback of the controls' session, as its handler would. */
    private static void dispatch(MediaController.TransportControls controls, Consumer<MediaSession.Callback> call) {
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        for (ShadowMediaSessionRoute route : SESSIONS) {
            MediaSession.Callback callback = route.callback;
            if (route.session.getSessionToken() == controller.getSessionToken() && callback != null) {
                route.handler.post(() -> call.accept(callback));
            }
        }
    }

    /** A controller of a session, kept so that the session's metadata reaches it. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(android.content.Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(controller);
        }
    }

    /** A controller's transport controls, handed to its session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        @Implementation
        protected void play() {
            dispatch(controls, MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            dispatch(controls, callback -> callback.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void pause() {
            dispatch(controls, MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            dispatch(controls, MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            dispatch(controls, callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            dispatch(controls, MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch(controls, MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            dispatch(controls, callback -> callback.onSkipToQueueItem(id));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle extras) {
            dispatch(controls, callback -> callback.onCustomAction(action, extras));
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }
}
