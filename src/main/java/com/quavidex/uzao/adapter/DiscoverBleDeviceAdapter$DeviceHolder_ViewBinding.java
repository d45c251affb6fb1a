/*
 * Wires the three row views of a discovered-device holder to their layout ids, and unbind releases
 * them again. The constructor must run on the UI thread before the holder's fields are read.
 */
package com.quavidex.uzao.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavidex.uzao.R;

public class DiscoverBleDeviceAdapter$DeviceHolder_ViewBinding implements Unbinder {

    private DiscoverBleDeviceAdapter.DeviceHolder target;

    @UiThread
    public DiscoverBleDeviceAdapter$DeviceHolder_ViewBinding(DiscoverBleDeviceAdapter.DeviceHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row layout or the view is not of the
        // requested type, so the layout must keep all three ids.
        target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'mTvDeviceName'", TextView.class);
        target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'mLoading'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscoverBleDeviceAdapter.DeviceHolder target = this.target;
        // A second unbind throws here because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvDeviceName = null;
        target.mTvStatus = null;
        target.mLoading = null;
    }


}
