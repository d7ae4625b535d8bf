/*
 * Declares the four RelativeLayout rows of settings_tvsettings as final fields and provides the
 * static factories for that layout. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those hand
 * R.layout.settings_tvsettings to ViewDataBinding and cast the result to this type. The protected
 * constructor only stores views that a subclass has found.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Base binding for R.layout.settings_tvsettings. It holds the device settings, quick setup,
 * recording path and reset rows, and declares no variables.
 */
@SuppressWarnings("unchecked")
public abstract class SettingsTvsettingsBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout layoutGatewayQuickSetup;

  @NonNull
  public final RelativeLayout layoutGatewayRecordingPath;

  @NonNull
  public final RelativeLayout tvResetDeviceLayout;

  @NonNull
  public final RelativeLayout tvSettingsLayout;

  /**
   * The four rows arrive in A-Z field-name order: the two gateway rows first, then reset and
   * settings. _localFieldCount counts observed fields.
   */
  protected SettingsTvsettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layoutGatewayQuickSetup, RelativeLayout layoutGatewayRecordingPath,
      RelativeLayout tvResetDeviceLayout, RelativeLayout tvSettingsLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutGatewayQuickSetup = layoutGatewayQuickSetup;
    this.layoutGatewayRecordingPath = layoutGatewayRecordingPath;
    this.tvResetDeviceLayout = tvResetDeviceLayout;
    this.tvSettingsLayout = tvSettingsLayout;
  }

  /**
   * Layout params come from root, and the inflated views are added to root only when attachToRoot
   * is true.
   */
  @NonNull
  public static SettingsTvsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the overload above but with an explicit component. The layout id is fixed to
   * settings_tvsettings.
   */
  @Deprecated
  @NonNull
  public static SettingsTvsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsTvsettingsBinding>inflateInternal(inflater, R.layout.settings_tvsettings, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root is returned detached with no container to apply its
   * layout attributes to.
   */
  @NonNull
  public static SettingsTvsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Equivalent to the four-argument form with a null root and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static SettingsTvsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsTvsettingsBinding>inflateInternal(inflater, R.layout.settings_tvsettings, null, false, component);
  }

  /**
   * The view must be the root of an inflated settings_tvsettings layout.
   */
  @NonNull
  public static SettingsTvsettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id tells ViewDataBinding which binding to build for the view, and the result is
   * cast to SettingsTvsettingsBinding.
   */
  @Deprecated
  @NonNull
  public static SettingsTvsettingsBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsTvsettingsBinding)bind(component, view, R.layout.settings_tvsettings);
  }
}
