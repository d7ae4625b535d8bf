/*
 * Gives typed access to the views of the settings_general layout and to one presenter variable,
 * and creates instances by inflating that layout or wrapping an existing view. Every static
 * inflate and bind overload passes R.layout.settings_general to ViewDataBinding and returns a
 * subclass instance, since this class is abstract. That subclass looks up the views and hands them
 * to the protected constructor, which stores them in final fields. The presenter lives in
 * mPresenter; subclasses write it through setPresenter and callers read it through getPresenter.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zentevia.fragments.settings.general.GeneralSettingsPresenter;
import com.quanoto.R;

@SuppressWarnings("unchecked")
public abstract class SettingsGeneralBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameGeneral;

  @NonNull
  public final RelativeLayout generalChangeDevice;

  @NonNull
  public final RelativeLayout generalRelLayoutClearCache;

  @NonNull
  public final RelativeLayout generalRelLayoutConnectMode;

  @NonNull
  public final RelativeLayout generalUdpMode;

  @NonNull
  public final Switch generalUdpModeSwitch;

  @NonNull
  public final LinearLayout layoutGeneral;

  @NonNull
  public final RelativeLayout layoutSettingsAppUpDownChannel;

  @NonNull
  public final Switch settingsAppUpDownChannelChangeSwitch;

  @NonNull
  public final TextView settingsGeneralAutoConnect;

  @NonNull
  public final Switch settingsGeneralAutoConnectSwitch;

  @NonNull
  public final TextView settingsGeneralUdpMode;

  /**
   * Read by getPresenter and by the subclass's click handling at click time; it may be null, and
   * the subclass then ignores clicks instead of failing.
   */
  @Bindable
  protected GeneralSettingsPresenter mPresenter;

  /**
   * Views arrive already located in the inflated hierarchy and in this fixed parameter order;
   * _localFieldCount is handed straight to ViewDataBinding as the number of observable fields
   * tracked.
   */
  protected SettingsGeneralBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameGeneral, RelativeLayout generalChangeDevice,
      RelativeLayout generalRelLayoutClearCache, RelativeLayout generalRelLayoutConnectMode,
      RelativeLayout generalUdpMode, Switch generalUdpModeSwitch, LinearLayout layoutGeneral,
      RelativeLayout layoutSettingsAppUpDownChannel, Switch settingsAppUpDownChannelChangeSwitch,
      TextView settingsGeneralAutoConnect, Switch settingsGeneralAutoConnectSwitch,
      TextView settingsGeneralUdpMode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameGeneral = frameGeneral;
    this.generalChangeDevice = generalChangeDevice;
    this.generalRelLayoutClearCache = generalRelLayoutClearCache;
    this.generalRelLayoutConnectMode = generalRelLayoutConnectMode;
    this.generalUdpMode = generalUdpMode;
    this.generalUdpModeSwitch = generalUdpModeSwitch;
    this.layoutGeneral = layoutGeneral;
    this.layoutSettingsAppUpDownChannel = layoutSettingsAppUpDownChannel;
    this.settingsAppUpDownChannelChangeSwitch = settingsAppUpDownChannelChangeSwitch;
    this.settingsGeneralAutoConnect = settingsGeneralAutoConnect;
    this.settingsGeneralAutoConnectSwitch = settingsGeneralAutoConnectSwitch;
    this.settingsGeneralUdpMode = settingsGeneralUdpMode;
  }

  /**
   * Implemented by the concrete binding, which stores the value, marks a dirty flag and schedules
   * a rebind; null is accepted.
   */
  public abstract void setPresenter(@Nullable GeneralSettingsPresenter presenter);

  @Nullable
  public GeneralSettingsPresenter getPresenter() {
    return mPresenter;
  }

  /**
   * Uses the default DataBindingComponent; with attachToRoot false the new root is not added to
   * root, which then only supplies layout parameters.
   */
  @NonNull
  public static SettingsGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Explicit-component variant that the three-argument form delegates to; the component reaches
   * the subclass constructor.
   */
  @Deprecated
  @NonNull
  public static SettingsGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsGeneralBinding>inflateInternal(inflater, R.layout.settings_general, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so no container layout parameters apply until the view is added
   * somewhere.
   */
  @NonNull
  public static SettingsGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Two-argument variant that ends in inflateInternal with a null parent and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static SettingsGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsGeneralBinding>inflateInternal(inflater, R.layout.settings_general, null, false, component);
  }

  /**
   * Wraps a view that already holds this layout instead of inflating a new one; the view should be
   * that layout's root.
   */
  @NonNull
  public static SettingsGeneralBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsGeneralBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsGeneralBinding)bind(component, view, R.layout.settings_general);
  }
}
