/*
 * Gives typed access to the views of the settings_remote_access layout. The static inflate and
 * bind overloads hand the layout id and a component to ViewDataBinding, and each returns an
 * instance of this type. The non-deprecated overloads fetch the default component and pass it on
 * to their deprecated twins. The concrete SettingsRemoteAccessBindingImpl finds the views and
 * calls the constructor, whose public final fields then point at those views.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Base binding for R.layout.settings_remote_access. It holds the remote access and secure access
 * rows (text, spinner, switch) and the URL details, and declares no variables.
 */
@SuppressWarnings("unchecked")
public abstract class SettingsRemoteAccessBinding extends ViewDataBinding {
  /**
   * Filled from slot 9 by the concrete binding. remoteAccessDetailUrl,
   * remoteAccessDetailUrlStreaming and remoteAccessDetailUrlSecure come from slots 10, 11 and 12
   * in that order.
   */
  @NonNull
  public final LinearLayout layoutRemoteAccessDetails;

  @NonNull
  public final RelativeLayout layoutRemoteAccessSecure;

  /**
   * The support row takes slots 1 to 4 as layout, text, spinner and switch, and the secure row
   * repeats this pattern in slots 5 to 8.
   */
  @NonNull
  public final RelativeLayout layoutRemoteAccessSupport;

  @NonNull
  public final TextView remoteAccessDetailUrl;

  @NonNull
  public final TextView remoteAccessDetailUrlSecure;

  @NonNull
  public final TextView remoteAccessDetailUrlStreaming;

  @NonNull
  public final ProgressBar remoteAccessSecureLoading;

  /**
   * Both switches and both spinners share a type, so the compiler cannot catch these two rows
   * being swapped in the constructor arguments.
   */
  @NonNull
  public final Switch remoteAccessSecureSwitch;

  @NonNull
  public final TextView remoteAccessSecureText;

  @NonNull
  public final ProgressBar remoteAccessSupportLoading;

  @NonNull
  public final Switch remoteAccessSupportSwitch;

  @NonNull
  public final TextView remoteAccessSupportText;

  /**
   * Arguments are assigned in parameter order, and _localFieldCount is the number of tracked
   * observable fields.
   */
  protected SettingsRemoteAccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutRemoteAccessDetails, RelativeLayout layoutRemoteAccessSecure,
      RelativeLayout layoutRemoteAccessSupport, TextView remoteAccessDetailUrl,
      TextView remoteAccessDetailUrlSecure, TextView remoteAccessDetailUrlStreaming,
      ProgressBar remoteAccessSecureLoading, Switch remoteAccessSecureSwitch,
      TextView remoteAccessSecureText, ProgressBar remoteAccessSupportLoading,
      Switch remoteAccessSupportSwitch, TextView remoteAccessSupportText) {
    // The fields are final, so each gets its only assignment here, and a binding cannot be pointed
    // at other views later.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRemoteAccessDetails = layoutRemoteAccessDetails;
    this.layoutRemoteAccessSecure = layoutRemoteAccessSecure;
    this.layoutRemoteAccessSupport = layoutRemoteAccessSupport;
    this.remoteAccessDetailUrl = remoteAccessDetailUrl;
    this.remoteAccessDetailUrlSecure = remoteAccessDetailUrlSecure;
    this.remoteAccessDetailUrlStreaming = remoteAccessDetailUrlStreaming;
    this.remoteAccessSecureLoading = remoteAccessSecureLoading;
    this.remoteAccessSecureSwitch = remoteAccessSecureSwitch;
    this.remoteAccessSecureText = remoteAccessSecureText;
    this.remoteAccessSupportLoading = remoteAccessSupportLoading;
    this.remoteAccessSupportSwitch = remoteAccessSupportSwitch;
    this.remoteAccessSupportText = remoteAccessSupportText;
  }

  /**
   * root supplies the layout params. With attachToRoot true, the inflated tree is also added to
   * root.
   */
  @NonNull
  public static SettingsRemoteAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is read on each call and is not cached in this class.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The non-deprecated overloads pass DataBindingUtil.getDefaultComponent() here.
   */
  @Deprecated
  @NonNull
  public static SettingsRemoteAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.settings_remote_access and returns the binding, typed to
    // this class through the explicit generic argument.
    return ViewDataBinding.<SettingsRemoteAccessBinding>inflateInternal(inflater, R.layout.settings_remote_access, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and does not attach.
   */
  @NonNull
  public static SettingsRemoteAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsRemoteAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With null and false, no parent supplies layout params and the new tree is not attached
    // anywhere.
    return ViewDataBinding.<SettingsRemoteAccessBinding>inflateInternal(inflater, R.layout.settings_remote_access, null, false, component);
  }

  /**
   * The view must be the root of an inflated settings_remote_access layout.
   */
  @NonNull
  public static SettingsRemoteAccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsRemoteAccessBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for this layout id is a SettingsRemoteAccessBinding,
    // which holds when the view came from this layout.
    return (SettingsRemoteAccessBinding)bind(component, view, R.layout.settings_remote_access);
  }
}
