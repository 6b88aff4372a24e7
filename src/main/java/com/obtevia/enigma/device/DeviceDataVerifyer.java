/*
 * Reads device ROM in 32-byte blocks and compares each block with a DeviceData held in memory.
 * start() requests offset 0. Each reply to onDataArrived is checked for its prefix, length, echoed
 * address and checksum. It is then compared with values, dwell values or byte data, chosen by the
 * block's offset. A good block advances currentIndex by 32 and requests the next one. Most bad
 * replies re-request the same block up to MAX_RETRY times before an error callback. A data
 * mismatch ends with onInCompleted, and reaching the end gives onCompleted. setDeviceData must be
 * called before start.
 */
package com.obtevia.enigma.device;

import android.util.Log;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.DeviceData;

public abstract class DeviceDataVerifyer extends AbstractDeviceTransmit {

    /**
     * One read reply carries 32 bytes sent as 64 hex characters, which in the two-byte areas is 16
     * values; currentIndex advances by this amount per block.
     */
    final static int MAX_BYTE_IN_BUFFER = 32;
    final static int MAX_ELEMENT_IN_BUFFER = 16;

    final static String REQUEST_READ_ROM = "r";
    final static String RESULT_READ_ROM = "R";

    // Rffff?nnnn...nnnncccc
    // ffff : rom_address
    // nnnn...nnnn : 16 values of 4 hex chars each
    // cccc : checksum of all preceding chars
    final static int RESULT_READ_ROM_COUNT = 1 + 4 + 1 + MAX_BYTE_IN_BUFFER * 2 + 4;

    /**
     * Byte offsets splitting the read space: values from 0 (672 two-byte values), dwell values
     * from 1344 (96 values), byte data from 1536 (512 bytes), and from 2048 to 3392 a second value
     * area continuing at value index 672.
     */
    final static int valueDataAddress = 0;
    final static int dwellDataAddress = 1344;
    final static int parameterDataAddress = 1536;
    final static int endDataAddress = 2048;
    final static int end2ndDataAddress = 3392;

    /**
     * retry < MAX_RETRY is checked before incrementing, so one block can be re-requested three
     * times, four requests in all, before the error callback.
     */
    final static int MAX_RETRY = 3;
    private final String LOG_TAG = "DeviceDataVerifyer";
    private DeviceData deviceData;

    /**
     * Device address of the block last requested; the reply's four address characters must equal
     * it.
     */
    private String lastWriten;
    /**
     * Byte offset of the block being read, in the layout of the area constants; it starts at 0 and
     * moves in steps of 32.
     */
    private int currentIndex = 0;

    private int retry = 0;

    /**
     * When false, the byte-data area is not compared and onComplete does not consult
     * DeviceData.afterVerifyingFromDevice.
     */
    private boolean checkNote = true;

    private String s_retry;

    public DeviceDataVerifyer(SocketStringTransmit socket,
                              DeviceTransmitCallback onDeviceTransmitCallback, String connectionSocketNo) {
        super(socket, onDeviceTransmitCallback, connectionSocketNo);
    }

