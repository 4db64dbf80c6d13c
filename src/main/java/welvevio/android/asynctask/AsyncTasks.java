/*
 * Starts each job on a new GenericAsyncTask; an Android AsyncTask can execute only once.
 */
package welvevio.android.asynctask;

public class AsyncTasks {

    public static <R> void runJob(AsyncJob<R> job) {
        new GenericAsyncTask<Object, R>().runJob(job);
    }

    public static <P, R> void runJob(ProgressAsyncJob<P, R> job) {
        new GenericAsyncTask<P, R>().runJob(job);
    }

}
