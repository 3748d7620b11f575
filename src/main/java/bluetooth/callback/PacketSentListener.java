package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 패킷 쓰기에 대한 오프셋 정보
 */
public interface PacketSentListener {
    /**
     * 한개의 패킷이 보내졌을때 호출됩니다
     * @param device 디바이스
     * @param packet 보낸 패킷
     * @param offset 보낸 패킷의 index
     */
    void onPacketSent(@NonNull BluetoothDevice device, @Nullable byte[] packet,@IntRange(from = 0) int offset);
}
