package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Phy 변경 관련
 */
public interface PhyListener {
    /**
     * Phy 가 변경되었을때 호출됩니다
     * @param device 디바이스 정보
     * @param txPhy  보낼때 필요한 phy
     * @param rxPhy  받을때 필요한 phy
     */
    void onPhyChanged(@NonNull BluetoothDevice device, int txPhy, int rxPhy);
}
