package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * 동작 요청 완료시
 */
public interface RequestCompletedListener  {
    /**
     * 요청 (ex. write, read 등) 이 완료되었을때 호출됩니다
     * @param device  디바이스 정보
     */
    void onRequestCompleted(@NonNull BluetoothDevice device);
}
