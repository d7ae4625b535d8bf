/*
 * Declares the synopsis screen's typed view fields and the static factories that create them. Each
 * inflate overload ends in ViewDataBinding.inflateInternal with R.layout.synopsis. Each bind
 * overload ends in ViewDataBinding.bind with the same layout id. SynopsisBindingImpl collects the
 * views by slot and hands them to the protected constructor, which only stores them, so no binding
 * expressions run here.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Base binding for R.layout.synopsis. It holds the channel, clock, current and next program views
 * and the included navigation buttons (synopsisNavigation), and declares no variables.
 */
@SuppressWarnings("unchecked")
public abstract class SynopsisBinding extends ViewDataBinding {
  @NonNull
  public final ImageView synopsisChannelIcon;

  @NonNull
  public final TextView synopsisChannelName;

  @NonNull
  public final ImageView synopsisImgScheduled;

  /**
   * This is an included layout's binding, not a view. SynopsisBindingImpl registers it as a
   * contained binding, so its passes run inside this binding's passes.
   */
  @NonNull
  public final LayoutProgramNavigationBinding synopsisNavigation;

  @NonNull
  public final TextView synopsisProgramName;

  @NonNull
  public final ProgressBar synopsisProgressBar;

  @NonNull
  public final TextView synopsisRating;

  @NonNull
  public final TextView synopsisTimeHours;

  @NonNull
  public final TextView synopsisTimeMin;

  @NonNull
  public final TextView synopsisTimeSeconds;

  @NonNull
  public final TextView synopsisTxtCurrentDay;

  @NonNull
  public final TextView synopsisTxtCurrentEndTime;

  @NonNull
  public final TextView synopsisTxtCurrentStartTime;

  @NonNull
  public final TextView synopsisTxtNextProgramEnd;

  @NonNull
  public final TextView synopsisTxtNextProgramName;

  @NonNull
  public final TextView synopsisTxtNextProgramRating;

  @NonNull
  public final TextView synopsisTxtNextProgramStart;

  /**
   * Arguments are assigned in parameter order, and _localFieldCount is the number of tracked
   * observable fields (here 1, the included navigation binding).
   */
  protected SynopsisBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView synopsisChannelIcon, TextView synopsisChannelName, ImageView synopsisImgScheduled,
      LayoutProgramNavigationBinding synopsisNavigation, TextView synopsisProgramName,
      ProgressBar synopsisProgressBar, TextView synopsisRating, TextView synopsisTimeHours,
      TextView synopsisTimeMin, TextView synopsisTimeSeconds, TextView synopsisTxtCurrentDay,
      TextView synopsisTxtCurrentEndTime, TextView synopsisTxtCurrentStartTime,
      TextView synopsisTxtNextProgramEnd, TextView synopsisTxtNextProgramName,
      TextView synopsisTxtNextProgramRating, TextView synopsisTxtNextProgramStart) {
    // Java requires the super call first. SynopsisBindingImpl passes 1 here, for the navigation
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    // Parameters follow the alphabetical order of field names, not layout order, so
    // SynopsisBindingImpl reorders its slots. For example, synopsisTimeMin is slot 5 but the ninth
    // view argument, right after synopsisTimeHours, which is slot 3.
    this.synopsisChannelIcon = synopsisChannelIcon;
    this.synopsisChannelName = synopsisChannelName;
    this.synopsisImgScheduled = synopsisImgScheduled;
    // SynopsisBindingImpl reads this field in its setContainedBinding call, which runs after this
    // constructor returns, so the field is already set by then.
    this.synopsisNavigation = synopsisNavigation;
    this.synopsisProgramName = synopsisProgramName;
    this.synopsisProgressBar = synopsisProgressBar;
    this.synopsisRating = synopsisRating;
    this.synopsisTimeHours = synopsisTimeHours;
    this.synopsisTimeMin = synopsisTimeMin;
    this.synopsisTimeSeconds = synopsisTimeSeconds;
    this.synopsisTxtCurrentDay = synopsisTxtCurrentDay;
    this.synopsisTxtCurrentEndTime = synopsisTxtCurrentEndTime;
    this.synopsisTxtCurrentStartTime = synopsisTxtCurrentStartTime;
    this.synopsisTxtNextProgramEnd = synopsisTxtNextProgramEnd;
    this.synopsisTxtNextProgramName = synopsisTxtNextProgramName;
    this.synopsisTxtNextProgramRating = synopsisTxtNextProgramRating;
    this.synopsisTxtNextProgramStart = synopsisTxtNextProgramStart;
  }

  /**
   * root supplies the layout params. With attachToRoot true, the inflated tree is also added to
   * root.
   */
  @NonNull
  public static SynopsisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and delegates to the deprecated four-argument overload, which
    // does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The non-deprecated overloads pass DataBindingUtil.getDefaultComponent() here.
   */
  @Deprecated
  @NonNull
  public static SynopsisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument makes inflateInternal return the binding typed as
    // SynopsisBinding.
    return ViewDataBinding.<SynopsisBinding>inflateInternal(inflater, R.layout.synopsis, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and does not attach.
   */
  @NonNull
  public static SynopsisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SynopsisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the tree stays detached, and LayoutInflater ignores
    // the layout root's layout_ attributes.
    return ViewDataBinding.<SynopsisBinding>inflateInternal(inflater, R.layout.synopsis, null, false, component);
  }

  /**
   * The view must be the root of an inflated synopsis layout.
   */
  @NonNull
  public static SynopsisBinding bind(@NonNull View view) {
    // Delegates to the deprecated overload with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SynopsisBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a plain ViewDataBinding.
    return (SynopsisBinding)bind(component, view, R.layout.synopsis);
  }
}
