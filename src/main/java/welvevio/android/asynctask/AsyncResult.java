package welvevio.android.asynctask;

/**
 * Outcome of a background job: its result, or the error that stopped it.
 */
public class AsyncResult<R> {

    private R target;
    private Throwable error;

    public AsyncResult(R target) {
        this.target = target;
    }

    public AsyncResult(Throwable error) {
        this.error = error;
    }

    public R getTarget() {
        return target;
    }

    public Throwable getError() {
        return error;
    }
}
