package backend;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * A device's recorder of the microphone (MediaRecorder, the app's voice clips): Robolectric's keeps its settings and
 * writes nothing, so a recording left no file. Here, as a device's AMR-NB recorder of silence does, the prepare opens
 * the output file with its header and the stop writes one frame for each 20 ms recorded (registered in
 * robolectric.properties).
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    /** When the last recording started (Robolectric's clock). */
    static long started;

    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        write(false, "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.elapsedRealtime();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        byte[] frames = new byte[(int) ((SystemClock.elapsedRealtime() - started) / 20) * 32];
        for (int at = 0; at < frames.length; at += 32) {
            frames[at] = 0x3C;  // a 12.2 kbit/s frame
        }
        write(true, frames);
    }

    private void write(boolean append, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
