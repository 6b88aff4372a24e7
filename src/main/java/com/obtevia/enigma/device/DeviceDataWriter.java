/*
 * Sends a DeviceData to the device in three steps: an "i" command prepares the buffer for an
 * address, "b" commands carry 16 bytes each with a checksum the device echoes, and a "w" command
 * commits the buffer to ROM. onDataArrived drives the exchange; inRewiting and writenToBom tell
 * which reply is expected. currentIndex, a byte offset, walks values, dwell values and byte data
 * below 2048, then a second value area from 2048 to 3392 with its own initialisation and commit.
 * While retries remain, any bad reply restarts the whole transfer from offset 0. start() needs
 * setDeviceData first.
 */
package com.obtevia.enigma.device;

import android.util.Log;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.DeviceData;

import java.io.UnsupportedEncodingException;

public abstract class DeviceDataWriter extends AbstractDeviceTransmit {
    // 1. Write buffer
    // bxx:ffff:nn:mmmmmmmmmmmmmmmm
    // nn : length of data in hex
    // mmmmmmmmmmmmmmmm : data, 4 hex chars per value
    // Result write buffer
    // Bffff?cccc (cccc : checksum)
    // 2. Write rom
    // wxx:ffff
    // Result write rom
    // Wffff
    // xx : connection socket number
    // ffff : rom_address

    static final int MAX_RETRY = 3;
    /**
     * One "b" command carries 16 bytes, which in the two-byte areas is eight values; currentIndex
     * advances by 16 per accepted buffer.
     */
    static final int MAX_BYTE_IN_BUFFER = 16;
    static final int MAX_ELEMENT_IN_BUFFER = 8;

    /**
     * Byte layout: values from 0, dwell values from 1344, byte data from 1536, and from 2048 to
     * 3392 a second value area continuing at value index 672.
     */
    static final int valueDataAddress = 0;
    static final int dwellDataAddress = 1344;
    static final int parameterDataAddress = 1536;
    static final int endDataAddress = 2048;
    static final int end2ndDataAddress = 3392;

    static final String REQUEST_INITIAL_BUFFER = "i";
    static final String RESULT_INITIAL_BUFFER = "I";
    static final int RESULT_INITIAL_BUFFER_COUNT = 1 + 4;

    static final String REQUEST_WRITE_BUFFER = "b";
    static final String RESULT_WRITE_BUFFER = "B";
    static final int RESULT_WRITE_BUFFER_COUNT = 1 + 4 + 1 + 4;

    static final String REQUEST_WRITE_ROM = "w";
    static final String RESULT_WRITE_ROM = "W";
    static final int RESULT_WRITE_ROM_COUNT = 1 + 4;

    private static final String LOG_TAG = "DeviceDataWriter";
    private DeviceData deviceData;
    /**
     * Checksum computed for the last b command; the B reply must carry the same value.
     */
    private int lastCheckSum;
    /**
     * True once a w command has been sent, so the next reply is checked as a W result instead of a
     * B result.
     */
    private boolean writenToBom;
    private boolean writenToBomByteData;
    /**
     * Address string of the last command; characters 1 to 4 of each reply must equal it.
     */
    protected String lastWriten;
    /**
     * Byte offset of the next block to send; offsets in the second area are sent relative to 2048.
     */
    protected int currentIndex = 0;
    protected int currentByteOffset = 0;
    private boolean inRewiting = false;
    /**
     * Reset only in start(), so MAX_RETRY bounds failed replies across the whole transfer, not per
     * block.
     */
    private int retry = 0;
    private int lastAddress;

    public DeviceDataWriter(SocketStringTransmit socket,
                            DeviceTransmitCallback onDeviceTransmitCallback, String connectionSocketNo) {
        super(socket, onDeviceTransmitCallback, connectionSocketNo);
    }

