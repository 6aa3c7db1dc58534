/*
 * Binds the activity_floor_heating layout's views to typed public fields so that callers can reach
 * them without findViewById. The layout has no binding variables, so the dirty-flag cycle of
 * invalidateAll, requestRebind and executeBindings only sets and clears one flag. Each static
 * inflate and bind path ends in bind(view, component), which checks the root's tag before
 * constructing the binding.
 */
package com.example.smarthome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.smarthome.R;

public class ActivityFloorHeatingBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each layout id to its slot in the array that mapBindings returns. Slots run from 1 to
     * 11 and slot 0 holds the root, so the constructor must request 12 slots, one more than the
     * largest index.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.kt_header, 2);
        sViewsWithIds.put(R.id.btn_back, 3);
        sViewsWithIds.put(R.id.name, 4);
        sViewsWithIds.put(R.id.tv_cur_temp_shadow, 5);
        sViewsWithIds.put(R.id.tv_cur_temp, 6);
        sViewsWithIds.put(R.id.tv_inside_temp_shadow, 7);
        sViewsWithIds.put(R.id.tv_inside_temp, 8);
        sViewsWithIds.put(R.id.tv_outside_temp_shadow, 9);
        sViewsWithIds.put(R.id.tv_outside_temp, 10);
        sViewsWithIds.put(R.id.rcv_button, 11);
    }
    // views
    public final android.widget.LinearLayout background;
    public final android.widget.ImageView btnBack;
    public final android.widget.RelativeLayout ktHeader;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView name;
    public final android.support.v7.widget.RecyclerView rcvButton;
    public final android.widget.TextView tvCurTemp;
    public final android.widget.TextView tvCurTempShadow;
    public final android.widget.TextView tvInsideTemp;
    public final android.widget.TextView tvInsideTempShadow;
    public final android.widget.TextView tvOutsideTemp;
    public final android.widget.TextView tvOutsideTempShadow;

    /**
     * Each slot is cast to its field's view type. If the layout changes a view's type or id, the
     * cast or the slot number here must change with it, or construction throws.
     */
    public ActivityFloorHeatingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.background = (android.widget.LinearLayout) bindings[1];
        this.btnBack = (android.widget.ImageView) bindings[3];
        this.ktHeader = (android.widget.RelativeLayout) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag after mapping; setRootTag then links the root view to this
        // binding.
        this.mboundView0.setTag(null);
        this.name = (android.widget.TextView) bindings[4];
        this.rcvButton = (android.support.v7.widget.RecyclerView) bindings[11];
        this.tvCurTemp = (android.widget.TextView) bindings[6];
        this.tvCurTempShadow = (android.widget.TextView) bindings[5];
        this.tvInsideTemp = (android.widget.TextView) bindings[8];
        this.tvInsideTempShadow = (android.widget.TextView) bindings[7];
        this.tvOutsideTemp = (android.widget.TextView) bindings[10];
        this.tvOutsideTempShadow = (android.widget.TextView) bindings[9];
        setRootTag(root);
        // Schedules the first binding pass right after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 0 exists for this layout, so invalidating sets just that bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists while any flag is set, and executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected with false.
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and reset under the lock. There are no expressions, so nothing else
        // happens after that.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    // static binding methods
    public static ActivityFloorHeatingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Every overload without a component falls back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFloorHeatingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityFloorHeatingBinding)DataBindingUtil.<ActivityFloorHeatingBinding>inflate(inflater, R.layout.activity_floor_heating, root, attachToRoot, bindingComponent);
    }
    public static ActivityFloorHeatingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFloorHeatingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the tag check still applies.
        return bind(inflater.inflate(R.layout.activity_floor_heating, null, false), bindingComponent);
    }
    public static ActivityFloorHeatingBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFloorHeatingBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Only the root of this layout carries the tag "layout/activity_floor_heating_0". Any
        // other view throws a RuntimeException that names the tag it actually has.
        if (!"layout/activity_floor_heating_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityFloorHeatingBinding(bindingComponent, view);
    }
}
