/*
 * Concrete binding for go_to_key_pad. mapBindings walks the root view and fills a twelve-slot
 * array, putting the root in slot 0 and the eleven identified views at the slots given by
 * sViewsWithIds. The constructor hands those views to the superclass, clears the root's tag,
 * registers itself on the root and requests a first rebind. No bound variables are declared, so
 * executeBindings only resets the dirty flags.
 */
package com.quanoto.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quanoto.R;

public class GoToKeyPadBindingImpl extends GoToKeyPadBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.key_pad_button2, 1);
    sViewsWithIds.put(R.id.key_pad_button3, 2);
    sViewsWithIds.put(R.id.key_pad_button4, 3);
    sViewsWithIds.put(R.id.key_pad_button5, 4);
    sViewsWithIds.put(R.id.key_pad_button6, 5);
    sViewsWithIds.put(R.id.key_pad_button7, 6);
    sViewsWithIds.put(R.id.key_pad_button8, 7);
    sViewsWithIds.put(R.id.key_pad_button9, 8);
    sViewsWithIds.put(R.id.key_pad_button0, 9);
    sViewsWithIds.put(R.id.key_pad_EditText, 10);
    sViewsWithIds.put(R.id.key_pad_button1, 11);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  private long mDirtyFlags = -1L;

  public GoToKeyPadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private GoToKeyPadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example: keyPadButton0 is read from bindings[9] and keyPadButton1 from bindings[11],
    // matching sViewsWithIds. Changing either table alone would hand the wrong button to a field
    // or fail the Button cast.
    super(bindingComponent, root, 0
        , (Button) bindings[9]
        , (Button) bindings[11]
        , (Button) bindings[1]
        , (Button) bindings[2]
        , (Button) bindings[3]
        , (Button) bindings[4]
        , (Button) bindings[5]
        , (Button) bindings[6]
        , (Button) bindings[7]
        , (Button) bindings[8]
        , (EditText) bindings[10]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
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
}