    protected void setDeviceData(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    protected DeviceData getDeviceData() {
        return deviceData;
    }

    public DeviceData getDaticeData() {
        return deviceData;
    }

    protected abstract String getAddress();

    protected Integer getByteDataAddress() {
        return null;
    }

    protected boolean mustInitialize() {
        return false;
    }

    /**
     * Returns false when no DeviceData is set; otherwise resets the retry count and begins by
     * initialising the buffer for offset 0.
     */
    public boolean start() {

        if (deviceData == null) {
            return false;
        }

        retry = 0;

        return initialBuffer(0);
    }

    // valueからdeviceにwriteするfunction
    private boolean writeToBuffer(int pIndex, int pCount) {

        // Builds "b" + socket + ":" + address + ":" + byte count as two hex digits + ":" + each
        // value as four hex characters; eight values give the count "10". Indexes past getCount()
        // are padded with FFFF, and null values are sent as 0. Clearing both flags makes the next
        // reply be checked as a B result.
        this.inRewiting = false;
        this.writenToBom = false;
        int realIndex;
        String checkSumData;
        StringBuffer sbBuffer = new StringBuffer();

        // The second area is addressed from its own start: offset 2064 is sent as 16.
        if (this.currentIndex >= endDataAddress) {
            realIndex = this.currentIndex - endDataAddress;
        } else {
            realIndex = this.currentIndex;
        }
        lastWriten = to4HexString(realIndex);

        checkSumData = "b" + connectionSocketNo + ":" + lastWriten + ":";
        checkSumData += String.format("%1$02x", pCount * 2);
        checkSumData += ":";
        sbBuffer.append(checkSumData);

        for (int i = pIndex; i < pIndex + pCount; i++) {
            if (i >= deviceData.getCount()) {
                sbBuffer.append(to4HexString(0xFFFF));
            } else if (deviceData.getValueWithIndex(i) != null) {
                sbBuffer.append(to4HexString(deviceData.getValueWithIndex(i)));
            } else {
                sbBuffer.append(to4HexString(0));
            }
        }

        // The checksum is the sum of every character code of the command, prefix included, modulo
        // 65536. It is kept in lastCheckSum to compare with the reply.
        char[] charArray = sbBuffer.toString().toCharArray();
        int allInteger = 0;
        for (char ch : charArray) {
            allInteger += ch;
        }
        lastCheckSum = allInteger % 65536;

        // Progress is offset*100/getTotalCount(); with 100 values and nothing else, offset 96
        // gives 48.
        callback.onStatus(this, this.currentIndex * 100 / getTotalCount());

        return write(sbBuffer.toString());
    }

    // DwellDataからdeviceにwriteするfunction
    private boolean writeDwellToBuffer(int pIndex, int pCount) {

        // Same command layout and checksum as writeToBuffer, but the values come from the dwell
        // list and are padded with FFFF past getDwellCount().
        this.inRewiting = false;
        this.writenToBom = false;
        int realIndex;
        String checkSumData;
        StringBuffer sbBuffer = new StringBuffer();

        if (this.currentIndex >= endDataAddress) {
            realIndex = this.currentIndex - endDataAddress;
        } else {
            realIndex = this.currentIndex;
        }
        lastWriten = to4HexString(realIndex);

        checkSumData = "b" + connectionSocketNo + ":" + lastWriten + ":";
        checkSumData += String.format("%1$02x", pCount * 2);
        checkSumData += ":";
        sbBuffer.append(checkSumData);

        for (int i = pIndex; i < pIndex + pCount; i++) {
            if (i >= deviceData.getDwellCount()) {
                sbBuffer.append(to4HexString(0xFFFF));
            } else if (deviceData.getDwellValueWithIndex(i) != null) {
                sbBuffer.append(to4HexString(deviceData.getDwellValueWithIndex(i)));
            } else {
                sbBuffer.append(to4HexString(0));
            }
        }

        char[] charArray = sbBuffer.toString().toCharArray();
        int allInteger = 0;
        for (char ch : charArray) {
            allInteger += ch;
        }
        lastCheckSum = allInteger % 65536;

        callback.onStatus(this, this.currentIndex * 100 / getTotalCount());
        Log.v(LOG_TAG, "writeData s=" + sbBuffer.toString());

        return write(sbBuffer.toString());
    }

    //ByteDataからdeviceにwriteするfunction
    protected boolean writeByteToBuffer(int pIndex, int pCount) {
        // In this byte-data variant the length field is pCount itself, so 16 bytes give "10". The
        // payload is the first pCount*2 characters of the bytes decoded as ISO-8859-1, 32 for 16
        // bytes, and shorter decoded text makes substring throw.
        this.inRewiting = false;
        this.writenToBom = false;
        int realIndex;
        String checkSumData;
        StringBuffer sbBuffer = new StringBuffer();

        if (this.currentIndex >= endDataAddress) {
            realIndex = this.currentIndex - endDataAddress;
        } else {
            realIndex = this.currentIndex;
        }
        lastWriten = to4HexString(realIndex);

        checkSumData = "b" + connectionSocketNo + ":" + lastWriten + ":";
        checkSumData += String.format("%1$02x", pCount);
        checkSumData += ":";
        sbBuffer.append(checkSumData);
        try {
            sbBuffer.append(new String(deviceData.getByteValueWithOffset(pIndex, pCount), "ISO8859_1").substring(0, pCount * 2));

            char[] charArray = sbBuffer.toString().toCharArray();
            int allInteger = 0;
            for (int i = 0; i < sbBuffer.length(); i++) {
                allInteger += charArray[i];
            }
            lastCheckSum = allInteger % 65536;

            callback.onStatus(this, this.currentIndex * 100 / getTotalCount());

            return write(sbBuffer.toString());
        } catch (UnsupportedEncodingException e) {
            // If the encoding cannot be found, nothing is sent and false is returned.
            return false;
        }
    }

    // bufferからdeviceをwriteするfunction
    private boolean writeToRom(int pIndex) {
        // Marks the next reply as a W result. A pIndex up to 2048 commits with the address of
        // offset 0, a larger one such as 3392 with the address of offset 2048.
        writenToBom = true;

        lastWriten = deviceData.getEEpromAddress(pIndex <= endDataAddress ? 0 : endDataAddress);

        String command = REQUEST_WRITE_ROM + connectionSocketNo + ":"
                + lastWriten;
        Log.v(LOG_TAG, "write val - " + command);
        return write(command);
    }

    private boolean initialBuffer(int realIndex) {

        // Sets the offset and inRewiting, then sends "i" + socket + ":" + address, using the
        // address of offset 0 for the first part and of 2048 for the second area.
        this.currentIndex = realIndex;
        inRewiting = true;

        lastWriten = deviceData.getEEpromAddress(realIndex < endDataAddress ? 0 : endDataAddress);

        StringBuilder builder = new StringBuilder();
        builder.append(REQUEST_INITIAL_BUFFER).append(connectionSocketNo)
                .append(":").append(lastWriten);
        return write(builder.toString());

    }

    /*
     * (non-Javadoc)
     *
     * @see com.obtevia.enigma.device.AbstractDeviceTransmit#onDataArrived(java.lang.String)
     */
    @Override
    public void onDataArrived(String code) {
        // Handles one reply. Here E2 is reported as a protocol error and E1 as socket in use, and
        // S lines are ignored.
        if (code.startsWith("E2")) {
            if (this.callback != null && !isCanceled()) {
                this.callback.onErrored(this, new DeviceTransmitError(
                        DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        }

        if (code.startsWith("E1")) {
            if (this.callback != null && !isCanceled()) {
                this.callback.onErrored(this, new DeviceTransmitError(
                        DeviceTransmitError.TYPE_SOCKET_USED));
            }
            return;
        }

        if (code.startsWith("S")) {
            return;
        }
        // rewite buffer
        if (inRewiting) {
            // 未知のデータ、プロトコルずれ等
            if (!code.startsWith(RESULT_INITIAL_BUFFER)) {
                // Every failed check in this method calls initialBuffer(0), which sets
                // currentIndex back to 0, so a retry resends everything from the start instead of
                // only the failing block.
                if (this.retry < MAX_RETRY) {
                    this.retry++;
                    initialBuffer(0);
                } else {
                    if (this.callback != null && !isCanceled()) {
                        this.callback.onErrored(this, new DeviceTransmitError(
                                DeviceTransmitError.TYPE_PROTOCAL));
                    }
                }
                return;
            }

            if (code.length() != RESULT_INITIAL_BUFFER_COUNT) {
                if (this.retry < MAX_RETRY) {
                    this.retry++;
                    initialBuffer(0);
                } else {
                    if (this.callback != null && !isCanceled()) {
                        this.callback.onErrored(this, new DeviceTransmitError(
                                DeviceTransmitError.TYPE_READ_LENGTH));
                    }
                }
                return;
            }

            // 要求されたROM位置と返されたROM位置が異なる
            String addressHex = code.substring(1, 5);
            // When this check passes, control reaches the dispatch below with inRewiting still
            // true, which lets the second-area branch start at exactly 2048.
            if (!addressHex.equals(lastWriten)) {
                if (this.retry < MAX_RETRY) {
                    this.retry++;
                    initialBuffer(0);
                } else {
                    if (this.callback != null && !isCanceled()) {
                        this.callback.onErrored(this, new DeviceTransmitError(
                                DeviceTransmitError.TYPE_PROTOCAL));
                    }
                }
                return;
            }
        } else {
            // 1. At buffer
            if (!writenToBom) {
                if (!code.startsWith(RESULT_WRITE_BUFFER)) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        // 最大retry到達。
                        if (this.callback != null && !isCanceled()) {
                            this.callback.onErrored(this,
                                    new DeviceTransmitError(
                                            DeviceTransmitError.TYPE_PROTOCAL));
                        }
                    }
                    return;
                }

                if (code.length() != RESULT_WRITE_BUFFER_COUNT) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        if (this.callback != null && !isCanceled()) {
                            this.callback
                                    .onErrored(
                                            this,
                                            new DeviceTransmitError(
                                                    DeviceTransmitError.TYPE_READ_LENGTH));
                        }
                    }
                    return;
                }

                String addressHex = code.substring(1, 5);
                if (!addressHex.equals(lastWriten)) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        if (this.callback != null && !isCanceled()) {
                            this.callback.onErrored(this,
                                    new DeviceTransmitError(
                                            DeviceTransmitError.TYPE_READ_ADDRESS));
                        }
                    }
                    return;
                }

                // A checksum field that is not hex counts as a failed reply and is retried like a
                // mismatch.
                int rCheckSum = -1;
                try {
                    rCheckSum = Integer.valueOf(code.substring(6, 10), 16);
                } catch (NumberFormatException nfe) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        // 最大retry到達。
                        if (this.callback != null && !isCanceled()) {
                            this.callback.onErrored(this,
                                    new DeviceTransmitError(
                                            DeviceTransmitError.TYPE_PROTOCAL));
                        }
                    }
                    return;
                }

                // チェックサムを確認
                if (rCheckSum != lastCheckSum) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        if (this.callback != null && !isCanceled()) {
                            this.callback.onErrored(this,
                                    new DeviceTransmitError(
                                            DeviceTransmitError.TYPE_CHECKSUM));
                        }
                    }
                    return;
                }

                // The buffer was accepted, so move on to the next 16 bytes; a single w command
                // follows all b commands of a part.
                currentIndex += MAX_BYTE_IN_BUFFER;
            } else {
                // 2. Waiting for write rom
                if (!code.startsWith(RESULT_WRITE_ROM)) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        // 最大retry到達。
                        if (this.callback != null && !isCanceled()) {
                            this.callback.onErrored(this,
                                    new DeviceTransmitError(
                                            DeviceTransmitError.TYPE_PROTOCAL));
                        }
                    }
                    return;
                }

                if (code.length() != RESULT_WRITE_ROM_COUNT) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        if (this.callback != null && !isCanceled()) {
                            this.callback
                                    .onErrored(
                                            this,
                                            new DeviceTransmitError(
                                                    DeviceTransmitError.TYPE_READ_LENGTH));
                        }
                    }
                    return;
                }

                String addressHex = code.substring(1, 5);
                if (!addressHex.equals(lastWriten)) {
                    if (this.retry < MAX_RETRY) {
                        this.retry++;
                        initialBuffer(0);
                    } else {
                        if (this.callback != null && !isCanceled()) {
                            this.callback.onErrored(this,
                                    new DeviceTransmitError(
                                            DeviceTransmitError.TYPE_PROTOCAL));
                        }
                    }
                    return;
                }
            }
        }

        // rewite buffer終了、開始
        if (currentIndex == endDataAddress && !inRewiting) {
            if (writenToBom) {

                if (deviceData.getCount() * 2 > dwellDataAddress) {
                    // continue with the second value area
                    initialBuffer(endDataAddress);
                } else {
                    this.completed();
                }
            } else {
                writeToRom(valueDataAddress);
            }
            return;

        } else if (currentIndex >= end2ndDataAddress) {
            // Past the second area: commit it, then finish after its W reply.
            if (writenToBom) {
                this.completed();
            } else {
                writeToRom(end2ndDataAddress);
            }
            return;
        }

        // 値がある場合のみ次の文字列を生成する
        if ((currentIndex >= valueDataAddress) && (currentIndex < dwellDataAddress)) {
            // currentIndex / 2 is the value index, so offset 80 means value 40.
            if (currentIndex / 2 < deviceData.getCount()) {
                writeToBuffer(currentIndex / 2, MAX_ELEMENT_IN_BUFFER);
                return;
            } else {
                // No values are left, so jump to the dwell area's start. The separate ifs below
                // then test it in the same call; e.g. with 40 values and no dwell values, offset
                // 80 becomes 1344 and then 1536.
                currentIndex = dwellDataAddress;
            }
        }

        if ((currentIndex >= dwellDataAddress) && (currentIndex < parameterDataAddress)) {
            if ((currentIndex - dwellDataAddress) / 2 < deviceData.getDwellCount()) {
                writeDwellToBuffer((currentIndex - dwellDataAddress) / 2, MAX_ELEMENT_IN_BUFFER);
                return;
            } else {
                currentIndex = parameterDataAddress;
            }
        }

        if ((currentIndex >= parameterDataAddress) && (currentIndex < endDataAddress)) {
            // Byte data takes one byte per offset.
            if ((currentIndex - parameterDataAddress) < deviceData.getByteDataCount()) {
                writeByteToBuffer(currentIndex - parameterDataAddress, MAX_BYTE_IN_BUFFER);
                return;
            } else {
                currentIndex = endDataAddress;
            }
        }

        if ((currentIndex >= endDataAddress) && (currentIndex < end2ndDataAddress)) {
            // At 2048 the second area starts only once its buffer is initialised; before that, the
            // first area is committed.
            if ((inRewiting || currentIndex > endDataAddress)
                    && (currentIndex - endDataAddress + dwellDataAddress) / 2 < deviceData.getCount()) {
                // Second-area value index: offset 2048 gives 672, offset 2064 gives 680.
                writeToBuffer((currentIndex - endDataAddress + dwellDataAddress) / 2, MAX_ELEMENT_IN_BUFFER);
            } else if (currentIndex > endDataAddress) {
                // Values ran out inside the second area: mark it finished at 3392 and commit with
                // the second area's address.
                currentIndex = end2ndDataAddress;
                writeToRom(valueDataAddress + end2ndDataAddress);
            } else {
                // Reached at exactly 2048 before any initialisation: commit the first part; its W
                // reply then reaches the 2048 check above.
                writeToRom(valueDataAddress);
            }
        }
    }

    /**
     * Reports success to the callback without a final onStatus call.
     */
    private void completed() {
        if ((this.callback != null) && (!isCanceled())) {
            this.callback.onCompleted(this);
        }
    }

    /**
     * Two bytes per value and per dwell value, one per data byte; used only for progress.
     */
    private int getTotalCount() {
        return deviceData.getCount() * 2 + deviceData.getDwellCount() * 2 + deviceData.getByteDataCount();
    }
}
