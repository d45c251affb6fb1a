/*
 * Routes channel requests for a device to the lamp layer built in the constructor:
 * getCommunicationChannel returns the lamp channel only when the protocol is a ProtocolBtLight and
 * null for any other protocol. getCommunication and isCommunicating pass through to that same
 * CommunicationImpLight.
 */
package com.quavidex.uzao.ble;

import android.util.Log;

public class CommunicationAllImp {
    private static final String TAG = "CommunicationAllImp";

    BleApi mBleApi;
    CommunicationImpLight mCommunicationImpLight;

    public CommunicationAllImp(BleApi mBleApi) {
        this.mBleApi = mBleApi;
        mCommunicationImpLight = new CommunicationImpLight(mBleApi);
    }

    public synchronized Object getCommunicationChannel(String address, Protocol protocol) {
        if (address == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        if (protocol instanceof ProtocolBtLight) {
            return mCommunicationImpLight.getCommunicationChannel(address);
        }

        return null;
    }


    public void removeCommunication(String addr) {
    }

    public void removeAllCommunication() {
    }

    public boolean getCommunication(String addr) {
        return mCommunicationImpLight.getCommunication(addr);
    }

    /**
     * Returns false without asking the lamp layer unless the adapter state is 0 and the connect
     * state is 8; CommunicationImpLight repeats both checks and adds the channel lookup.
     */
    public boolean isCommunicating(String bluetoothAddr) {
        if (mBleApi.getBleAdapterState() == 0
                && 8 == mBleApi.getConnectState(bluetoothAddr)) {
            return mCommunicationImpLight.isCommunicating(bluetoothAddr);
        } else {
            return false;
        }
    }

}
