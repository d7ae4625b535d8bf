/*
 * Gives typed access to five views of the settings_program_guide layout: a duration text, its row
 * and arrow, and a sync layout with a progress bar. Instances come from the static inflate or bind
 * methods, which pass R.layout.settings_program_guide to ViewDataBinding and return a subclass
 * instance. That subclass hands the located views to the protected constructor, which stores them
 * in final fields.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

@SuppressWarnings("unchecked")
public abstract class SettingsProgramGuideBinding extends ViewDataBinding {
  @NonNull
  public final TextView settingsDisplayDurationText;

  @NonNull
  public final RelativeLayout settingsDisplayGuideDuration;

  @NonNull
  public final ImageView settingsDisplayGuideDurationArrow;

  @NonNull
  public final LinearLayout tvSyncEpgLayout;

  @NonNull
  public final ProgressBar tvSyncEpgProgress;

  /**
   * Each parameter has a distinct view type, so a wrong slot index in the subclass fails with
   * ClassCastException at construction instead of binding the wrong view.
   */
  protected SettingsProgramGuideBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView settingsDisplayDurationText,
      RelativeLayout settingsDisplayGuideDuration,
      ImageView settingsDisplayGuideDurationArrow, LinearLayout tvSyncEpgLayout,
      ProgressBar tvSyncEpgProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsDisplayDurationText = settingsDisplayDurationText;
    this.settingsDisplayGuideDuration = settingsDisplayGuideDuration;
    this.settingsDisplayGuideDurationArrow = settingsDisplayGuideDurationArrow;
    this.tvSyncEpgLayout = tvSyncEpgLayout;
    this.tvSyncEpgProgress = tvSyncEpgProgress;
  }

  /**
   * Uses the default binding component; attachToRoot decides whether the inflated root is added to
   * root.
   */
  @NonNull
  public static SettingsProgramGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Explicit-component variant that the three-argument form delegates to.
   */
  @Deprecated
  @NonNull
  public static SettingsProgramGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsProgramGuideBinding>inflateInternal(inflater, R.layout.settings_program_guide, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static SettingsProgramGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsProgramGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsProgramGuideBinding>inflateInternal(inflater, R.layout.settings_program_guide, null, false, component);
  }

  /**
   * Wraps an existing view holding this layout instead of inflating; the view should be its root.
   */
  @NonNull
  public static SettingsProgramGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsProgramGuideBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsProgramGuideBinding)bind(component, view, R.layout.settings_program_guide);
  }
}
