/*
 * Exposes the views of the settings_language layout as final fields: the root LinearLayout1, four
 * LinearLayout rows and four ImageViews, with no data variables. The static inflate and bind
 * methods pass R.layout.settings_language to ViewDataBinding and return an instance of a subclass,
 * since this class is abstract. That subclass hands the located views to the protected constructor
 * in a fixed order, and the constructor stores them.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

@SuppressWarnings("unchecked")
public abstract class SettingsLanguageBinding extends ViewDataBinding {
  /**
   * Root view of the layout; the concrete binding fills it from slot 0 of its view array.
   */
  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final LinearLayout settingsLanguageEnglish;

  @NonNull
  public final LinearLayout settingsLanguageFrench;

  @NonNull
  public final LinearLayout settingsLanguageHebrew;

  @NonNull
  public final ImageView settingsLanguageImgEn;

  @NonNull
  public final ImageView settingsLanguageImgEs;

  @NonNull
  public final ImageView settingsLanguageImgFr;

  @NonNull
  public final ImageView settingsLanguageImgHe;

  @NonNull
  public final LinearLayout settingsLanguageSpanish;

  /**
   * Parameter order must match what the subclass passes; swapping two LinearLayout arguments
   * would, for example, put the French row into settingsLanguageHebrew with no error, since both
   * have the same type.
   */
  protected SettingsLanguageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout LinearLayout1, LinearLayout settingsLanguageEnglish,
      LinearLayout settingsLanguageFrench, LinearLayout settingsLanguageHebrew,
      ImageView settingsLanguageImgEn, ImageView settingsLanguageImgEs,
      ImageView settingsLanguageImgFr, ImageView settingsLanguageImgHe,
      LinearLayout settingsLanguageSpanish) {
    super(_bindingComponent, _root, _localFieldCount);
    this.LinearLayout1 = LinearLayout1;
    this.settingsLanguageEnglish = settingsLanguageEnglish;
    this.settingsLanguageFrench = settingsLanguageFrench;
    this.settingsLanguageHebrew = settingsLanguageHebrew;
    this.settingsLanguageImgEn = settingsLanguageImgEn;
    this.settingsLanguageImgEs = settingsLanguageImgEs;
    this.settingsLanguageImgFr = settingsLanguageImgFr;
    this.settingsLanguageImgHe = settingsLanguageImgHe;
    this.settingsLanguageSpanish = settingsLanguageSpanish;
  }

  /**
   * Uses the default binding component; with attachToRoot true the inflated root is added to root.
   */
  @NonNull
  public static SettingsLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Explicit-component variant; the three-argument inflate delegates here and the one-argument
   * form goes through the two-argument variant below.
   */
  @Deprecated
  @NonNull
  public static SettingsLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsLanguageBinding>inflateInternal(inflater, R.layout.settings_language, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no container layout parameters apply.
   */
  @NonNull
  public static SettingsLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Ends in inflateInternal with a null parent and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static SettingsLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsLanguageBinding>inflateInternal(inflater, R.layout.settings_language, null, false, component);
  }

  /**
   * Wraps a view that already contains this layout instead of inflating; the view should be its
   * root.
   */
  @NonNull
  public static SettingsLanguageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsLanguageBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsLanguageBinding)bind(component, view, R.layout.settings_language);
  }
}
