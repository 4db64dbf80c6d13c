/*
 * Wraps a MessageHomeViewModel in a Runnable whose run calls markActivityShown on it. Instances
 * come only from the static create factory, since the constructor is private.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import org.ixnozo.blackboard.android.features.message.home.viewmodel.MessageHomeViewModel;

final class PresenterCallback implements Runnable {
  private final MessageHomeViewModel target;

  private PresenterCallback(MessageHomeViewModel target) {
    this.target = target;
  }

  static Runnable create(MessageHomeViewModel target) {
    return new PresenterCallback(target);
  }

  @Override
  public void run() {
    target.markActivityShown();
  }
}
