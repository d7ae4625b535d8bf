/*
 * Concrete binding for settings_general: it fills the parent's view fields, attaches click
 * listeners to five row layouts and routes each click to a presenter method chosen by an integer
 * id. Construction runs mapBindings over 13 slots, stores the views, creates five listeners and
 * calls invalidateAll, which sets flag 0x2 so the first executeBindings pass attaches them. Clicks
 * reach _internalCallbackOnClick, which reads mPresenter when the click happens, so a new
 * presenter takes effect without reattaching listeners. mDirtyFlags is the shared state, guarded
 * by synchronizing on this.
 */
package com.quanoto.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;
import com.quanoto.generated.callback.OnClickListener;

/**
 * Passed as this to each OnClickListener with an id; _internalCallbackOnClick below receives that
 * id as sourceId.
 */
public class SettingsGeneralBindingImpl extends SettingsGeneralBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots in the bindings array; slots 1 to 5 have no entry, so
        // mapBindings finds those views by their binding tags, and slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_general, 6);
        sViewsWithIds.put(R.id.settings_app_up_down_channel_change_switch, 7);
        sViewsWithIds.put(R.id.settings_general_auto_connect, 8);
        sViewsWithIds.put(R.id.settings_general_auto_connect_switch, 9);
        sViewsWithIds.put(R.id.settings_general_udp_mode, 10);
        sViewsWithIds.put(R.id.general_udp_mode_switch, 11);
        sViewsWithIds.put(R.id.frame_general, 12);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    private final OnClickListener mCallback5;
    private final OnClickListener mCallback3;
    private final OnClickListener mCallback4;
    private final OnClickListener mCallback1;
    private final OnClickListener mCallback2;

    /**
     * mapBindings walks root and fills a 13-entry array, indices 0 to 12, which the private
     * constructor unpacks.
     */
    public SettingsGeneralBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private SettingsGeneralBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 0 because nothing observable is tracked; indices pair views with
        // parameters, for example bindings[12] becomes frameGeneral and bindings[3] becomes
        // generalChangeDevice.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.Switch) bindings[11]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.Switch) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Switch) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Clears the tags of the five listener rows and, below, of the root FrameLayout once they
        // have been mapped.
        this.generalChangeDevice.setTag(null);
        this.generalRelLayoutClearCache.setTag(null);
        this.generalRelLayoutConnectMode.setTag(null);
        this.generalUdpMode.setTag(null);
        this.layoutSettingsAppUpDownChannel.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags root with this binding so a later lookup on the same view can return it.
        setRootTag(root);
        // listeners
        mCallback5 = new OnClickListener(this, 5);
        // Ids 1 to 5 are the sourceId values switched on in _internalCallbackOnClick;
        // executeBindings fixes which row gets which, for example id 3 goes to
        // generalChangeDevice.
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Replaces the all-ones initial mDirtyFlags with 0x2 and schedules the first pass, which
        // attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 from setPresenter is dropped;
                // executeBindings acts only on 0x2, so no view is affected.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending, including 0x1 alone after setPresenter.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the same property id setPresenter reports through notifyPropertyChanged; a
        // non-presenter object here throws ClassCastException, and any other id returns false with
        // nothing changed.
        if (1 == variableId) {
            setPresenter((com.zentevia.fragments.settings.general.GeneralSettingsPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable com.zentevia.fragments.settings.general.GeneralSettingsPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Set under the same lock executeBindings uses to copy and clear the flags, so the
            // mark is not lost mid-pass.
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 1 are told first, then a pass is scheduled; that pass clears 0x1
        // without touching listeners because clicks read mPresenter directly.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so this reports no change for any id.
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
        synchronized(this) {
            // Copy and clear happen in one locked step; flags set by another thread after this
            // stay for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.zentevia.fragments.settings.general.GeneralSettingsPresenter presenter = mPresenter;
        // In this class 0x2 comes from invalidateAll, so listeners are attached once per full
        // invalidate; after setPresenter alone, dirtyFlags is 0x1 and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            this.generalChangeDevice.setOnClickListener(mCallback3);
            this.generalRelLayoutClearCache.setOnClickListener(mCallback4);
            this.generalRelLayoutConnectMode.setOnClickListener(mCallback2);
            this.generalUdpMode.setOnClickListener(mCallback5);
            this.layoutSettingsAppUpDownChannel.setOnClickListener(mCallback1);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mPresenter once into a local so the null check and the call see the same
        // object; a null presenter makes the click do nothing.
        switch(sourceId) {
            // Id 1, from layoutSettingsAppUpDownChannel.
            case 1: {
                // presenter -- presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.zentevia.fragments.settings.general.GeneralSettingsPresenter presenter = mPresenter;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.userSelectedUpDownChannelChange();
                }
                break;
            }
            // Id 2, from generalRelLayoutConnectMode; it calls userSelectedDeviceSelection, while
            // id 3 calls userSelectedChangeDevice.
            case 2: {
                // presenter -- presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.zentevia.fragments.settings.general.GeneralSettingsPresenter presenter = mPresenter;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.userSelectedDeviceSelection();
                }
                break;
            }
            // Id 3, from generalChangeDevice.
            case 3: {
                // presenter -- presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.zentevia.fragments.settings.general.GeneralSettingsPresenter presenter = mPresenter;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.userSelectedChangeDevice();
                }
                break;
            }
            // Id 4, from generalRelLayoutClearCache, leading to userSelectedResetAppData.
            case 4: {
                // presenter -- presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.zentevia.fragments.settings.general.GeneralSettingsPresenter presenter = mPresenter;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.userSelectedResetAppData();
                }
                break;
            }
            // Id 5, from the generalUdpMode row; generalUdpModeSwitch itself gets no listener from
            // this binding.
            case 5: {
                // presenter -- presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                com.zentevia.fragments.settings.general.GeneralSettingsPresenter presenter = mPresenter;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.userSelectedUdpSupport();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): null
    flag mapping end*/
}
