/*
 * Declares the five navigation buttons of layout_program_navigation as final fields, together with
 * the static factories that return a binding for that layout. Each inflate or bind overload
 * without a component forwards to its deprecated counterpart with
 * DataBindingUtil.getDefaultComponent(). That counterpart passes
 * R.layout.layout_program_navigation to ViewDataBinding and casts the result to this type. A
 * subclass such as LayoutProgramNavigationBindingImpl finds the views and hands them to the
 * protected constructor.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Base binding for R.layout.layout_program_navigation, the up/down/left/right/select buttons that
 * synopsis includes. It declares no variables.
 */
@SuppressWarnings("unchecked")
public abstract class LayoutProgramNavigationBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNavDown;

  @NonNull
  public final Button btnNavLeft;

  @NonNull
  public final Button btnNavRight;

  @NonNull
  public final Button btnNavSelect;

  @NonNull
  public final Button btnNavUp;

  /**
   * The views arrive already found and cast, with parameters in A-Z field-name order (Down, Left,
   * Right, Select, Up). _localFieldCount is the number of observed fields, and
   * LayoutProgramNavigationBindingImpl passes 0.
   */
  protected LayoutProgramNavigationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnNavDown, Button btnNavLeft, Button btnNavRight,
      Button btnNavSelect, Button btnNavUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNavDown = btnNavDown;
    this.btnNavLeft = btnNavLeft;
    this.btnNavRight = btnNavRight;
    this.btnNavSelect = btnNavSelect;
    this.btnNavUp = btnNavUp;
  }

  /**
   * The layout params are resolved against root. When attachToRoot is true, the inflated views are
   * also added to root.
   */
  @NonNull
  public static LayoutProgramNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the component explicitly instead of using the default one. The layout id is fixed, so
   * only this layout can be produced.
   */
  @Deprecated
  @NonNull
  public static LayoutProgramNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutProgramNavigationBinding>inflateInternal(inflater, R.layout.layout_program_navigation, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the root view is detached and its layout
   * attributes have no container to apply to.
   */
  @NonNull
  public static LayoutProgramNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutProgramNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutProgramNavigationBinding>inflateInternal(inflater, R.layout.layout_program_navigation, null, false, component);
  }

  /**
   * The view must be the root of an inflated layout_program_navigation layout.
   */
  @NonNull
  public static LayoutProgramNavigationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id passed along tells ViewDataBinding which binding to build for the view, and the
   * result is cast to this type.
   */
  @Deprecated
  @NonNull
  public static LayoutProgramNavigationBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutProgramNavigationBinding)bind(component, view, R.layout.layout_program_navigation);
  }
}
