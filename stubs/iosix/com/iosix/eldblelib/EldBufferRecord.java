/*
 * Stand-in for the IOSiX ELD BLE library (com.iosix.eldblelib): the adapter's report of its record
 * cache: first and last stored sequence number (both -1 when empty) and how many more records fit.
 * Broadcast string: "Buffer:<startSeqNo>,<endSeqNo>,<storageRemaining>".
 */
package com.iosix.eldblelib;

public class EldBufferRecord extends EldBroadcast {

    private final int startSeqNo;
    private final int endSeqNo;
    private final int storageRemaining;

    public EldBufferRecord(int startSeqNo, int endSeqNo, int storageRemaining) {
        this.startSeqNo = startSeqNo;
        this.endSeqNo = endSeqNo;
        this.storageRemaining = storageRemaining;
    }

    public int getStartSeqNo() { return startSeqNo; }
    public int getEndSeqNo() { return endSeqNo; }
    public int getStorageRemaining() { return storageRemaining; }

    @Override
    public String getBroadcastString() {
        return "Buffer:" + startSeqNo + ',' + endSeqNo + ',' + storageRemaining;
    }
}
