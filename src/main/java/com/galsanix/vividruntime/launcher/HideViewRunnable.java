/*
 * Sets the owner's host progressOverlay to GONE and invalidates it when run, e.g. when posted to a
 * Handler.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

final class HideViewRunnable
  implements Runnable
{
  private ViewHolder owner;

  HideViewRunnable(ViewHolder viewHolder)
  {
    this.owner = viewHolder;
  }

  @Override
  public final void run()
  {
    this.owner.host.progressOverlay.setVisibility(View.GONE);
    this.owner.host.progressOverlay.invalidate();
  }
}
