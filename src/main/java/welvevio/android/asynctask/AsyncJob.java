/*
 * Callback contract for a job run off the UI thread: prepare, then runInBackground, then
 * onComplete with its result, with exceptionCaught taking failures; Adapter gives empty defaults.
 */
package welvevio.android.asynctask;

import java.io.IOException;

public interface AsyncJob<R> {

    void prepare();

    R runInBackground();

    void onComplete(R result) throws IOException, ClassNotFoundException;

    void exceptionCaught(Throwable error);

    class Adapter<R> implements AsyncJob<R> {

        @Override
        public void prepare() {
            // DO NOTHING
        }

        @Override
        public R runInBackground() {
            // With no override, onComplete receives null.
            return null;
        }

        @Override
        public void onComplete(final R result) throws IOException, ClassNotFoundException {
            // DO NOTHING
        }

        @Override
        public void exceptionCaught(final Throwable error) {
            // DO NOTHING
        }

    }

}
