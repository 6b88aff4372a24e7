/*
 * Polls the device for its running status. start clears the cancel flag and sends "s" plus the
 * socket number. onDataArrived maps "E2" and "E1" to password and socket-in-use errors, and drops
 * replies that are not exactly 70 characters starting with "S" or "s". It parses the rest as hex
 * CSV fields into a new RunningStatusAttribute. Parsing failures become protocol errors, and every
 * callback is skipped once the reader is canceled.
 */
package com.obtevia.enigma.device;

import au.com.bytecode.opencsv.CSVParser;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.Logger;
import com.obtevia.enigma.device.entity.RunningStatusAttribute;

import java.io.IOException;

/**
 * 実行中のステータスを読み込むためのクラスです。
 *
 */
public class StatusReader extends AbstractDeviceTransmit {

    static final String REQUEST_READ = "s";

    static final String RESULT_READ = "S";

    /**
     * Counts the leading "S" plus the CSV text that follows it.
     */
    static final int RESULT_READ_COUNT = 70;

    // オフセット
    static final int IDX_RUNNING_STATUS = 0;           // 運転ステータス

    static final int IDX_ENGINE_SPEED = 1;             // エンジン回転数

    static final int IDX_THROTTLE_POSOTION = 2;        // スロトル開度

    static final int IDX_TPS_ANALOG = 3;               // TPSセンサ電圧(単位は0.1%)

    static final int IDX_RES_ANALOG = 5;               // REアナログ電圧(単位はmV)

    static final int IDX_INJI_ANALOG = 6;              // 燃圧アナログ電圧(単位はmV)

    static final int IDX_REV_LIMIT = 7;                // エンジン回転数(リミットカウント値)

    /**
     * Indexes 4 and 8 to 12 are not read, and the temperature comes from index 13.
     */
    static final int IDX_TEMP_ANALOG = 13;             // CF水温　アナログ電圧(A/D変換値、単位は−)　％略称(Temp)

    /**
     * When true, each successful reply has resAnalog replaced by a cycling test value before
     * onCompleted.
     */
    static Boolean isDebug = false;

    //デバッグ用カウンタ
    static int counterForDebug = 0;


    /**
     * Null until the first valid reply. Each parse builds a new instance, so a reference held by a
     * caller keeps the earlier reading.
     */
    private RunningStatusAttribute runningStatusAttribute;

    /**
     * コンストラクタ。
     *
     * @param transmit
     * @param callback
     * @param connectionSocketNo
     */
    public StatusReader(SocketStringTransmit transmit, DeviceTransmitCallback callback,
                        String connectionSocketNo) {
        super(transmit, callback, connectionSocketNo);
    }

    @Override
    public boolean start() {
        setCanceled(false);
        return write(REQUEST_READ + connectionSocketNo);
    }

    public RunningStatusAttribute getRunningStatusAttribute() {
        return runningStatusAttribute;
    }

    /**
     * 取得されたデータを処理します。
     */
    @Override
    public void onDataArrived(String s) {
        if (this.isCanceled()) {
            return;
        }
        if (s.startsWith("E2")) {
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PASSWORD));
            }
            return;
        }
        if (s.startsWith("E1")) {
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_SOCKET_USED));
            }
            return;
        }
        String val = s;
        Logger.v("StatusReader", "onDataArrived, val = " + val);
        // Other lengths are dropped with no callback, leaving the caller to wait for a later
        // reply.
        if (val.length() != RESULT_READ_COUNT) {
            return;
        }
        String id = val.substring(0, 1);
        if (!id.equalsIgnoreCase(RESULT_READ)) {
          	return;
        }
        String csv = val.substring(1);
        CSVParser parser = new CSVParser();
        String[] values = null;
        try {
            values = parser.parseLine(csv);
            runningStatusAttribute = new RunningStatusAttribute();
            // Every field is hex: a running status field of "1A" stores 26.
            runningStatusAttribute.runningStatus = Integer.valueOf(values[IDX_RUNNING_STATUS], 16);
            // Engine speed is stored as the raw hex value. The throttle below is also parsed as
            // hex first, so "217" is 535 and becomes 53 after integer division.
            runningStatusAttribute.engineSpeed = Integer.valueOf(values[IDX_ENGINE_SPEED], 16);
            // スロットルステアジションを十分の一単位にする(ex. 535→53)
            runningStatusAttribute.throttlePosition = Integer.valueOf(
                            values[IDX_THROTTLE_POSOTION], 16).intValue() / 10;
            runningStatusAttribute.tpsAnalog = Integer.valueOf(values[IDX_TPS_ANALOG], 16);

            runningStatusAttribute.resAnalog = Integer.valueOf(values[IDX_RES_ANALOG], 16);
            runningStatusAttribute.injiAnalog = Integer.valueOf(values[IDX_INJI_ANALOG], 16);
            runningStatusAttribute.revLimitValue =
                            Integer.valueOf(values[IDX_REV_LIMIT], 16);
            // Read as unsigned hex first, so values from 0x8000 up are folded into the negative
            // range below.
            int val_hex  = Integer.valueOf(values[IDX_TEMP_ANALOG], 16);
            // 16ビット値を符号付きに変換する
            int val_deci;
            // Two's-complement conversion: 0xFFFF gives -1 and 0x8000 gives -32768.
            if (val_hex >= 0x8000) {
                val_deci = val_hex - 0x10000;
            } else {
                val_deci = val_hex;
            }
            runningStatusAttribute.tempAnalog = val_deci;

            if (callback != null && !isCanceled()) {
                if (isDebug) {
                    // デバグ用に値を次々と変えて行く
                    if (counterForDebug >= 30) {
                        counterForDebug = 0;
                    }
                    // The counter is reset at 30 and then incremented, so it runs 1 through 30 and
                    // resAnalog cycles from 1010 to 1300 in steps of 10.
                    counterForDebug++;
                    runningStatusAttribute.resAnalog = 1000 + counterForDebug * 10;
                }
                callback.onCompleted(this);
            }
            return;
        } catch (IOException ex) {
            // parseLine declares IOException, which is reported as a protocol error, the same as a
            // bad number.
            Logger.e("StatusReader", "error in receiving result.", ex);
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        } catch (NumberFormatException ex) {
            // NumberFormatException extends IllegalArgumentException, so it is caught first to get
            // its own log message.
            Logger.e("StatusReader", "number format error in receiving result.", ex);
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        } catch (IllegalArgumentException ex) {
            // RunningStatusが不正
            Logger.e("StatusReader", "unknown running status - " + values[IDX_RUNNING_STATUS], ex);
            if (callback != null && !isCanceled()) {
                callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
            }
            return;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public void onErrorOccured() {
        // Transport errors reach the base handling only while a callback exists and the reader is
        // not canceled.
        if (callback != null && !isCanceled()) {
            super.onErrorOccured();
        } else {
            return;
        }
    }

}
