/*
 * Source-only IntDef, so lint accepts only RECORDING_PATH for ints annotated with it.
 */
package com.ralverio.connect_quick_setup.settings;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({Setting.RECORDING_PATH})
public @interface Setting {
    int RECORDING_PATH = 1;

}
