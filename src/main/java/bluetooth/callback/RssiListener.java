package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Rssi 변경 관련
 */
public interface RssiListener {

    /**
     * Rssi 가 업데이트 되었을때 호출됩니다
     * @param device 디바이스 정보
     * @param rssi   업데이트된 Rssi값
     */
    void onRssiRead(@NonNull final BluetoothDevice device, @IntRange(from = -128, to = 20) final int rssi);
}
