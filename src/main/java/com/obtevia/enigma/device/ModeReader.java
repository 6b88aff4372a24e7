/*
 * Reads the device's current and after-restart function modes. start sends "m" plus the socket
 * number. onDataArrived maps "E2" and "E1" replies to password and socket-in-use errors. Otherwise
 * it accepts only a 10-character reply starting with "M" or "m", parses the rest as two hex CSV
 * fields into a fresh ModeAttribute, and calls onCompleted. Callbacks are skipped once the reader
 * is canceled.
 */
package com.obtevia.enigma.device;

import au.com.bytecode.opencsv.CSVParser;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.Logger;
import com.obtevia.enigma.device.entity.ModeAttribute;

import java.io.IOException;

/**
 * modeモードを読み込みクラス。 現在の機能モードと再起動後の機能モードの2つを読み込みます。
 *
 */
public class ModeReader extends AbstractDeviceTransmit {

    static final String REQUEST_READ = "m";

    static final String RESULT_READ = "M";

    /**
     * Total reply length including the leading "M"; for example "M0001,0002" is exactly 10
     * characters.
     */
    static final int RESULT_READ_COUNT = 10;

    // オフセット
    static final int IDX_NOW_MODE = 0;           // 現在のモード

    static final int IDX_EEPROM_MODE = 1;        // 再起動後のモード

    /**
     * Null until a valid reply arrives, and replaced by a new instance on each successful parse.
     */
    private ModeAttribute modeAttribute;

    /**
     * コンストラクタ。
     *
     * @param transmit
     * @param callback
     * @param connectionSocketNo
     */
    public ModeReader(SocketStringTransmit transmit,
                      DeviceTransmitCallback callback, String connectionSocketNo) {
        super(transmit, callback, connectionSocketNo);
    }

    @Override
    public boolean start() {
        // Clears any earlier cancel so a reused reader reports the next reply.
        setCanceled(false);
        return write(REQUEST_READ + connectionSocketNo);
    }

    public ModeAttribute getModeAttribute() {
        return modeAttribute;
    }

    @Override
    public void onDataArrived(String val) {
        if (this.isCanceled()) {
            return;
        }
        if (val.startsWith("E2")) {
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PASSWORD));
            }
            return;
        }
        if (val.startsWith("E1")) {
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_SOCKET_USED));
            }
            return;
        }
        String s = val;
        Logger.v("ModeReader", "onDataArrived, val = " + s);
        // Replies of any other length are dropped without a callback, so the caller hears nothing
        // until a matching reply arrives.
        if (s.length() != RESULT_READ_COUNT) {
            return;
        }
        String id = s.substring(0, 1);
        if (!id.equalsIgnoreCase(RESULT_READ)) {
        	return;
        }
        String csv = s.substring(1);
        CSVParser parser = new CSVParser();
        String[] values = null;
        try {
            values = parser.parseLine(csv);
            modeAttribute = new ModeAttribute();
            // Both fields are hex: with "M0001,0002", nowMode becomes 1 and eepromMode 2.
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
            // Any other throwable propagates unchanged to the caller of onDataArrived.
            throw th;
        }
    }

    @Override
    public void onErrorOccured() {
        // Forwards transport errors to the base handling only while a callback exists and the
        // reader is not canceled.
        if (callback != null && !isCanceled()) {
            super.onErrorOccured();
        } else {
            return;
        }
    }

}
