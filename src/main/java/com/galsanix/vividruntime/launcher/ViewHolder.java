package com.galsanix.vividruntime.launcher;

import com.galsanix.vividruntime.ticketloader.TicketLoader;

/**
 * Holds the ticket loader whose progress overlay HideViewRunnable hides.
 */
public final class ViewHolder
{
  final TicketLoader host;

  public ViewHolder(TicketLoader ticketLoader)
  {
    this.host = ticketLoader;
  }

  /**
   * Hides the host's progress overlay; must run on the UI thread.
   */
  public final void hideOverlay()
  {
    // Runs the task directly, not posted, so it runs on the calling thread.
    new HideViewRunnable(this).run();
  }
}
