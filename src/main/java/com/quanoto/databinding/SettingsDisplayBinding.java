/*
 * Declares the timeout, channel order and language rows of settings_display and the two value
 * texts as final fields, together with the static factories for that layout. The overloads without
 * a component use DataBindingUtil.getDefaultComponent() and forward to the deprecated ones. Those
 * pass R.layout.settings_display to ViewDataBinding and cast the result to this type.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Base binding for R.layout.settings_display. It holds the timeout, channel order and language
 * rows with their value texts, and declares no variables.
 */
@SuppressWarnings("unchecked")
public abstract class SettingsDisplayBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout settingsDisplayChannelOrder;

  @NonNull
  public final TextView settingsDisplayChannelOrderText;

  @NonNull
  public final RelativeLayout settingsDisplayLanguage;

  @NonNull
  public final RelativeLayout settingsDisplayTimeout;

  @NonNull
  public final TextView settingsDisplayTimeoutText;

  /**
   * Parameters are in A-Z field-name order, so the channel order row comes before the timeout row
   * even though the layout lists timeout first. _localFieldCount is the number of observed fields.
   */
  protected SettingsDisplayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout settingsDisplayChannelOrder, TextView settingsDisplayChannelOrderText,
      RelativeLayout settingsDisplayLanguage, RelativeLayout settingsDisplayTimeout,
      TextView settingsDisplayTimeoutText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsDisplayChannelOrder = settingsDisplayChannelOrder;
    this.settingsDisplayChannelOrderText = settingsDisplayChannelOrderText;
    this.settingsDisplayLanguage = settingsDisplayLanguage;
    this.settingsDisplayTimeout = settingsDisplayTimeout;
    this.settingsDisplayTimeoutText = settingsDisplayTimeoutText;
  }

  /**
   * Layout params are taken from root, and the views join root only when attachToRoot is true.
   */
  @NonNull
  public static SettingsDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses the given component instead of the default one. The layout id stays fixed to
   * settings_display.
   */
  @Deprecated
  @NonNull
  public static SettingsDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsDisplayBinding>inflateInternal(inflater, R.layout.settings_display, root, attachToRoot, component);
  }

  /**
   * With no parent, the returned root is detached and its layout attributes are not applied to a
   * container.
   */
  @NonNull
  public static SettingsDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the four-argument form with a null root and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static SettingsDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsDisplayBinding>inflateInternal(inflater, R.layout.settings_display, null, false, component);
  }

  /**
   * The view must be the root of an inflated settings_display layout.
   */
  @NonNull
  public static SettingsDisplayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id lets ViewDataBinding pick the binding for the view, and the result is cast to
   * SettingsDisplayBinding.
   */
  @Deprecated
  @NonNull
  public static SettingsDisplayBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsDisplayBinding)bind(component, view, R.layout.settings_display);
  }
}
