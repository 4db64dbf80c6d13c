package backend;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A device's SurfaceView (the video player's SurfaceVideoView): its holder hands out the view's Surface, which is not
 * valid until the window makes it. Robolectric's holder hands out none, where the player's look at it threw; nothing
 * makes the surface here, so a video is fetched and waits to play (registered in robolectric.properties).
 */
@Implements(SurfaceView.class)
public class ShadowVideoSurface extends ShadowSurfaceView {

    private final Surface surface = unmade();

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private static Surface unmade() {
        Surface surface = new Surface();
        surface.release();  // Robolectric's Surface starts valid
        return surface;
    }
}
