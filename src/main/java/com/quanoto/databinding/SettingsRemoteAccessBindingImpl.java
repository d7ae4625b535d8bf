/*
 * Wraps an inflated settings_remote_access tree as a binding over its LinearLayout root and twelve
 * views. These are three row groups, each with a text, and the first two rows also have a
 * ProgressBar and a Switch. mapBindings places each view by the id-to-slot table, and the private
 * constructor casts the slots into the base class fields in parameter order. No variables are
 * bound, so mDirtyFlags is the only state: invalidateAll sets it, and executeBindings clears it
 * without updating any view.
 */
package com.quanoto.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Concrete binding for settings_remote_access. It only holds view references.
 */
public class SettingsRemoteAccessBindingImpl extends SettingsRemoteAccessBinding  {

    /**
     * No included layouts are tracked, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // mapBindings uses these slot numbers to decide where each found view goes, and the
        // private constructor reads them back from those slots.
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids take slots 1 to 12 in layout order. Slot 0 is the root, which is found by its tag.
        sViewsWithIds.put(R.id.layout_remote_access_support, 1);
        sViewsWithIds.put(R.id.remote_access_support_text, 2);
        sViewsWithIds.put(R.id.remote_access_support_loading, 3);
        sViewsWithIds.put(R.id.remote_access_support_switch, 4);
        sViewsWithIds.put(R.id.layout_remote_access_secure, 5);
        sViewsWithIds.put(R.id.remote_access_secure_text, 6);
        sViewsWithIds.put(R.id.remote_access_secure_loading, 7);
        sViewsWithIds.put(R.id.remote_access_secure_switch, 8);
        sViewsWithIds.put(R.id.layout_remote_access_details, 9);
        sViewsWithIds.put(R.id.remote_access_detail_url, 10);
        sViewsWithIds.put(R.id.remote_access_detail_url_streaming, 11);
        sViewsWithIds.put(R.id.remote_access_detail_url_secure, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * The slot array is computed in the this(...) argument because the super call must come first
     * and needs every view.
     */
    public SettingsRemoteAccessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: the root plus 12 views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    /**
     * For example, remote_access_detail_url_secure is slot 12, so bindings[12] is passed fifth.
     * The Switch and ProgressBar casts throw ClassCastException if the layout holds a different
     * widget at that slot.
     */
    private SettingsRemoteAccessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the parameters, not the slots. For example, the details group is slot 9
        // and comes first.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.Switch) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.Switch) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // If mapBindings did not find the root, bindings[0] is null and setTag below throws
        // NullPointerException.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root has already been placed in slot 0, so the tag used to recognise it is cleared.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // The field initialiser left mDirtyFlags all ones, and this call reduces it to bit 0. The
        // binding reports a pending bind until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is guarded by this lock here, in hasPendingBindings and in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from inside the lock as soon as any bit is set, and false only when the
        // flags are zero.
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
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
