/*
 * Abstract binding for the layout_browse_upnp layout, exposing eleven of its views as public final
 * fields, among them a device ListView, a manual-address EditText, two buttons, a ProgressBar and
 * two TextViews. The protected constructor stores each view it receives. The static inflate
 * overloads all end in ViewDataBinding.inflateInternal with R.layout.layout_browse_upnp, and the
 * bind overloads hand an existing view to ViewDataBinding.bind with the same id. Overloads lacking
 * a component use DataBindingUtil.getDefaultComponent().
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

public abstract class LayoutBrowseUpnpBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonManualConnect;

  @NonNull
  public final Button buttonOffline;

  @NonNull
  public final EditText editManualAddress;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ConstraintLayout layoutManualConnect;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ListView listUpnpDevices;

  @NonNull
  public final TextView manualConnectMessage;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextView textDeviceSelectionVersion;

  /**
   * Exposed only as the base View type, so callers must cast it themselves to use anything beyond
   * View methods.
   */
  @NonNull
  public final View view;

  /**
   * Arguments arrive in alphabetical field order, and the concrete subclass must match it. The
   * Button, LinearLayout and TextView parameters each come in pairs of the same type, so a mix-up
   * within a pair still compiles.
   */
  protected LayoutBrowseUpnpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonManualConnect, Button buttonOffline, EditText editManualAddress,
      LinearLayout header, ConstraintLayout layoutManualConnect, LinearLayout linearLayout,
      ListView listUpnpDevices, TextView manualConnectMessage, ProgressBar progressLoading,
      TextView textDeviceSelectionVersion, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonManualConnect = buttonManualConnect;
    this.buttonOffline = buttonOffline;
    this.editManualAddress = editManualAddress;
    this.header = header;
    this.layoutManualConnect = layoutManualConnect;
    this.linearLayout = linearLayout;
    this.listUpnpDevices = listUpnpDevices;
    this.manualConnectMessage = manualConnectMessage;
    this.progressLoading = progressLoading;
    this.textDeviceSelectionVersion = textDeviceSelectionVersion;
    this.view = view;
  }

  @NonNull
  public static LayoutBrowseUpnpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutBrowseUpnpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Deprecated form taking the component as an Object; the three-argument overload forwards here
    // with the default component.
    return ViewDataBinding.<LayoutBrowseUpnpBinding>inflateInternal(inflater, R.layout.layout_browse_upnp, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutBrowseUpnpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutBrowseUpnpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and does not attach, so the caller places the returned root itself.
    return ViewDataBinding.<LayoutBrowseUpnpBinding>inflateInternal(inflater, R.layout.layout_browse_upnp, null, false, component);
  }

  /**
   * The parameter here is the root view to bind, not the field of the same name.
   */
  public static LayoutBrowseUpnpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutBrowseUpnpBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutBrowseUpnpBinding)bind(component, view, R.layout.layout_browse_upnp);
  }
}
