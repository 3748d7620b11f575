package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * 디바이스 준비 완료
 */
public interface DeviceReadyListener {

    /**
     * 디바이스가 준비되었을 때 호출됩니다
     * @param device 디바이스 정보
     */
    void onDeviceReady(@NonNull BluetoothDevice device);
}
