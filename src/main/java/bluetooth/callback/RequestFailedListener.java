package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * 동작 요청 실패시
 */
public interface RequestFailedListener {
    /**
     * 요청 (ex. write, read) 실패시 호출됩니다
     * @param device  디바이스 정보
     * @param reason 요청 실패 원인
     */
    void onRequestFailed(@NonNull BluetoothDevice device, int reason);
}
