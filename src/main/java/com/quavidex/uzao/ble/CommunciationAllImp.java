package com.quavidex.uzao.ble;

import android.util.Log;

public class CommunciationAllImp {
    private static final String TAG = "CommunciationAllImp";

    BleApi mBleApi;
    CommunciationImpLight mCommunciationImpLight;

    public CommunciationAllImp(BleApi mBleApi) {
        this.mBleApi = mBleApi;
        mCommunciationImpLight = new CommunciationImpLight(mBleApi);
    }

    public synchronized Object getCommunicationChannel(String address, Protocol protocol) {
        if (address == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        if (protocol instanceof ProtocolBtLight) {
            return mCommunciationImpLight.getCommunicationChannel(address);
        }

        return null;
    }


    public void commucateInit(String addr) {
    }

    public void commucateInitAall() {
    }

    public boolean getCommunication(String addr) {
        return mCommunciationImpLight.getCommunication(addr);
    }

    public boolean isCommunicte(String bluetoothAddr) {
        if (mBleApi.getBleAdapterState() == 0
                && 8 == mBleApi.getConnectState(bluetoothAddr)) {
            return mCommunciationImpLight.isCommunicte(bluetoothAddr);
        } else {
            return false;
        }
    }

}
