/*
 * Base fragment that hosts a layout, binds its views with ButterKnife, and links the screen to the
 * shared BleManager. The host must be a BaseActivity, because onAttach casts the context to it and
 * permission checks are passed on to it. onCreateView registers the fragment as an observer of
 * BleManager, inflates the layout from getContentViewId, binds the views, and then calls
 * initAllMembersData. Later connection-status messages reach update, which refreshes an optional
 * status TextView and calls onBleConnectStatus. When the fragment becomes visible to the user, the
 * handler from getBleHandler is registered for ProtocolBtLight.
 */
package com.quavidex.uzao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quavidex.baselibrary.utils.TitleBarImpl;
import com.quavidex.baselibrary.widget.TitleBar;
import com.quavidex.uzao.R;
import com.quavidex.uzao.activity.BaseActivity;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.ble.ProtocolBtLight;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.entity.ObserverEntity;

import io.reactivex.functions.Consumer;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseFragment extends Fragment implements Observer {

    protected BaseActivity mBaseActivity;
    protected Context mContext;
    protected BleManager mBleManager;
    private Unbinder mUnbinder;
    protected View mViewRoot;
    private TitleBarImpl titleBarUtil;
    private DeviceEntity mConnectStatus;
    protected boolean isVisible;
    protected boolean mDestroy = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the hosting activity is not a BaseActivity.
        this.mBaseActivity = (BaseActivity) context;
        this.mContext = this.mBaseActivity;
        this.mBleManager = BleManager.getInstance();
    }

    protected void checkPermission(String... permissions) {
        if (mBaseActivity != null) {
            mBaseActivity.checkPermission(permissions);
        }

    }

    protected void checkPermission(Consumer<Boolean> consumer, String... permissions) {
        if (mBaseActivity != null) {
            mBaseActivity.checkPermission(consumer, permissions);
        }
    }


    /**
     * Subclasses can rely on mViewRoot and the bound views being set when initAllMembersData runs,
     * because both are assigned before that call.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBleManager = BleManager.getInstance();
        // From here on, every BleManager notification is delivered to update, until onDestroyView.
        mBleManager.addObserver(this);
        mViewRoot = inflater.inflate(getContentViewId(), container, false);
        mUnbinder = ButterKnife.bind(this, mViewRoot);
        initAllMembersData(savedInstanceState);
        return mViewRoot;
    }

    protected abstract void initAllMembersData(Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBleManager.deleteObserver(this);
        mDestroy = true;
    }

    /**
     * 资源id
     *
     * @return 布局id
     */
    public abstract int getContentViewId();

    /**
     * The title bar helper is created on first use from mViewRoot, so it must not be called before
     * onCreateView has inflated the view.
     */
    public TitleBar getTopTitleBar() {
        if (titleBarUtil == null) {
            titleBarUtil = new TitleBarImpl(mBaseActivity, mViewRoot);
        }
        return titleBarUtil.getTopTitleBar();
    }

    /**
     * Unbinding sets the bound view fields back to null. Code that can run after this, such as
     * posted runnables, must null-check the views.
     */
    @Override
    public void onDestroy() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        if (titleBarUtil != null) {
            titleBarUtil.onDestroy();
            titleBarUtil = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // onShowFragment runs before isVisible is updated, so it sees the previous value.
        // setUserVisibleHint can also run before onAttach, which is why onShowFragment checks
        // mBleManager for null.
        super.setUserVisibleHint(isVisibleToUser);
        onShowFragment(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    protected void onShowFragment(boolean isVisibleToUser) {
        if (isVisibleToUser && mBleManager != null) {
            mBleManager.registerProtocol(ProtocolBtLight.class, getBleHandler());
        }

    }

    /**
     * Only CONNECT_STATUS messages are handled, and other types are ignored. The status is stored,
     * written to the subclass's TextView if it supplies one, and then passed to the subclass hook.
     */
    @Override
    public void update(Observable o, Object arg) {
        ObserverEntity o1 = (ObserverEntity) arg;
        BleManager.Message type = BleManager.Message.valueOf(o1.type);
        if (type == BleManager.Message.CONNECT_STATUS) {
            mConnectStatus = (DeviceEntity) o1.obj;
            setConnectStatus(getTextView2ShowConnectStatus(), mConnectStatus);
            onBleConnectStatus(mConnectStatus);
        }
    }

    protected TextView getTextView2ShowConnectStatus() {
        return null;
    }

    protected void onBleConnectStatus(DeviceEntity device) {
    }

    /**
     * Status 0 and 4 both show "disconnected", 1 shows "reconnecting" and 2 shows "connected". Any
     * other value leaves the text as it was, and so does a null view or device.
     */
    protected void setConnectStatus(TextView tv, DeviceEntity device) {
        if (tv != null && device != null) {
            if (device.getStatus() == 4) {
                //断开
                tv.setText(R.string.ble_status_disconnected);

            } else if (device.getStatus() == 1) {
                //重连中
                tv.setText(R.string.ble_status_reconnecting);

            } else if (device.getStatus() == 2) {
                //连接
                tv.setText(R.string.ble_status_connected);

            } else if (device.getStatus() == 0) {
                //初始化
                tv.setText(R.string.ble_status_disconnected);

            }
        }
    }


    /**
     * The default is null, so a subclass that does not override this registers ProtocolBtLight
     * with a null handler.
     */
    protected Handler getBleHandler() {
        return null;
    }

}
