/*
 * Wraps an inflated layout_browse_upnp view tree as a binding that exposes the root and eleven
 * views. The public constructor has mapBindings walk the tree and put each view in the array slot
 * that sViewsWithIds gives its id. The private constructor then casts those slots into the base
 * class fields in parameter order. No variables are bound, so the only state is mDirtyFlags:
 * invalidateAll sets it and requests a rebind, hasPendingBindings reports it, and executeBindings
 * clears it without touching any view.
 */
package com.quanoto.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

/**
 * Concrete binding for layout_browse_upnp. It only holds view references; UPnPBrowser sets the
 * listeners itself.
 */
public class LayoutBrowseUpnpBindingImpl extends LayoutBrowseUpnpBinding  {

    /**
     * No included layouts are tracked, so mapBindings gets null and has no included slots to fill.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // mapBindings looks up each id it finds in the tree here to decide which slot the view
        // goes in. A view whose id is absent gets no slot.
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids take slots 1 to 11 in layout order. Slot 0 is the root, which is found by its tag.
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.text_device_selection_version, 2);
        sViewsWithIds.put(R.id.view, 3);
        sViewsWithIds.put(R.id.linearLayout, 4);
        sViewsWithIds.put(R.id.progress_loading, 5);
        sViewsWithIds.put(R.id.list_upnp_devices, 6);
        sViewsWithIds.put(R.id.layout_manual_connect, 7);
        sViewsWithIds.put(R.id.manual_connect_message, 8);
        sViewsWithIds.put(R.id.edit_manual_address, 9);
        sViewsWithIds.put(R.id.button_manual_connect, 10);
        sViewsWithIds.put(R.id.button_offline, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * The slot array is built in the argument of this(...) because Java requires the constructor
     * call to come first, and the private constructor needs the array before it can call super.
     */
    public LayoutBrowseUpnpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root plus 11 views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LayoutBrowseUpnpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the parameters, not the slots. For example, buttonManualConnect is slot
        // 10 and comes first.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[11]
            , (android.widget.EditText) bindings[9]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ListView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[3]
            );
        // Each cast throws ClassCastException if the view in that slot has another type. If the
        // root was not found, bindings[0] is null and setTag below throws NullPointerException.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Once the root is in slot 0, the tag mapBindings recognised it by is no longer needed, so
        // it is cleared.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // The field initialiser has already set mDirtyFlags to all ones at this point. This call
        // narrows it to bit 0, so the new binding reports a pending bind until executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Each of the three methods that touch mDirtyFlags does so under this lock, so a read in
        // one cannot interleave with a write in another.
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

    /**
     * Takes and clears the flags under the lock. No expressions are bound, so nothing else
     * happens, and hasPendingBindings returns false until the next invalidateAll.
     */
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
