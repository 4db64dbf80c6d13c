/*
 * AsyncJob variant that also receives progress values via progressUpdate.
 */
package welvevio.android.asynctask;

public interface ProgressAsyncJob<P, R> extends AsyncJob<R> {

    void progressUpdate(P progress);

}
