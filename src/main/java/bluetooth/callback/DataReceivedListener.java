package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import packet.PacketData;

/**
 * 데이터 수신시
 */
public interface DataReceivedListener {
    /**
     * 데이터를 받았을때 호출됩니다
     * @param device 디바이스 정보
     * @param data   받은 데이터
     */
    void onDataReceived(@NonNull BluetoothDevice device, @NonNull PacketData data);
}
