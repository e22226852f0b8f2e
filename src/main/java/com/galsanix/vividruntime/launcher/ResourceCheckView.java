/*
 * Overlays a resource monitor on a base view: the inflated resource_check layout sits on top,
 * showing a status text and four stacked CPU bars. Encrypted preferences read once in the
 * constructor decide whether the text, the graph and logging are on. updateStatus stores the text
 * and copies three timing values under lock, optionally logs them, and posts an UpdateViewRunnable
 * to the Handler created with the view. updateViews turns the stored values into the text and the
 * bar weights, and showSettingsDialog presents the three switches as toggles.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsanix.vividruntime.support.AppUtils;
import com.ggee.vividruntime.gg_911.R;

public final class ResourceCheckView extends RelativeLayout {
  /**
   * Created on the constructing thread, so posted runnables run on that thread's looper.
   */
  private final Handler handler = new Handler();
  TextView statusView;
  /**
   * Guards resourceValues between the copy in updateStatus and the read in updateViews.
   */
  Object lock = new Object();
  boolean showInformation = true;
  boolean showCpuGraph = true;
  boolean logMode = false;
  String statusText = "";
  /**
   * Index 0 is frame time, 1 the using time and 2 the wait time, in one unit; a frame time of 0 or
   * less means none was given.
   */
  float[] resourceValues = new float[3];
  LinearLayout cpuParentLayout;
  /**
   * Index i holds the views of bar i; each parent has using, wait and empty children whose weights
   * split it.
   */
  LinearLayout[] cpuParents = new LinearLayout[4];
  LinearLayout[] cpuEmptyBars = new LinearLayout[4];
  LinearLayout[] cpuUsingBars = new LinearLayout[4];
  LinearLayout[] cpuWaitBars = new LinearLayout[4];

  public ResourceCheckView(Context context, View base)
  {
    super(context);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
    addView(base, params);
    try {
      // If inflation throws, e.g. ClassCastException when the context is not an Activity, only the
      // base view is added.
      View view = ((Activity)context).getLayoutInflater().inflate(R.layout.resource_check, null);
      addView(view, params);
    } catch (Exception e) {
    }

    statusView = ((TextView)findViewById(R.id.resource_check_str));
    cpuParentLayout = (LinearLayout)findViewById(R.id.resource_check_cpu_parent);
    cpuEmptyBars[0] = (LinearLayout)findViewById(R.id.resource_check_cpu_empty_0);
    cpuUsingBars[0] = (LinearLayout)findViewById(R.id.resource_check_cpu_using_0);
    cpuWaitBars[0]  = (LinearLayout)findViewById(R.id.resource_check_cpu_wait_0);
    cpuParents[0]   = (LinearLayout)findViewById(R.id.resource_check_cpu_parent_0);
    cpuEmptyBars[1] = (LinearLayout)findViewById(R.id.resource_check_cpu_empty_1);
    cpuUsingBars[1] = (LinearLayout)findViewById(R.id.resource_check_cpu_using_1);
    cpuWaitBars[1]  = (LinearLayout)findViewById(R.id.resource_check_cpu_wait_1);
    cpuParents[1]   = (LinearLayout)findViewById(R.id.resource_check_cpu_parent_1);
    cpuEmptyBars[2] = (LinearLayout)findViewById(R.id.resource_check_cpu_empty_2);
    cpuUsingBars[2] = (LinearLayout)findViewById(R.id.resource_check_cpu_using_2);
    cpuWaitBars[2]  = (LinearLayout)findViewById(R.id.resource_check_cpu_wait_2);
    cpuParents[2]   = (LinearLayout)findViewById(R.id.resource_check_cpu_parent_2);
    cpuEmptyBars[3] = (LinearLayout)findViewById(R.id.resource_check_cpu_empty_3);
    cpuUsingBars[3] = (LinearLayout)findViewById(R.id.resource_check_cpu_using_3);
    cpuWaitBars[3]  = (LinearLayout)findViewById(R.id.resource_check_cpu_wait_3);
    cpuParents[3]   = (LinearLayout)findViewById(R.id.resource_check_cpu_parent_3);

    try {
      // Only the exact value "false" turns a display off, and only "true" turns logging on; any
      // other value or a read error keeps the default.
      if (AppUtils.readEncryptedPref(getContext(), "resource_check_information", "YOUR_PREF_KEY_16")
          .equals("false"))
        this.showInformation = false;
    }
    catch (Exception e)
    {
    }
    try
    {
      String val = AppUtils.readEncryptedPref(getContext(), "resource_check_cpu_graph", "YOUR_PREF_KEY_16");
      if (val.equals("false")) {
        this.showCpuGraph = false;
      }
    } catch (Exception e) {
    }

    try {
      if (AppUtils.readEncryptedPref(getContext(), "resource_check_log_mode", "YOUR_PREF_KEY_16")
          .equals("true"))
        this.logMode = true;
    }
    catch (Exception e)
    {
    }
    if (this.showInformation)
      this.statusView.setVisibility(View.VISIBLE);
    else {
      this.statusView.setVisibility(View.GONE);
    }
    if (this.showCpuGraph)
        this.cpuParentLayout.setVisibility(View.VISIBLE);
    else
        this.cpuParentLayout.setVisibility(View.GONE);
  }

  static void updateViews(ResourceCheckView view)
  {
    if (view.showInformation) {
      view.statusView.setText(view.statusText);
      view.statusView.invalidate();
    }
    if (view.showCpuGraph) {
      synchronized (view.lock) {
        // 16.666666ms = one frame at 60fps, used when no frame time is given
        float frameTime;
        if (view.resourceValues[0] > 0.0F) {
          frameTime = view.resourceValues[0];
        } else {
          frameTime = 16.666666F;
        }
        // Times are divided by the frame time, so usingEnd and waitEnd are running totals in
        // frames, with wait time stacked after using time.
        float usingEnd = view.resourceValues[1] / frameTime;
        float waitEnd = view.resourceValues[2] / frameTime + usingEnd;
        // each of the four bars shows one frame's worth of time
        for (int i = 0; i < 4; i++) {
          // Bar i shows the part of those totals between i and i+1 frames, clamped to 0..1, and
          // anything past four frames is cut off. E.g. using 20 and wait 10 with the default frame
          // give 1.2 and 1.8: bar 0 is all using, bar 1 weights 20 using, 60 wait and 20 empty,
          // and bars 2 and 3 are empty.
          float usingRatio = usingEnd - i;
          float waitRatio = waitEnd - i;
          if (usingRatio < 0.0F) {
            usingRatio = 0.0F;
          } else if (usingRatio > 1.0F) {
            usingRatio = 1.0F;
          }
          if (waitRatio < 0.0F) {
            waitRatio = 0.0F;
          } else if (waitRatio > 1.0F) {
            waitRatio = 1.0F;
          }
          // With non-negative times waitRatio is never below usingRatio, so the three weights of a
          // bar add to 100.
          LinearLayout.LayoutParams usingParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 100.0F * usingRatio);
          LinearLayout.LayoutParams waitParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (waitRatio - usingRatio) * 100.0F);
          LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (1.0F - waitRatio) * 100.0F);
          view.cpuParents[i].updateViewLayout(view.cpuUsingBars[i], usingParams);
          view.cpuParents[i].updateViewLayout(view.cpuWaitBars[i], waitParams);
          view.cpuParents[i].updateViewLayout(view.cpuEmptyBars[i], emptyParams);
        }
      }
    }
  }

  public final void showSettingsDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    View view = LayoutInflater.from(getContext()).inflate(R.layout.resource_check_popup, (ViewGroup)findViewById(R.id.resource_check_popup_dialog));
    AppUtils.setBackKeyListener(builder);
    builder.setView(view);
    builder.setTitle(R.string.resource_check_message);
    builder.setCancelable(false);
    // The toggles start from the current switches and are handed to SettingsDialogListener, which
    // the OK button runs.
    ToggleButton informationToggle = (ToggleButton)view.findViewById(R.id.res_check_information_str_toggleButton);
    ToggleButton cpuToggle = (ToggleButton)view.findViewById(R.id.res_check_cpu_toggleButton);
    ToggleButton logToggle = (ToggleButton)view.findViewById(R.id.res_check_log_toggleButton);
    informationToggle.setChecked(this.showInformation);
    cpuToggle.setChecked(this.showCpuGraph);
    logToggle.setChecked(this.logMode);
    builder.setPositiveButton("OK", new SettingsDialogListener(this, informationToggle, cpuToggle, logToggle));
    builder.show();
  }

  public final void updateStatus(String statusText, float[] resValues)
  {
    // statusText is set outside the lock; only the three numbers are copied under it. resValues
    // must hold at least 3 values or arraycopy throws to the caller.
    this.statusText = statusText;
    synchronized (this.lock)
    {
      System.arraycopy(resValues, 0, this.resourceValues, 0, 3);
    }

    if (this.logMode) {
      // The log line is the text followed by the three values, with newlines turned into commas,
      // e.g. "cpu\nmem" with 16.6, 5.0, 2.0 gives "cpu,mem,16.6,5.0,2.0".
      String str = statusText;
      for (int i = 0; i < 3; i++) {
        str = str + "," + this.resourceValues[i];
      }
      Log.d("RuntimeResourceCheck", str.replace("\n", ","));
    }

    try
    {
      // With both displays off nothing is posted, though logging above still runs.
      if ((this.showInformation) || (this.showCpuGraph)) {
        // メインスレッドでビューを更新する
        this.handler.post(new UpdateViewRunnable(this));
      }
    } catch (Exception e) {
    }
  }

}
