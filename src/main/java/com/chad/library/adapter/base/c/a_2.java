package com.chad.library.adapter.base.c;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Holds a status code (default 1) and shows at most one of three views in a holder according to
 * it.
 */
public abstract class a_2 {
    private int a = 1;

    private boolean b = false;

    public void a(int status) {
        this.a = status;
    }

    public int a() {
        return this.a;
    }

    /**
     * Status 1 hides all views; 2, 3 and 4 show only the view of d(), e() or f().
     */
    public void a(BaseViewHolder holder) {
        // Any status outside 1 to 4 leaves every view as it already was.
        switch (a) {
            case 1:
                a(holder, false);
                b(holder, false);
                c(holder, false);
                break;
            case 2:
                a(holder, true);
                b(holder, false);
                c(holder, false);
                break;
            case 3:
                a(holder, false);
                b(holder, true);
                c(holder, false);
                break;
            case 4:
                a(holder, false);
                b(holder, false);
                c(holder, true);
                break;
            default:
                break;
        }

    }

    private void a(BaseViewHolder holder, boolean visible) {
        holder.a(d(), visible);
    }

    private void b(BaseViewHolder holder, boolean visible) {
        holder.a(e(), visible);
    }

    private void c(BaseViewHolder holder, boolean visible) {
        int viewId = f();
        // An id of 0 means this view does not exist, so the holder is not touched.
        if(viewId!=0){
            holder.a(viewId, visible);
        }
    }

    public abstract int c();

    protected abstract int d();

    protected abstract int e();

    protected abstract int f();

    /**
     * Sets whether the view of f() counts as gone.
     *
     * @param gone
     */
    public final void a(boolean gone){
        this.b = gone;
    }

    /**
     * @return true if there is no view of f() or it was set gone.
     */
    public final boolean b(){
        // With no view of f(), this always reports true whatever a(boolean) set.
        int viewId = f();
        if(viewId==0){
            return true;
        }else{
            return b;
        }
    }
}
