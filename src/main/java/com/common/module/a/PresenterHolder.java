/*
 * Collects cleanup actions and a ButterKnife unbinder for one screen; release runs each action in
 * the order added and then unbinds.
 */
package com.common.module.a;

import butterknife.Unbinder;

import com.ixravel.core.observable.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PresenterHolder {
    private List<Action> presenters;
    private Unbinder unbinder;

    /**
     * The action list is not cleared, so a second release runs every action again.
     */
    public void release() {
        if (presenters != null) {
            for (Action p : presenters) {
                p.run();
            }
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void addPresenters(Action... presenters) {
        if (this.presenters == null) this.presenters = new ArrayList<>();
        this.presenters.addAll(Arrays.asList(presenters));
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }
}
