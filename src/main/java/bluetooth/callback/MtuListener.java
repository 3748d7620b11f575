package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Mtu 변경 관련
 */
public interface MtuListener {

    /**
     * Mtu 가 변경되었을때 호출됩니다
     * @param device 디바이스 정보
     * @param mtu    변경된 Mtu값
     */
    void onMtuChanged(@NonNull BluetoothDevice device, @IntRange(from = 23, to = 517) int mtu);
}
