/*
 * Resolves layout resources to binding objects for twelve layouts. getDataBinder turns an R.layout
 * id into a small local code through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against
 * the expected "layout/<name>_0" string and constructs the matching *BindingImpl. getLayoutId goes
 * the other way, from that tag string back to the R.layout id. convertBrIdToString turns the ids
 * in BR into property names. All lookup tables are static and are written only in static
 * initialisers.
 */
package com.quanoto;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quanoto.databinding.ActivityMainBindingImpl;
import com.quanoto.databinding.GoToKeyPadBindingImpl;
import com.quanoto.databinding.LayoutBrowseUpnpBindingImpl;
import com.quanoto.databinding.LayoutProgramNavigationBindingImpl;
import com.quanoto.databinding.ScheduleBindingImpl;
import com.quanoto.databinding.SettingsDisplayBindingImpl;
import com.quanoto.databinding.SettingsGeneralBindingImpl;
import com.quanoto.databinding.SettingsLanguageBindingImpl;
import com.quanoto.databinding.SettingsProgramGuideBindingImpl;
import com.quanoto.databinding.SettingsRemoteAccessBindingImpl;
import com.quanoto.databinding.SettingsTvsettingsBindingImpl;
import com.quanoto.databinding.SynopsisBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DataBinderMapper, so the data binding runtime can query it by layout id, by tag string
 * or by BR id.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not one of these twelve.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_GOTOKEYPAD = 2;

  private static final int LAYOUT_LAYOUTBROWSEUPNP = 3;

  private static final int LAYOUT_LAYOUTPROGRAMNAVIGATION = 4;

  private static final int LAYOUT_SCHEDULE = 5;

  private static final int LAYOUT_SETTINGSDISPLAY = 6;

  private static final int LAYOUT_SETTINGSGENERAL = 7;

  private static final int LAYOUT_SETTINGSLANGUAGE = 8;

  private static final int LAYOUT_SETTINGSPROGRAMGUIDE = 9;

  private static final int LAYOUT_SETTINGSREMOTEACCESS = 10;

  private static final int LAYOUT_SETTINGSTVSETTINGS = 11;

  private static final int LAYOUT_SYNOPSIS = 12;

  /**
   * Maps each R.layout id to its local code; the initial capacity of 12 matches the twelve entries
   * put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // Each put pairs a layout resource with the local code that the switch in getDataBinder tests.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.go_to_key_pad, LAYOUT_GOTOKEYPAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_browse_upnp, LAYOUT_LAYOUTBROWSEUPNP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_program_navigation, LAYOUT_LAYOUTPROGRAMNAVIGATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.schedule, LAYOUT_SCHEDULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_display, LAYOUT_SETTINGSDISPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_general, LAYOUT_SETTINGSGENERAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_language, LAYOUT_SETTINGSLANGUAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_program_guide, LAYOUT_SETTINGSPROGRAMGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_remote_access, LAYOUT_SETTINGSREMOTEACCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_tvsettings, LAYOUT_SETTINGSTVSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.synopsis, LAYOUT_SYNOPSIS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.schedule maps to 5, so the LAYOUT_SCHEDULE case runs, and the tag must
    // equal "layout/schedule_0" for a ScheduleBindingImpl to be built. An unknown id yields 0 and
    // falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag cannot be bound, so this throws instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // The tag, including its _0 suffix, must match exactly; the same layout with any other
          // tag reaches the IllegalArgumentException below rather than a binding.
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_GOTOKEYPAD: {
          if("layout/go_to_key_pad_0".equals(tag)) {
            return new GoToKeyPadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for go_to_key_pad is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTBROWSEUPNP: {
          if("layout/layout_browse_upnp_0".equals(tag)) {
            return new LayoutBrowseUpnpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_browse_upnp is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROGRAMNAVIGATION: {
          if("layout/layout_program_navigation_0".equals(tag)) {
            return new LayoutProgramNavigationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_program_navigation is invalid. Received: " + tag);
        }
        case  LAYOUT_SCHEDULE: {
          if("layout/schedule_0".equals(tag)) {
            return new ScheduleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for schedule is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSDISPLAY: {
          if("layout/settings_display_0".equals(tag)) {
            return new SettingsDisplayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_display is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSGENERAL: {
          if("layout/settings_general_0".equals(tag)) {
            return new SettingsGeneralBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_general is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSLANGUAGE: {
          if("layout/settings_language_0".equals(tag)) {
            return new SettingsLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_language is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSPROGRAMGUIDE: {
          if("layout/settings_program_guide_0".equals(tag)) {
            return new SettingsProgramGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_program_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSREMOTEACCESS: {
          if("layout/settings_remote_access_0".equals(tag)) {
            return new SettingsRemoteAccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_remote_access is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSTVSETTINGS: {
          if("layout/settings_tvsettings_0".equals(tag)) {
            return new SettingsTvsettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_tvsettings is invalid. Received: " + tag);
        }
        case  LAYOUT_SYNOPSIS: {
          if("layout/synopsis_0".equals(tag)) {
            return new SynopsisBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for synopsis is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, since every case above
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a known layout a missing tag throws, and every
      // other path of this overload returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Reverses the tag check in getDataBinder: "layout/synopsis_0" gives R.layout.synopsis. The
    // null test avoids unboxing a missing key.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id with no entry; 1 gives "presenter", matching BR.presenter.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns a one-element list holding the base adapters library's mapper, which is reported as
    // a dependency of this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class: Java initialises it only on first access to sKeys, so this name table is
   * built only when convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "presenter");
    }
  }

  /**
   * Uses the same lazy holder pattern for the tag-to-layout table read by getLayoutId. Its keys
   * are the exact tag strings that getDataBinder compares against.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/go_to_key_pad_0", R.layout.go_to_key_pad);
      sKeys.put("layout/layout_browse_upnp_0", R.layout.layout_browse_upnp);
      sKeys.put("layout/layout_program_navigation_0", R.layout.layout_program_navigation);
      sKeys.put("layout/schedule_0", R.layout.schedule);
      sKeys.put("layout/settings_display_0", R.layout.settings_display);
      sKeys.put("layout/settings_general_0", R.layout.settings_general);
      sKeys.put("layout/settings_language_0", R.layout.settings_language);
      sKeys.put("layout/settings_program_guide_0", R.layout.settings_program_guide);
      sKeys.put("layout/settings_remote_access_0", R.layout.settings_remote_access);
      sKeys.put("layout/settings_tvsettings_0", R.layout.settings_tvsettings);
      sKeys.put("layout/synopsis_0", R.layout.synopsis);
    }
  }
}
