/*
 * On a button of the settings dialog, copies the three toggle states into the view's flags, shows
 * or hides the status view and the CPU graph to match, and saves all three through
 * AppUtils.writeEncryptedPref under one passphrase.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ToggleButton;

import com.galsanix.vividruntime.support.AppUtils;

/**
 * Applies the settings dialog's toggles to the view and stores them where the view reads them.
 */
final class SettingsDialogListener implements DialogInterface.OnClickListener {
  private final ResourceCheckView view;
  private final ToggleButton informationToggle;
  private final ToggleButton cpuToggle;
  private final ToggleButton logToggle;

  SettingsDialogListener(ResourceCheckView view, ToggleButton informationToggle, ToggleButton cpuToggle, ToggleButton logToggle) {
    this.view = view;
    this.informationToggle = informationToggle;
    this.cpuToggle = cpuToggle;
    this.logToggle = logToggle;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The which argument is never checked, so every button this listener is attached to applies
    // the toggles.
    view.showInformation = informationToggle.isChecked();
    view.showCpuGraph = cpuToggle.isChecked();
    // logMode changes no view here; it is only set and saved.
    view.logMode = logToggle.isChecked();
    view.statusView.setVisibility(view.showInformation ? View.VISIBLE : View.GONE);
    view.cpuParentLayout.setVisibility(view.showCpuGraph ? View.VISIBLE : View.GONE);
    // Each flag is stored as String.valueOf of the boolean, so as "true" or "false", under the
    // preference name given in each call.
    AppUtils.writeEncryptedPref(view.getContext(), "resource_check_information", String.valueOf(view.showInformation), "YOUR_PREF_KEY_16");
    AppUtils.writeEncryptedPref(view.getContext(), "resource_check_cpu_graph", String.valueOf(view.showCpuGraph), "YOUR_PREF_KEY_16");
    AppUtils.writeEncryptedPref(view.getContext(), "resource_check_log_mode", String.valueOf(view.logMode), "YOUR_PREF_KEY_16");
  }
}
