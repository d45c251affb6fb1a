/*
 * Backs the list of discovered Bluetooth LE devices: each row shows a name, a status text and an
 * icon that spins while connecting or marks the row as selected. Selections live in an
 * insertion-ordered map keyed by MAC address, which setData prunes against each new list and
 * clears whenever any device is connecting. selectItem2Connecting toggles entries under a cap
 * shared with BleManager's connected and connecting count. setSelectedItem2Connecting then marks
 * selected rows as connecting, and setItem2ConnectState applies each status update and unselects
 * connected or connecting devices. A Filter narrows a source list by name prefixes and feeds its
 * result back through setData.
 */
package com.quavidex.uzao.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quavidex.uzao.R;
import com.quavidex.uzao.activity.ConnectDeviceActivity;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.entity.DeviceEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 设备列表[发现列表]
 */

public class DiscoverBleDeviceAdapter extends AbstractTAdapter<DeviceEntity, DiscoverBleDeviceAdapter.DeviceHolder> implements Filterable {


    /*
     * 是否启用名称过滤
     */
    private static final boolean FILTER = false;

    /**
     * 1.获取的设备名称集合之后，过滤操作
     * 2.接口调试的双脚蓝牙设备名称
     */
    private static final String FILTER_NAME_PREFIX = "JTS;LED shoe";

    /**
     * 选中的列表<br/>
     * <code>key</code> --> MacAddress,<code>value</code> --> DeviceEntity
     */
    private LinkedHashMap<String, DeviceEntity> mSelectedItemMaps = new LinkedHashMap<>();

    /**
     * Unfiltered source handed to each DevicesFilter; setOriginalData assigns it only when FILTER
     * is true.
     */
    private ArrayList<DeviceEntity> mOriginalLists = new ArrayList<>();

    private static final String TAG = "DiscoverBleDeviceAdapte";

    /**
     * One animation instance shared by every row's loading icon: a turn from 0 to 359 degrees
     * about the icon's centre every 1000 ms, linear and repeating forever.
     */
    private final RotateAnimation mRotateAnim;

    public DiscoverBleDeviceAdapter(Context context) {
        super(context);

        /*
         * 修改连接中的动画参数
         */
        mRotateAnim = new RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillAfter(true);
        mRotateAnim.setDuration(1000L);
    }

    @Override
    protected DiscoverBleDeviceAdapter.DeviceHolder getHolder(View contentView) {
        return new DiscoverBleDeviceAdapter.DeviceHolder(contentView);
    }

    /**
     * FILTER is the constant false, so only the else branch runs and the list goes straight to
     * setData with its selection pruning.
     */
    public void setOriginalData(ArrayList<DeviceEntity> deviceEntityLists) {
        if (FILTER) { //过滤
            this.mOriginalLists = deviceEntityLists;
        } else {
            setData(deviceEntityLists);
        }
    }

    /**
     * Prunes selections before handing the list to the base adapter, so a selection never outlives
     * its row; matching is by MAC address against every item.
     */
    public void setData(ArrayList<DeviceEntity> dataList) {
        /*
         * 清除不存在有效列表的选择信息
         */
        Iterator<Map.Entry<String, DeviceEntity>> mapIterator = mSelectedItemMaps.entrySet().iterator();
        // Removal goes through the iterator because removing from the map while iterating its
        // entry set would throw ConcurrentModificationException.
        while (mapIterator.hasNext()) {
            DeviceEntity selectMapDevice = mapIterator.next().getValue();
            boolean hasThatInList = false;
            for (DeviceEntity deviceEntity : dataList) {
                if (selectMapDevice.getMacAddress().equals(deviceEntity.getMacAddress())) {
                    hasThatInList = true;
                    break;
                }
            }
            if (!hasThatInList) {
                mapIterator.remove();
            }
        }

        /*
         * 有设备正在连接时清除所有选择
         */
        for (DeviceEntity serviceDataItem : dataList) {
            // One connecting item drops every selection, including those kept above; e.g. three
            // devices where the second reports connecting leave the map empty.
            if (serviceDataItem.isConnecting()) {
                mSelectedItemMaps.clear();
                break;
            }
        }

        super.setData(dataList);
    }

