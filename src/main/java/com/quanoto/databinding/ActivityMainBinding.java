/*
 * Abstract binding for the activity_main layout, exposing its two FrameLayout children as public
 * fields. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_main. Both bind overloads pass that same id to ViewDataBinding.bind. Overloads
 * without a component argument fill it in from DataBindingUtil.getDefaultComponent().
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameMain;

  @NonNull
  public final FrameLayout frameSettings;

  /**
   * Protected: the concrete subclass supplies the two frames it found in the inflated view tree,
   * plus the count of observable local fields for the superclass.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameMain, FrameLayout frameSettings) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameMain = frameMain;
    this.frameSettings = frameSettings;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned root is not added to any
    // ViewGroup.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the mapper built an ActivityMainBinding for this view.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
