/*
 * Holds one scanned or remembered Bluetooth device: its MAC address, name, serial number, signal
 * strength, connection status, shoe side and whether it was connected before. It can be built from
 * a BluetoothDevice, from plain strings or from a JSON object, written back to JSON, and passed
 * between components as a Parcelable. Equality and hashing go by MAC address alone, so two entries
 * with the same address count as one in sets and maps.
 */
package com.quavidex.uzao.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEntity implements Parcelable {

	public static final int SHOE_LEFT = 0;
	public static final int SHOE_RIGHT = 1;

	String macAddress;
	String deviceName;
	String serialNumber = "";
	int rssi;
	/**
	 * State code read by the is* checks: 1 connecting, 2 connected, 3 disconnecting; the default 0
	 * matches none of them.
	 */
	int status = 0;
	int whichShoe = -1;// 区分左右鞋
	/**
	 * 1 marks a recently connected device; any other value makes isConnectHistory return false.
	 */
	int connectHistory = 0;
	
	public DeviceEntity(BluetoothDevice device, int pRssi, byte[] record) {
		this.macAddress = device.getAddress();
		this.deviceName = device.getName();
		this.rssi = pRssi;
	}
	
	public DeviceEntity(BluetoothDevice device, int pRssi, String serialNumber) {
		this.macAddress = device.getAddress();
		this.deviceName = device.getName();
		this.rssi = pRssi;
		this.serialNumber = serialNumber;
	}
	
	public DeviceEntity(String deviceName, String macAddress,String pSerialNumber, int pWhichShoe){
		this.deviceName = deviceName;
		this.macAddress = macAddress;
		this.serialNumber = pSerialNumber;
		this.whichShoe = pWhichShoe;
	}
	
	public DeviceEntity(String deviceName, String macAddress){
		this.deviceName = deviceName;
		this.macAddress = macAddress;
	}
	
	public DeviceEntity() {
		
	}

	/**
	 * rssi and status are not written here, so an entity rebuilt by parseData has both at 0.
	 */
	public JSONObject getObjJSONData() {
		JSONObject destObj = new JSONObject();
		try {
			destObj.put("name", deviceName);
			destObj.put("mac", macAddress);
			destObj.put("serialNumber", serialNumber);
			destObj.put("whichShoe", whichShoe);
			destObj.put("connectHistory", connectHistory);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return destObj;
	}

	/**
	 * optString and optInt give an empty string or 0 for missing keys, so an absent whichShoe
	 * becomes 0, the same value as SHOE_LEFT.
	 */
	public static DeviceEntity parseData(JSONObject data) {
		DeviceEntity entity = new DeviceEntity();
		entity.setDeviceName(data.optString("name"));
		entity.setMacAddress(data.optString("mac"));
		entity.setSerialNumber(data.optString("serialNumber"));
		entity.setWhichShoe(data.optInt("whichShoe"));
		entity.setConnectHistory(data.optInt("connectHistory"));
		return entity;
	}

	public boolean isConnected() {
		return status == 2;
	}

	public boolean isConnecting() {
		return status == 1;
	}

	public boolean isDisconnecting() {
		return status == 3;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getWhichShoe() {
		return whichShoe;
	}

	public void setWhichShoe(int whichShoe) {
		this.whichShoe = whichShoe;
	}

	public int getConnectHistory() {
		return connectHistory;
	}
	
	public void setConnectHistory(int pConnectHistory) {
		this.connectHistory = pConnectHistory;
	}
	
	public boolean isConnectHistory() {
		return connectHistory == 1;
	}
	
	// 设置最近连接过的设备
	public void setConnectHistoryEntity() {
		connectHistory = 1;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly, because a Parcel is read back by
	 * position, not by name.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(macAddress);
		dest.writeString(deviceName);
		dest.writeString(serialNumber);
		dest.writeInt(rssi);
		dest.writeInt(status);
		dest.writeInt(whichShoe);
		dest.writeInt(connectHistory);
	}

	/**
	 * Android uses this to rebuild entities from a Parcel through the protected constructor below.
	 */
	public static final Parcelable.Creator<DeviceEntity> CREATOR = new Parcelable.Creator<DeviceEntity>() {

		@Override
		public DeviceEntity createFromParcel(Parcel source) {
			return new DeviceEntity(source);
		}

		@Override
		public DeviceEntity[] newArray(int size) {
			return new DeviceEntity[size];
		}
	};

	protected DeviceEntity(Parcel src) {
		this.macAddress = src.readString();
		this.deviceName = src.readString();
		this.serialNumber = src.readString();
		this.rssi = src.readInt();
		this.status = src.readInt();
		this.whichShoe = src.readInt();
		this.connectHistory = src.readInt();
	}

	/**
	 * Only macAddress is compared; it must be non-null, because both equals and hashCode call
	 * methods on it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DeviceEntity other = (DeviceEntity) obj;
		return macAddress.equals(other.macAddress);
	}

	@Override
	public int hashCode() {
		return macAddress.hashCode();
	}
}