    @Override
    protected void bindEvent(DeviceHolder holder, int position) {
        DeviceEntity deviceEntity = getItem(position);
        holder.mTvDeviceName.setText(deviceEntity.getDeviceName());
        showShoeType(holder.mTvDeviceName, deviceEntity);

        // Rows are recycled, so the previous animation is cleared first; otherwise a row reused
        // from a connecting device would keep spinning.
        holder.mLoading.clearAnimation();
        // Status 0 shows unconnected, 1 connecting with the spinning icon, 2 connected (the only
        // case that enables the status text), 3 connect failed, 4 the stop-connect text; any other
        // value only hides the icon.
        if (deviceEntity.getStatus() == 0) {
            holder.mLoading.setVisibility(View.GONE);
            holder.mTvStatus.setText(R.string.txt_unconnected);
            holder.mTvStatus.setEnabled(false);
        } else if (deviceEntity.getStatus() == 2) {
            holder.mLoading.setVisibility(View.GONE);
            holder.mTvStatus.setText(R.string.txt_connected);
            holder.mTvStatus.setEnabled(true);
        } else if (deviceEntity.getStatus() == 1) {
            holder.mLoading.setImageResource(R.mipmap.ic_loading);
            holder.mLoading.startAnimation(mRotateAnim);
            holder.mLoading.setVisibility(View.VISIBLE);
            holder.mTvStatus.setText(R.string.txt_connecting);
            holder.mTvStatus.setEnabled(false);
        } else if (deviceEntity.getStatus() == 3) {
            holder.mLoading.setVisibility(View.GONE);
            holder.mTvStatus.setText(R.string.txt_connectfailed);
            holder.mTvStatus.setEnabled(false);
        } else if (deviceEntity.getStatus() == 4) {
            holder.mLoading.setVisibility(View.GONE);
            holder.mTvStatus.setText(R.string.stop_connect);
            holder.mTvStatus.setEnabled(false);
        } else {
            holder.mLoading.setVisibility(View.GONE);
        }

        deviceEntity.isConnectHistory();
        //改变选择图标
        DeviceEntity selectedMapDeviceEntity = mSelectedItemMaps.get(deviceEntity.getMacAddress());
        if (selectedMapDeviceEntity != null) {
            holder.mLoading.setImageResource(R.mipmap.ic_shake_select);
            holder.mLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only rows marked as left or right shoe are rewritten, and the text written is the same
     * device name bindEvent already set.
     */
    private void showShoeType(TextView tv, DeviceEntity deviceEntity) {
        if (deviceEntity.getWhichShoe() == DeviceEntity.SHOE_LEFT) {
            tv.setText(deviceEntity.getDeviceName());
        } else if (DeviceEntity.SHOE_RIGHT == deviceEntity.getWhichShoe()) {
            tv.setText(deviceEntity.getDeviceName());
        }
    }

    /**
     * 清除所有选中状态
     */
    public void clearSelectedStatus() {
        this.mSelectedItemMaps.clear();
        notifyDataSetChanged();
    }

    /**
     * 通过Mac获取设备状态
     *
     * @param macAddress
     */
    public DeviceEntity getDeviceEntity(String macAddress) {
        // Linear search by MAC; on no match it returns a fresh DeviceEntity rather than null, so a
        // miss cannot be detected with a null check.
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity item = getItem(i);
            if (item.getMacAddress().equals(macAddress)) {
                return item;
            }
        }
        return new DeviceEntity();
    }

    /**
     * 获取已连接、已配置或有连接历史的鞋子列表
     */
    public ArrayList<DeviceEntity> getConnectedWhichShoeLists() {
        ArrayList<DeviceEntity> lists = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            DeviceEntity item = getItem(i);
            // A device qualifies by any one of: connected, a shoe side other than -1, or a
            // connection history.
            if (item.isConnected() || item.getWhichShoe() != -1 || item.isConnectHistory()) {
                lists.add(item);
            }
        }
        return lists;
    }

