/*
 * Concrete binding for settings_language that only locates views: it has no variables, listeners
 * or expressions, so its binding pass just clears the dirty flags. mapBindings fills a nine-slot
 * array from the id table, the constructor unpacks it into the parent's fields, clears the root's
 * tag and tags root with this binding. invalidateAll then schedules one pass that changes nothing
 * on screen.
 */
package com.quanoto.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

public class SettingsLanguageBindingImpl extends SettingsLanguageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids take slots 1 to 8; slot 0 is the root LinearLayout1, which has no entry here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.settings_language_english, 1);
        sViewsWithIds.put(R.id.settings_language_img_en, 2);
        sViewsWithIds.put(R.id.settings_language_hebrew, 3);
        sViewsWithIds.put(R.id.settings_language_img_he, 4);
        sViewsWithIds.put(R.id.settings_language_french, 5);
        sViewsWithIds.put(R.id.settings_language_img_fr, 6);
        sViewsWithIds.put(R.id.settings_language_spanish, 7);
        sViewsWithIds.put(R.id.settings_language_img_es, 8);
    }

    public SettingsLanguageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private SettingsLanguageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the id table, not field order: settingsLanguageFrench is slot 5 and
        // settingsLanguageHebrew slot 3.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            );
        // The root's tag is cleared before setRootTag attaches this binding to root.
        this.LinearLayout1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; setting it makes hasPendingBindings return true until
                // executeBindings runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Nothing observable is registered, so this returns false for every id.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Resetting mDirtyFlags to 0 is the whole pass; afterwards hasPendingBindings returns
        // false and no view changes.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
