package com.quanoto.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanoto.BR;
import com.quanoto.R;

/**
 * Concrete binding for synopsis. It holds view references and the included navigation binding,
 * whose passes it runs.
 */
public class SynopsisBindingImpl extends SynopsisBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        // The navigation <include> is a direct child of the root (slot 0). mapBindings binds the
        // included root, tagged layout/layout_program_navigation_0, and stores that binding in
        // slot 17.
        sIncludes.setIncludes(0,
            new String[] {"layout_program_navigation"},
            new int[] {17},
            new int[] {R.layout.layout_program_navigation});
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids take slots 1 to 16 in layout order; the include takes slot 17. Slot 0 is the root,
        // which is found by its tag.
        sViewsWithIds.put(R.id.synopsis_channel_icon, 1);
        sViewsWithIds.put(R.id.synopsis_channel_name, 2);
        sViewsWithIds.put(R.id.synopsis_time_hours, 3);
        sViewsWithIds.put(R.id.synopsis_time_seconds, 4);
        sViewsWithIds.put(R.id.synopsis_time_min, 5);
        sViewsWithIds.put(R.id.synopsis_program_name, 6);
        sViewsWithIds.put(R.id.synopsis_rating, 7);
        sViewsWithIds.put(R.id.synopsis_img_scheduled, 8);
        sViewsWithIds.put(R.id.synopsis_txt_current_day, 9);
        sViewsWithIds.put(R.id.synopsis_txt_current_start_time, 10);
        sViewsWithIds.put(R.id.synopsis_progress_bar, 11);
        sViewsWithIds.put(R.id.synopsis_txt_current_end_time, 12);
        sViewsWithIds.put(R.id.synopsis_txt_next_program_name, 13);
        sViewsWithIds.put(R.id.synopsis_txt_next_program_rating, 14);
        sViewsWithIds.put(R.id.synopsis_txt_next_program_start, 15);
        sViewsWithIds.put(R.id.synopsis_txt_next_program_end, 16);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public SynopsisBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 slots: the root, 16 views and the include.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private SynopsisBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the parameters, not the slots. For example, the navigation binding is
        // slot 17 and comes fourth.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (com.quanoto.databinding.LayoutProgramNavigationBinding) bindings[17]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Makes the included binding report changes to this one and run inside its passes.
        setContainedBinding(this.synopsisNavigation);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the layout's own flag; the included binding is invalidated with it.
                mDirtyFlags = 0x2L;
        }
        synopsisNavigation.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (synopsisNavigation.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        synopsisNavigation.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included navigation binding.
        switch (localFieldId) {
            case 0 :
                return onChangeSynopsisNavigation((com.quanoto.databinding.LayoutProgramNavigationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSynopsisNavigation(com.quanoto.databinding.LayoutProgramNavigationBinding SynopsisNavigation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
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
        // Nothing of its own to bind; the included binding runs its pending pass here.
        executeBindingsOn(synopsisNavigation);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): synopsisNavigation
        flag 1 (0x2L): null
    flag mapping end*/
}
