package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Resizes the view to the panel height at the parent's top, then sets the panel's slide
 * animations for the top edge.
 */
final class ShowPanelRunnable implements Runnable {
  private SlidePanel owner;
  private View view;

  ShowPanelRunnable( SlidePanel slidePanel, View pView )
  {
      this.owner = slidePanel;
      this.view  = pView;
  }

  @Override
  public final void run() {
      // Full width and panelHeight tall, pinned to the parent's top.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, this.owner.panelHeight );
      params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
      ((Jacket)this.owner.getParent()).updateViewLayout( this.view, params );
      // The layout is set first, then the slide, so the animation runs on the resized view.
      this.owner.slide( 1, this.owner.panelHeight );
  }
}
