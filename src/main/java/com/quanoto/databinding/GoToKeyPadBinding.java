/*
 * Abstract binding for the go_to_key_pad layout, exposing ten digit buttons and one EditText as
 * public final fields. Subclasses pass the views in through the protected constructor, and callers
 * obtain an instance through the static inflate and bind overloads. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.go_to_key_pad, and each bind overload hands the
 * view to ViewDataBinding.bind with that id. Overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

public abstract class GoToKeyPadBinding extends ViewDataBinding {
  @NonNull
  public final Button keyPadButton0;

  @NonNull
  public final Button keyPadButton1;

  @NonNull
  public final Button keyPadButton2;

  @NonNull
  public final Button keyPadButton3;

  @NonNull
  public final Button keyPadButton4;

  @NonNull
  public final Button keyPadButton5;

  @NonNull
  public final Button keyPadButton6;

  @NonNull
  public final Button keyPadButton7;

  @NonNull
  public final Button keyPadButton8;

  @NonNull
  public final Button keyPadButton9;

  @NonNull
  public final EditText keyPadEditText;

  /**
   * Parameters run from button 0 through 9 and then the EditText, and the subclass must pass the
   * views in this order. All ten buttons share one type, so a swap still compiles.
   */
  protected GoToKeyPadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button keyPadButton0, Button keyPadButton1, Button keyPadButton2, Button keyPadButton3,
      Button keyPadButton4, Button keyPadButton5, Button keyPadButton6, Button keyPadButton7,
      Button keyPadButton8, Button keyPadButton9, EditText keyPadEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.keyPadButton0 = keyPadButton0;
    this.keyPadButton1 = keyPadButton1;
    this.keyPadButton2 = keyPadButton2;
    this.keyPadButton3 = keyPadButton3;
    this.keyPadButton4 = keyPadButton4;
    this.keyPadButton5 = keyPadButton5;
    this.keyPadButton6 = keyPadButton6;
    this.keyPadButton7 = keyPadButton7;
    this.keyPadButton8 = keyPadButton8;
    this.keyPadButton9 = keyPadButton9;
    this.keyPadEditText = keyPadEditText;
  }

  @NonNull
  public static GoToKeyPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GoToKeyPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Deprecated variant that accepts the component as a plain Object; the three-argument overload
    // above forwards here.
    return ViewDataBinding.<GoToKeyPadBinding>inflateInternal(inflater, R.layout.go_to_key_pad, root, attachToRoot, component);
  }

  @NonNull
  public static GoToKeyPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GoToKeyPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the keypad view is created detached.
    return ViewDataBinding.<GoToKeyPadBinding>inflateInternal(inflater, R.layout.go_to_key_pad, null, false, component);
  }

  public static GoToKeyPadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GoToKeyPadBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper checks the view's tag against the one expected for go_to_key_pad before this cast
    // is reached.
    return (GoToKeyPadBinding)bind(component, view, R.layout.go_to_key_pad);
  }
}
