/*
 * Sends a new function mode to the device and reads back the current and after-restart modes it
 * reports. setChangeMode stores the requested value in the ModeAttribute created by the
 * constructor. start resets the retry count, and writeMode sends "m", the socket number, ":" and
 * the value as hex. onDataArrived checks the reply's first character and length, resending up to
 * MAX_RETRY times before reporting an error. It then parses the two hex fields into the same
 * ModeAttribute and calls onCompleted.
 */
package com.obtevia.enigma.device;

import au.com.bytecode.opencsv.CSVParser;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.Logger;
import com.obtevia.enigma.device.entity.ModeAttribute;

import java.io.IOException;

/**
 * modeモードを書き込みクラス。 現在の機能モードと再起動後の機能モードの2つを書き込みます。
 *
 */
public class ModeWriter extends AbstractDeviceTransmit {

    private final static String LOG_TAG = "ModeWriter";

    static final String REQUEST_WRITE = "m";

    static final String RESULT_WRITE = "M";

    static final int RESULT_WRITE_COUNT = 10;

    // オフセット
    static final int IDX_NOW_MODE = 0;           // 現在のモード

    static final int IDX_EEPROM_MODE = 1;        // 再起動後のモード

    /**
     * Counts resends after the first write, so a failing exchange sends at most four commands
     * before an error is reported.
     */
    static final int MAX_RETRY = 3;              // 最大リトライ回数

    /**
     * Shared by the wrong-header and wrong-length paths, so failures of both kinds count toward
     * the same limit.
     */
    private int retry = 0;

    private ModeAttribute modeAttribute;

    /**
     * Hex form of the last mode sent, kept for the comparison logged when a reply arrives.
     */
    protected String lastWriten;

    /**
     * コンストラクタ。
     *
     * @param transmit
     * @param callback
     * @param connectionSocketNo
     */
    public ModeWriter(SocketStringTransmit transmit, DeviceTransmitCallback callback,
                      String connectionSocketNo) {
        super(transmit, callback, connectionSocketNo);
        modeAttribute = new ModeAttribute();
    }

    public void setChangeMode(int newMode) {
        modeAttribute.changeMode = newMode;
    }

    public ModeAttribute getModeAttribute() {
        return modeAttribute;
    }

    /**
     * 機能モードの書き込みを開始します。
     */
    @Override
    public boolean start() {
        if (modeAttribute == null) {
            return false;
        }
        retry = 0;
        return this.writeMode();
    }


    private boolean writeMode() {
        // Recomputed on every call, so a retry resends whatever mode is currently set rather than
        // a saved command string.
        lastWriten = to4HexString(modeAttribute.changeMode);
        return write(REQUEST_WRITE + connectionSocketNo + ":" + lastWriten);
    }

    /**
     * 書き込みコールバックをハンドリングします。 コンストラクタから渡されたcallbackをそのまま呼び出します。
     */
    @Override
    public void onDataArrived(String s) {
        // エラーが発生した場合
        if (s.startsWith("E2")) {
            // In this class an "E2" reply is reported as a protocol error, not a password error.
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        }
        if (s.startsWith("E1")) {
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_SOCKET_USED));
            }
            return;
        }
        // Replies starting with "S" are ignored, with no callback and no retry.
        if (s.startsWith("S")) {
            return;
        }
        // A reply shorter than the four-character lastWriten is logged whole.
        Logger.v(LOG_TAG, "onDataArrived, write command compare - " + lastWriten.toUpperCase()
                        + "\nwith\n" + s.substring(0, Math.min(s.length(), lastWriten.length())));
        String result = s.substring(0, Math.min(s.length(), 1));
        // Unlike ModeReader, the header must be an uppercase "M". An empty reply yields an empty
        // result and is retried like any other mismatch.
        if (!RESULT_WRITE.equals(result)) {
            Logger.e(LOG_TAG, "return command->" + result + "," + "Fix command ->M");
            if (retry < MAX_RETRY) {
                retry++;
                writeMode();
            } else {
                if (callback != null && !isCanceled()) {
                    callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
                }
            }
            return;
        }
        // Once retries run out, a wrong length is reported as TYPE_READ_LENGTH, which is distinct
        // from the protocol error for a wrong header.
        if (s.length() != RESULT_WRITE_COUNT) {
            Logger.e(LOG_TAG, "s.len->" + s.length() + "," + "fixlen ->" + RESULT_WRITE_COUNT);

            if (retry < MAX_RETRY) {
                retry++;
                writeMode();
            } else {
                if (callback != null && !isCanceled()) {
                    callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_READ_LENGTH));
                }
            }
            return;
        }
        s = s.substring(1);
        CSVParser parser = new CSVParser();
        String[] values = null;
        try {
            values = parser.parseLine(s);
            // Results go into the same ModeAttribute that holds changeMode, so requested and
            // reported modes sit side by side: "M0003,0003" sets both nowMode and eepromMode to 3.
            modeAttribute.nowMode = Integer.valueOf(values[IDX_NOW_MODE], 16);
            modeAttribute.eepromMode = Integer.valueOf(values[IDX_EEPROM_MODE], 16);
            if (callback != null && !isCanceled()) {
                callback.onCompleted(this);
            }
            return;
        } catch (IOException ex) {
            Logger.e("StatusReader", "error in receiving result.", ex);
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        } catch (NumberFormatException ex) {
            Logger.e("StatusReader", "number format error in receiving result.", ex);
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        } catch (IllegalArgumentException ex) {
            Logger.e("StatusReader", "unknown running status - " + values[IDX_NOW_MODE], ex);
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        } catch (Throwable th) {
            throw th;
        }

    }
}
