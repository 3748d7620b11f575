package bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import packet.PacketData;

/**
 * 데이터 송신시
 */
public interface DataSentListener {
    
    /**
     * 데이터를 보냈을 때 호출됩니다
     * @param device 디바이스 정보
     * @param data   보낸 데이터
     */
    void onDataSent(@NonNull BluetoothDevice device, @NonNull PacketData data);
}
