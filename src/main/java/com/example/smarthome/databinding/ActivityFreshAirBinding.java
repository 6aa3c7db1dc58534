/*
 * Binds the activity_fresh_air layout's views, including the two wave views and two RecyclerViews,
 * to typed public fields. The layout declares no binding variables, so invalidateAll,
 * requestRebind and executeBindings only set and clear a single dirty flag. All the static inflate
 * and bind overloads reach bind(view, component), which checks the root's tag and then constructs
 * the binding.
 */
package com.example.smarthome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.smarthome.R;

public class ActivityFreshAirBinding extends ViewDataBinding {


    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives each layout id a slot in the mapBindings array, from 1 to 13, with slot 0 kept for the
     * root LinearLayout. The 14 passed to mapBindings must be the largest slot plus one.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.kt_header, 2);
        sViewsWithIds.put(R.id.btn_back, 3);
        sViewsWithIds.put(R.id.name, 4);
        sViewsWithIds.put(R.id.ll_wave_view, 5);
        sViewsWithIds.put(R.id.wv_double, 6);
        sViewsWithIds.put(R.id.mid_line, 7);
        sViewsWithIds.put(R.id.tv_inside_temp, 8);
        sViewsWithIds.put(R.id.tv_inside_wet, 9);
        sViewsWithIds.put(R.id.wv_single, 10);
        sViewsWithIds.put(R.id.tv_outside_temp, 11);
        sViewsWithIds.put(R.id.rcv_environmental, 12);
        sViewsWithIds.put(R.id.rcv_button, 13);
    }
    // views
    public final android.widget.LinearLayout background;
    public final android.widget.ImageView btnBack;
    public final android.widget.RelativeLayout ktHeader;
    public final android.widget.LinearLayout llWaveView;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.ImageView midLine;
    public final android.widget.TextView name;
    public final android.support.v7.widget.RecyclerView rcvButton;
    public final android.support.v7.widget.RecyclerView rcvEnvironmental;
    public final android.widget.TextView tvInsideTemp;
    public final android.widget.TextView tvInsideWet;
    public final android.widget.TextView tvOutsideTemp;
    public final com.example.smarthome.app.widget.waveview.DoubleWaveView wvDouble;
    public final com.example.smarthome.app.widget.waveview.WaveView wvSingle;

    /**
     * The casts follow the slot numbers above. For example, slot 6 must be a DoubleWaveView and
     * slot 10 a WaveView, or construction fails with ClassCastException.
     */
    public ActivityFreshAirBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.background = (android.widget.LinearLayout) bindings[1];
        this.btnBack = (android.widget.ImageView) bindings[3];
        this.ktHeader = (android.widget.RelativeLayout) bindings[2];
        this.llWaveView = (android.widget.LinearLayout) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared once mapping is done, and setRootTag below ties the
        // root to this binding instead.
        this.mboundView0.setTag(null);
        this.midLine = (android.widget.ImageView) bindings[7];
        this.name = (android.widget.TextView) bindings[4];
        this.rcvButton = (android.support.v7.widget.RecyclerView) bindings[13];
        this.rcvEnvironmental = (android.support.v7.widget.RecyclerView) bindings[12];
        this.tvInsideTemp = (android.widget.TextView) bindings[8];
        this.tvInsideWet = (android.widget.TextView) bindings[9];
        this.tvOutsideTemp = (android.widget.TextView) bindings[11];
        this.wvDouble = (com.example.smarthome.app.widget.waveview.DoubleWaveView) bindings[6];
        this.wvSingle = (com.example.smarthome.app.widget.waveview.WaveView) bindings[10];
        setRootTag(root);
        // Marks the binding dirty so that a first pass is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0 is the only flag this layout defines.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while mDirtyFlags is non-zero; executeBindings resets it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // With no variables declared, every variable id is refused by returning false.
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change is ever reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are consumed and zeroed under the same lock that invalidateAll uses. Nothing
        // is bound because the layout has no expressions.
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
    public static ActivityFreshAirBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Overloads that take no component use DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFreshAirBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.activity_fresh_air into root, attaching it when
        // attachToRoot is true.
        return (ActivityFreshAirBinding)DataBindingUtil.<ActivityFreshAirBinding>inflate(inflater, R.layout.activity_fresh_air, root, attachToRoot, bindingComponent);
    }
    public static ActivityFreshAirBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFreshAirBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then hands off to bind, so the tag check
        // still runs.
        return bind(inflater.inflate(R.layout.activity_fresh_air, null, false), bindingComponent);
    }
    public static ActivityFreshAirBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFreshAirBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The root must carry "layout/activity_fresh_air_0". Any other view, such as one from a
        // different layout, throws a RuntimeException that includes the tag found.
        if (!"layout/activity_fresh_air_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityFreshAirBinding(bindingComponent, view);
    }
}
