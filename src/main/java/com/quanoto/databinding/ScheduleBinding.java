/*
 * Declares the views of the schedule layout as final fields: a FrameLayout, six LinearLayout
 * entries and three TextViews. It also provides the static factories that inflate or bind that
 * layout. The overloads without a component fill in DataBindingUtil.getDefaultComponent() and
 * forward to the deprecated overloads. Those pass R.layout.schedule to ViewDataBinding and cast
 * the result to this type. The protected constructor stores views that a subclass has already
 * found, such as ScheduleBindingImpl.
 */
package com.quanoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Base binding for R.layout.schedule. It holds the menu entries, the close entry, the storage
 * status texts, the title and the details container, and declares no variables.
 */
@SuppressWarnings("unchecked")
public abstract class ScheduleBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout scheduleDetails;

  @NonNull
  public final TextView scheduleFreeSpaceText;

  @NonNull
  public final LinearLayout scheduleLayoutClose;

  @NonNull
  public final LinearLayout scheduleLayoutMemoryStatus;

  @NonNull
  public final LinearLayout scheduleLayoutOfflineRecords;

  @NonNull
  public final LinearLayout scheduleLayoutRecorded;

  @NonNull
  public final LinearLayout scheduleLayoutReminders;

  @NonNull
  public final LinearLayout scheduleLayoutScheduled;

  @NonNull
  public final LinearLayout scheduleLayoutSeriesRecording;

  @NonNull
  public final TextView scheduleTitleText;

  @NonNull
  public final TextView scheduleTotalSpaceText;

  /**
   * Parameters are in A-Z field-name order, not layout order, so a subclass must pass its slots in
   * that order. For example, scheduleDetails comes first although it is the last view in the
   * layout. _localFieldCount counts observed fields, and ScheduleBindingImpl passes 0.
   */
  protected ScheduleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout scheduleDetails, TextView scheduleFreeSpaceText, LinearLayout scheduleLayoutClose,
      LinearLayout scheduleLayoutMemoryStatus, LinearLayout scheduleLayoutOfflineRecords,
      LinearLayout scheduleLayoutRecorded, LinearLayout scheduleLayoutReminders,
      LinearLayout scheduleLayoutScheduled, LinearLayout scheduleLayoutSeriesRecording,
      TextView scheduleTitleText, TextView scheduleTotalSpaceText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scheduleDetails = scheduleDetails;
    this.scheduleFreeSpaceText = scheduleFreeSpaceText;
    this.scheduleLayoutClose = scheduleLayoutClose;
    this.scheduleLayoutMemoryStatus = scheduleLayoutMemoryStatus;
    this.scheduleLayoutOfflineRecords = scheduleLayoutOfflineRecords;
    this.scheduleLayoutRecorded = scheduleLayoutRecorded;
    this.scheduleLayoutReminders = scheduleLayoutReminders;
    this.scheduleLayoutScheduled = scheduleLayoutScheduled;
    this.scheduleLayoutSeriesRecording = scheduleLayoutSeriesRecording;
    this.scheduleTitleText = scheduleTitleText;
    this.scheduleTotalSpaceText = scheduleTotalSpaceText;
  }

  /**
   * Layout params are resolved against root, and the views are added to it only when attachToRoot
   * is true.
   */
  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the overload above, but with an explicit component instead of the default one.
   */
  @Deprecated
  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ScheduleBinding>inflateInternal(inflater, R.layout.schedule, root, attachToRoot, component);
  }

  /**
   * A null parent means the root view is returned detached and its layout attributes are not
   * applied to a container.
   */
  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Equivalent to the three-argument deprecated form with a null root and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ScheduleBinding>inflateInternal(inflater, R.layout.schedule, null, false, component);
  }

  /**
   * The view must be the root of an inflated schedule layout.
   */
  @NonNull
  public static ScheduleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The schedule layout id tells ViewDataBinding which binding to create for the view. The result
   * is then cast to ScheduleBinding.
   */
  @Deprecated
  @NonNull
  public static ScheduleBinding bind(@NonNull View view, @Nullable Object component) {
    return (ScheduleBinding)bind(component, view, R.layout.schedule);
  }
}
