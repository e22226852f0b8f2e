/*
 * Wraps ResourceCheckView.updateViews(view) as a Runnable, so the refresh can be queued instead of
 * called directly.
 */
package com.galsanix.vividruntime.launcher;

final class UpdateViewRunnable implements Runnable {
  private final ResourceCheckView view;

  UpdateViewRunnable(ResourceCheckView view) {
    this.view = view;
  }

  @Override
  public void run() {
    ResourceCheckView.updateViews(view);
  }
}
