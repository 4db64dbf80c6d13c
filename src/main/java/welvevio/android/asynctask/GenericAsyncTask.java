/*
 * Runs an AsyncJob through Android's AsyncTask lifecycle: runJob stores the job and calls execute,
 * prepare runs in onPreExecute, runInBackground in doInBackground, and onPostExecute sends the
 * AsyncResult to onComplete or exceptionCaught. A failure in prepare is kept in lastError so the
 * background step skips the job and reports that error instead. Failures in the job's callbacks go
 * to exceptionCaught, and a failure there is only logged.
 */
package welvevio.android.asynctask;

import android.os.AsyncTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericAsyncTask<P, R> extends AsyncTask<Void, P, AsyncResult<R>> {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private AsyncJob<R> asyncJob;
    private Throwable lastError;

    private void invokeExceptionCaught(final Throwable error) {
        try {
            this.asyncJob.exceptionCaught(error);
        } catch (final Throwable ee) {
            // Last resort: the error is logged, never rethrown.
            logger.error("AsyncTask执行发生异常.", ee);
        }
    }

    private void invokeOnComplete(final AsyncResult<R> result) {
        try {
            this.asyncJob.onComplete(result.getTarget());
        } catch (final Exception e) {
            this.invokeExceptionCaught(e);
        }
    }

    @Override
    protected AsyncResult<R> doInBackground(Void... params) {
        final AsyncResult<R> result;
        if (this.lastError == null) {
            try {
                result = new AsyncResult<R>(this.asyncJob.runInBackground());
            } catch (final Exception e) {
                Throwable eResult = e;
                // Strips reflection and proxy wrappers, e.g. an InvocationTargetException wrapping
                // an UndeclaredThrowableException wrapping an IOException yields the IOException.
                while (eResult instanceof UndeclaredThrowableException || eResult instanceof InvocationTargetException) {
                    eResult = eResult.getCause();
                }
                return new AsyncResult<R>(eResult);
            }
        } else {
            result = new AsyncResult<R>(this.lastError);
        }
        return result;
    }

    @Override
    protected void onPostExecute(AsyncResult<R> result) {
        if (result.getError() != null) {
            this.invokeExceptionCaught(result.getError());
        } else {
            this.invokeOnComplete(result);
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            this.asyncJob.prepare();
        } catch (final Throwable e) {
            this.lastError = e;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(P... values) {
        // Only the first value of each update is forwarded, and only to ProgressAsyncJob
        // instances.
        if (values != null && values.length > 0 && this.asyncJob instanceof ProgressAsyncJob) {
            try {
                final ProgressAsyncJob<P, R> progressJob = (ProgressAsyncJob<P, R>) this.asyncJob;
                progressJob.progressUpdate(values[0]);
            } catch (final Exception e) {
                this.invokeExceptionCaught(e);
            }
        }
    }

    public void runJob(AsyncJob<R> job) {
        this.asyncJob = job;
        execute();
    }

}