    protected void setDeviceData(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    protected abstract String getAddress(int index);

    protected String getByteDataAddress(int index) {
        return null;
    }

    protected void setCheckNote(boolean note) {
        this.checkNote = note;
    }

    protected DeviceData getDeviceData() {
        return deviceData;
    }

    /**
     * Returns false without sending anything when no DeviceData is set; otherwise resets the retry
     * state and returns whether the request for offset 0 could be written.
     */
    public boolean start() {

        if (deviceData == null) {
            return false;
        }

        s_retry = null;
        retry = 0;
        return requestToRom(0);
    }

    /**
     * Records the offset, asks DeviceData for its ROM address, reports progress and sends "r" +
     * socket number + ":" + address. Progress is offset*100/getTotalCount(), e.g. offset 64 with a
     * total of 256 gives 25.
     */
    private boolean requestToRom(int pIndex) {

        this.currentIndex = pIndex;

        lastWriten = deviceData.getEEpromAddress(currentIndex);

        callback.onStatus(this, this.currentIndex * 100 / getTotalCount());

        return write(new StringBuilder().append(REQUEST_READ_ROM)
                .append(connectionSocketNo).append(":")
                .append(this.lastWriten).toString());
    }

    /**
     * Handles one reply line. Checks run in a fixed order and each ends the call on failure: error
     * prefixes, status lines, the "R" prefix, the 74-character length, the echoed address, the
     * checksum, and only then the data.
     */
    public void onDataArrived(String argMessage) {

        if (argMessage.startsWith("E2")) {
            if (this.callback != null && (!isCanceled())) {
                this.callback.onErrored(this, new DeviceTransmitError(
                        DeviceTransmitError.TYPE_PASSWORD));
            }
            return;
        }

        if (argMessage.startsWith("E1")) {
            if (this.callback != null && (!isCanceled())) {
                this.callback.onErrored(this, new DeviceTransmitError(
                        DeviceTransmitError.TYPE_SOCKET_USED));
            }
            return;
        }

        // Lines starting with S are ignored and the pending request stays open.
        if (argMessage.startsWith("S")) {
            return;
        }

        // 未知のデータ、プロトコルずれ等
        if (!argMessage.startsWith(RESULT_READ_ROM)) {
            // retry is reset after each good block, so MAX_RETRY counts failures per block.
            if (this.retry < MAX_RETRY) {
                this.retry++;
                s_retry = null;
                requestToRom(currentIndex);
            } else {
                if (this.callback != null && (!isCanceled())) {
                    this.callback.onErrored(this, new DeviceTransmitError(
                            DeviceTransmitError.TYPE_PROTOCAL));
                }
            }
            return;
        }

        // データの長さが正しくない
        if (argMessage.length() != RESULT_READ_ROM_COUNT) {
            if (this.retry < MAX_RETRY) {
                this.retry++;
                s_retry = null;
                requestToRom(currentIndex);
            } else {
                if (this.callback != null && (!isCanceled())) {
                    this.callback.onErrored(this, new DeviceTransmitError(
                            DeviceTransmitError.TYPE_READ_LENGTH));
                }
            }
            return;
        }

        // 要求されたROM位置と返されたROM位置が異なる
        String addressHex = argMessage.substring(1, 5);
        if (!addressHex.equals(lastWriten)) {
            if (this.retry < MAX_RETRY) {
                this.retry++;
                s_retry = null;
                requestToRom(currentIndex);
            } else {
                if (this.callback != null && (!isCanceled())) {
                    this.callback.onErrored(this, new DeviceTransmitError(
                            DeviceTransmitError.TYPE_READ_ADDRESS));
                }
            }
            return;
        }

        // チェックサムを確認
        char[] charArray = argMessage.toCharArray();
        // The checksum is the sum of the first 70 character codes modulo 65536. The loop leaves
        // index at 70, where the four checksum characters start; e.g. codes summing to 70000 need
        // a checksum of 4464.
        int checkCount = 0;
        int index = 0;
        for (index = 0; index < RESULT_READ_ROM_COUNT - 4; index++) {
            checkCount += charArray[index];
        }
        int currentCCCC;
        // An unparsable checksum is reported as a protocol error at once, without a retry.
        try {
            currentCCCC = intValueFrom4HexString(argMessage, index);
        } catch (NumberFormatException nfe) {
            if (this.callback != null && (!isCanceled())) {
                this.callback.onErrored(this, new DeviceTransmitError(
                        DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        }
        if (currentCCCC != checkCount % 65536) {
            if (this.retry < MAX_RETRY) {
                this.retry++;
                s_retry = null;
                requestToRom(currentIndex);
            } else {
                if (this.callback != null && (!isCanceled())) {
                    this.callback.onErrored(this, new DeviceTransmitError(
                            DeviceTransmitError.TYPE_CHECKSUM));
                }
            }
            return;
        }

        // データを取得
        int valuePos = 6;	//首個data位置
        int i = 0;
        int index1;	//corresponding id of DeviceData
        // The area is chosen by the offset. Blocks past the data's count are still read but not
        // compared, so every block below 2048 is requested.
        if ((currentIndex >= valueDataAddress) && (currentIndex < dwellDataAddress)) {
            // Two bytes per value: offset 64 gives index 32, so values 32 to 47 are compared.
            index1 = (currentIndex - valueDataAddress) / 2;
            if (index1 < deviceData.getCount()) {
                for (i = index1; i < index1 + MAX_ELEMENT_IN_BUFFER; i++) {
                    try {
                        int value = intValueFrom4HexString(argMessage, valuePos);
                        if (!(deviceData.getValueWithIndex(i).equals(value))) {
                            // 不一成
                            if (this.callback != null && (!isCanceled())) {
                                // The first mismatch ends the whole verification as incomplete,
                                // and no further block is requested.
                                onComplete(false);
                            }
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        if (this.callback != null && (!isCanceled())) {
                            this.callback
                                    .onErrored(
                                            this,
                                            new DeviceTransmitError(
                                                    DeviceTransmitError.TYPE_PROTOCAL));
                        }
                        return;
                    }
                    valuePos += 4;
                }
            }
        } else if ((currentIndex >= dwellDataAddress) && (currentIndex < parameterDataAddress)) {
            index1 = (currentIndex - dwellDataAddress) / 2;
            if (index1 < deviceData.getDwellCount()) {
                for (i = index1; i < index1 + MAX_ELEMENT_IN_BUFFER; i++) {
                    try {
                        int value = intValueFrom4HexString(argMessage, valuePos);
                        if (!(deviceData.getDwellValueWithIndex(i).equals(value))) {
                            // 不一成
                            if (this.callback != null && (!isCanceled())) {
                                onComplete(false);
                            }
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        if (this.callback != null && (!isCanceled())) {
                            this.callback
                                    .onErrored(
                                            this,
                                            new DeviceTransmitError(
                                                    DeviceTransmitError.TYPE_PROTOCAL));
                        }
                        return;
                    }
                    valuePos += 4;
                }
            }
        } else if ((currentIndex >= parameterDataAddress) && (currentIndex < endDataAddress)) {
            // Byte data takes one byte per offset, so the index is the plain distance from 1536.
            index1 = currentIndex - parameterDataAddress;
            if ((index1 < deviceData.getByteDataCount()) && (checkNote)) {
                try {
                    // Compares the 64 payload characters with the stored bytes read as text,
                    // ignoring case.
                    String getNote = argMessage.substring(6, MAX_BYTE_IN_BUFFER * 2 + 6);
                    String devData = new String(deviceData.getByteValueWithOffset(index1, MAX_BYTE_IN_BUFFER));
                    if (!(getNote.equalsIgnoreCase(devData))) {
                        // 不一成
                        Log.e(LOG_TAG, "currentIndex = " + currentIndex + " deviceData = " + devData + " receiveData = " + getNote);
                        if (this.callback != null && (!isCanceled())) {
                            onComplete(false);
                        }
                        return;
                    }
                } catch (NullPointerException e) {

                }
            }
        } else if ((currentIndex >= endDataAddress) && (currentIndex < end2ndDataAddress)) {
            // The second area continues the value list: offset 2080 gives (2080 - 2048 + 1344) / 2
            // = 688.
            index1 = (currentIndex - endDataAddress + dwellDataAddress) / 2;
            if (index1 < deviceData.getCount()) {
                for (i = index1; i < index1 + MAX_ELEMENT_IN_BUFFER; i++) {
                    try {
                        int value = intValueFrom4HexString(argMessage, valuePos);
                        if (!(deviceData.getValueWithIndex(i).equals(value))) {
                            // 不一成
                            if (this.callback != null && (!isCanceled())) {
                                onComplete(false);
                            }
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        if (this.callback != null && (!isCanceled())) {
                            this.callback
                                    .onErrored(
                                            this,
                                            new DeviceTransmitError(
                                                    DeviceTransmitError.TYPE_PROTOCAL));
                        }
                        return;
                    }
                    valuePos += 4;
                }
            }
        } else {
            // An offset outside every area counts as a successful end.
            this.onComplete(true);
            return;
        }
        // Moves to the next block. Every block below 2048 is read; the second area is read only
        // when there are more than 672 values, and stops before 3392.
        currentIndex += MAX_ELEMENT_IN_BUFFER * 2;
        // A good block; the next one gets its own retries.
        retry = 0;
        if (currentIndex < endDataAddress) {
            requestToRom(currentIndex);
        } else {
            if (deviceData.getCount() > dwellDataAddress / 2) {
                if (currentIndex < end2ndDataAddress) {
                    requestToRom(currentIndex);
                } else {
                    this.onComplete(true);
                }
            } else {
                this.onComplete(true);
            }

        }
    }

    /**
     * When checkNote is set, combines the block result with DeviceData.afterVerifyingFromDevice();
     * because of &&, that method runs only if all blocks matched. Success reports 100 percent and
     * then onCompleted, otherwise onInCompleted.
     */
    private void onComplete(boolean afterVerified) {
        if (this.checkNote) {
            afterVerified = afterVerified && deviceData.afterVerifyingFromDevice();
        }
        if (afterVerified) {
            this.callback.onStatus(this, 100);
            if ((this.callback != null) && (!isCanceled())) {
                this.callback.onCompleted(this);
            }
            return;
        }
        if ((this.callback != null) && (!isCanceled())) {
            this.callback.onInCompleted(this);
        }
    }

    /**
     * Bytes the data occupies: two per value and per dwell value, one per data byte; e.g. 100
     * values, 20 dwell values and 64 bytes give 304.
     */
    private int getTotalCount() {
        return deviceData.getCount() * 2 + deviceData.getDwellCount() * 2 + deviceData.getByteDataCount();
    }

}