    /**
     * 根据Mac地址更新选鞋信息
     *
     * @param deviceEntity
     */
    public DeviceEntity updateWhichShoe(DeviceEntity deviceEntity) {
        // Copies only the shoe side onto the first row with the same MAC and returns that row, not
        // the argument; with no match it returns null and skips the refresh.
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity item = getItem(i);
            if (item.getMacAddress().equals(deviceEntity.getMacAddress())) {
                item.setWhichShoe(deviceEntity.getWhichShoe());
                notifyDataSetChanged();
                return item;
            }
        }
        return null;
    }

    /**
     * 设置Item状态
     *
     * @param deviceEntityUpdate 设置连接状态
     */
    public void setItem2ConnectState(DeviceEntity deviceEntityUpdate) {
        // Copies the status onto the matching row. A device reported connected or connecting then
        // leaves the selection, so it is no longer drawn with the select icon; the refresh runs
        // even when no row matched.
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity item = getItem(i);
            if (item.getMacAddress().equals(deviceEntityUpdate.getMacAddress())) {
                item.setStatus(deviceEntityUpdate.getStatus());
                break;
            }
        }

        //连接成功
        if (deviceEntityUpdate.isConnected()) {
            //移除选中了
            mSelectedItemMaps.remove(deviceEntityUpdate.getMacAddress());
        }
        //正在连接
        else if (deviceEntityUpdate.isConnecting()) {
            //移除选中了
            mSelectedItemMaps.remove(deviceEntityUpdate.getMacAddress());
        }
        notifyDataSetChanged();
    }

    /**
     * 将选中的设备设为连接中
     */
    public void setSelectedItem2Connecting() {
        // Gives every listed device whose MAC is selected status 1, the state bindEvent animates;
        // the selections themselves stay in the map.
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity item = getItem(i);
            if (mSelectedItemMaps.containsKey(item.getMacAddress())) {
                item.setStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    /*
     * 选择逻辑：
     *   单击未选中的设备将其加入选中列表
     *   再次单击已选中的设备取消选中
     */
    public void selectItem2Connecting(DeviceEntity deviceEntity) {
        //如果此设备正在连接中或正在断开，就不执行其他处理流程
        if (deviceEntity.isConnecting() || deviceEntity.isDisconnecting()) {
            return;
        }
        // A second tap on a selected MAC removes it; devices that are connecting or disconnecting
        // never reach this point.
        DeviceEntity selectedEntity = mSelectedItemMaps.get(deviceEntity.getMacAddress());

        if (selectedEntity != null) { //取消选中
            mSelectedItemMaps.remove(deviceEntity.getMacAddress());
        } else {
            // Selections never mix kinds. Picking a device with history drops selections that are
            // neither connected nor historical. Picking any other device drops connected ones, and
            // is refused when connected plus connecting devices already equal SELECT_MAX.
            if (deviceEntity.isConnectHistory()) {
                clearUnConnectedSelectItem();
            } else {
                //已经有两个连接时不再选择
                if (BleManager.getInstance().getConnectedAndConnectingCount() == ConnectDeviceActivity.SELECT_MAX) {
                    return;
                }
                clearConnectedSelectItem();
            }

            //等于2了，就移除第一个并添加当前
            //小于2，直接添加

            if (mSelectedItemMaps.size() + BleManager.getInstance().getConnectedAndConnectingCount() == ConnectDeviceActivity.SELECT_MAX) {
                //清除第一个
                Iterator<Map.Entry<String, DeviceEntity>> iterator = mSelectedItemMaps.entrySet().iterator();
                // The map keeps insertion order, so this evicts the oldest selection. Example with
                // SELECT_MAX of 2: one connected device and one selection give 1 + 1 = 2, so the
                // earlier selection is replaced; with nothing selected the sum is 1 and the device
                // is just added.
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
                mSelectedItemMaps.put(deviceEntity.getMacAddress(), deviceEntity);
            } else {
                mSelectedItemMaps.put(deviceEntity.getMacAddress(), deviceEntity);
            }
        }
        notifyDataSetChanged();
    }

    //取消选择已连接的设备
    private void clearConnectedSelectItem() {
        // Drops selected entries whose stored entity reports connected; runs before selecting a
        // device without history.
        Iterator<Map.Entry<String, DeviceEntity>> iterator = mSelectedItemMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceEntity> next = iterator.next();
            DeviceEntity valueDeviceEntity = next.getValue();
            if (valueDeviceEntity.isConnected()) {
                iterator.remove();
            }
        }
    }

    //取消选择不是已连接和历史连接的
    private void clearUnConnectedSelectItem() {
        // Keeps only selections that are connected or have a connection history; runs before
        // selecting a history device.
        Iterator<Map.Entry<String, DeviceEntity>> iterator = mSelectedItemMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceEntity> next = iterator.next();
            DeviceEntity valueDeviceEntity = next.getValue();
            if (!valueDeviceEntity.isConnected() && !valueDeviceEntity.isConnectHistory()) {
                iterator.remove();
            }
        }
    }

    /**
     * 存在于列表中的
     */
    public ArrayList<DeviceEntity> getExistSelectedDataInLists() {
        // Returns the entities stored in the map, not the list rows, whose MAC appears in the
        // current data, in selection order; a MAC listed twice in the data is added twice.
        ArrayList<DeviceEntity> lists = new ArrayList<>();
        Iterator<Map.Entry<String, DeviceEntity>> iterator = mSelectedItemMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceEntity> next = iterator.next();
            DeviceEntity selectDevice = next.getValue();
            for (int i = 0; i < getData().size(); i++) {
                DeviceEntity deviceEntity = getData().get(i);
                if (selectDevice.getMacAddress().equals(deviceEntity.getMacAddress())) {
                    lists.add(selectDevice);
                }
            }
        }
        return lists;
    }

    /**
     * Returns -1 for an empty selection, 1 as soon as any selected device has a history, otherwise
     * 0; e.g. selections {new, historical} give 1.
     */
    public int getSelectedType() { //-1 未选择，1 选中含连接历史记录，0 其他
        if (mSelectedItemMaps.size() == 0) {
            return -1;
        }

        Iterator<Map.Entry<String, DeviceEntity>> iterator = mSelectedItemMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceEntity> next = iterator.next();
            DeviceEntity value = next.getValue();
            if (value.isConnectHistory()) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter over mOriginalLists, and its result reaches setData, so
        // filtering also prunes selections.
        return new DevicesFilter(this, mOriginalLists);
    }

    private static class DevicesFilter extends Filter {
        /**
         * Held weakly so a pending filter run does not keep the adapter reachable.
         */
        final WeakReference<DiscoverBleDeviceAdapter> mParentAdapter;
        private List<DeviceEntity> mLists;

        public DevicesFilter(DiscoverBleDeviceAdapter adapter, List<DeviceEntity> lists) {
            mParentAdapter = new WeakReference<>(adapter);
            mLists = lists;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            final List<DeviceEntity> listsNoModify = mLists;

            // A null or empty constraint returns the source list object itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                results.values = listsNoModify;
                results.count = listsNoModify.size();
            } else {
                // The constraint holds ';'-separated prefixes matched case-insensitively against
                // each name's start; e.g. "JTS;LED shoe" keeps "led shoe 01" through the second
                // prefix, and the break adds each device at most once.
                String[] prefixStrs = (constraint.toString()).split(";");

                final List<DeviceEntity> filterLists = new ArrayList<>();

                for (DeviceEntity device : listsNoModify) {
                    for (String prefixStr : prefixStrs) {
                        if (device.getDeviceName().toLowerCase().startsWith(prefixStr.toLowerCase())) {
                            filterLists.add(device);
                            break;
                        }
                    }
                }
                results.values = filterLists;
                results.count = filterLists.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread; the result replaces the adapter's data through
            // setData.
            ArrayList<DeviceEntity> filterDataLists = (ArrayList<DeviceEntity>) results.values;
            mParentAdapter.get().setData(filterDataLists);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.item_descover_device;
    }


    /**
     * mLoading serves both as the connecting spinner and as the selection mark.
     */
    protected static class DeviceHolder extends BaseHolder {

        @BindView(R.id.tv_device_name)
        TextView mTvDeviceName;

        @BindView(R.id.tv_status)
        TextView mTvStatus;

        @BindView(R.id.img_loading)
        ImageView mLoading;

        public DeviceHolder(View itemView) {
            super(itemView);
        }
    }
}
