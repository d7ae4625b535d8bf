/*
 * Wraps an inflated layout_program_navigation tree as a binding holding its RelativeLayout root
 * and five buttons. mapBindings fills a six-slot array from sViewsWithIds, the private constructor
 * casts the slots into the base fields, and mDirtyFlags alone records whether a bind is pending.
 * No variables are bound, so executeBindings only clears that flag.
 */
package com.quanoto.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Concrete binding for layout_program_navigation. It only holds view references.
 */
public class LayoutProgramNavigationBindingImpl extends LayoutProgramNavigationBinding  {

    /**
     * No included layouts are tracked, so mapBindings is given null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids take slots 1 to 5 in layout order. Slot 0 is the root, which is found by its tag.
        sViewsWithIds.put(R.id.btn_nav_up, 1);
        sViewsWithIds.put(R.id.btn_nav_left, 2);
        sViewsWithIds.put(R.id.btn_nav_select, 3);
        sViewsWithIds.put(R.id.btn_nav_right, 4);
        sViewsWithIds.put(R.id.btn_nav_down, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * The array is computed inside the this(...) argument because the super call must come first
     * and needs the views.
     */
    public LayoutProgramNavigationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root plus 5 views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    /**
     * For example, btn_nav_right is registered as slot 4, so bindings[4] becomes btnNavRight, the
     * third button parameter. A view of another type at any slot throws ClassCastException.
     */
    private LayoutProgramNavigationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the parameters: down (slot 5) comes first and up (slot 1) last.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[1]
            );
        // If no root was found, bindings[0] is null and the setTag call below throws
        // NullPointerException.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so it can be retrieved from that view.
        setRootTag(root);
        // Replaces the all-ones value from the field initialiser with bit 0, so hasPendingBindings
        // is true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The same lock guards this write, the read in hasPendingBindings and the swap in
        // executeBindings.
        synchronized(this) {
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
