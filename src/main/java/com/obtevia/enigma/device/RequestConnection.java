/*
 * Opens a session with the device and checks that the device suits the application. start releases
 * any earlier socket number with a "q" command, draws a new two-character socket number and sends
 * the "v" request. onDataArrived parses the "V:" reply into the public version, model, mode and
 * date fields. It rejects unsupported models and versions above the limit, and when a model list
 * is given it diverts a device reporting mode "P", before calling onCompleted.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.util.RandomUtil;
import com.obtevia.enigma.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RequestConnection extends AbstractDeviceTransmit {

	static final String LOG_TAG = "RequestConnection";

	/**
	 * A null first entry turns off both the model list check and the "P" mode check.
	 */
	private String[] models;

	/**
	 * Compared with version*100+minorVersion, so a limit of 215 accepts 02.15 but rejects 02.16
	 * (216).
	 */
	private int maxVersion;

	public String model;

	public int version;

	public int minorVersion;

	public String programDate;

	public String sparkMode;
	
	/**
	 * When true, an unlisted model is accepted and flagged through modelChanged instead of
	 * failing.
	 */
	public boolean canChangeModel;

	public boolean modelChanged;
	
	public RequestConnection(SocketStringTransmit stringTransmit,
			String connectionSocketNo, String[] availableModels, int availableVersionCode) {
		// Keeps the models and the version limit; the callback is set later through setCallback.
		this(stringTransmit, null, connectionSocketNo, availableModels, availableVersionCode);
	}

	public RequestConnection(SocketStringTransmit stringTransmit,
                             DeviceTransmitCallback callback, String connectionSocketNo,
                             String[] availableModels, int availableVersionCode)
	{
		super(stringTransmit, callback, connectionSocketNo);
		models = availableModels;
		maxVersion = availableVersionCode;
	}
	
	public String getConnectionSocketNo() {
		return connectionSocketNo;
	}
	
	@Override
	public boolean start() {
		// The disconnect command must be built before getCmd runs, because getCmd overwrites
		// connectionSocketNo.
		if (connectionSocketNo != null) { // 既に接続されているとき
			write(getDisconnectCmd());
			sleep(100);
		}
		return write(getCmd());
	}

	synchronized public void sleep(long millis) {
		try {
			Logger.v("getConnectionSocketNo","Wait");
			// wait releases this object's monitor and can return early if the object is notified;
			// interruption and other exceptions are swallowed.
			this.wait(millis);
		} catch (Exception e) {
			;
		} 
	}	
	
	@Override
	public void onDataArrived(String s) {
		Logger.v(LOG_TAG, "onDataArrived = " + s);
		if (s.startsWith("E2")) {
			// callback is called here without a null check, so it must be set before replies
			// arrive.
			callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PASSWORD));
			return;
		}
		if (s.startsWith("E1")) {
			callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_SOCKET_USED));
			return;
		}
		if (!s.startsWith("V")) {
			callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
			return;
		}
		if (!parseResult(s)) {
			callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
			return;
		}
		if (!isAvailableModel(model)) {
			// アプリケーションが非対応モデルの場合
			if (canChangeModel) {
				modelChanged = true;
			} else {
				callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_MODEL));
				return;
			}
		}
		// For "V:02.15…" this gives 2*100+15 = 215.
		int deviceVersion = version*100+minorVersion;
		if (deviceVersion>maxVersion) { 
			callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_VERSION));
			return;
		}
		if (isModeCheck()) { // モデルチェックをするとき
			if (sparkMode.equals("P")) { // プログラムモードONのとき
				callback.onIgnoreMode(this);
				return;
			}
		}
		callback.onCompleted(this);
	}
	
	private boolean parseResult(String s) {
		String regex = resultPattern().toString();
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(s);
		if (!matcher.find()) {
			return false;
		}
		try {
			version = Integer.valueOf(matcher.group(1));
			minorVersion = Integer.valueOf(matcher.group(2));
			model = matcher.group(3);
			sparkMode = matcher.group(5);
			programDate = matcher.group(6);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}	
	
	private boolean isAvailableModel(String subject) {
		if (models[0] == null) { // モデルチェックしないとき
			// Without a model list, any four-character model whose second character is "F" or "v"
			// is accepted.
			if (subject.matches(".[Fv]..")) {
				return true;
			}
		} else { // モデルチェックするとき
			for (String model : models) {
				if (model.equals(subject)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isModeCheck() {
		return models[0] != null;
	}
	
	private Pattern resultPattern() {
		// For example "V:01.23ABCDxP12345678" yields version 1, minor 23, model "ABCD" and mode
		// "P". The mode group also allows whitespace or "E", and group 4 is matched but not
		// stored.
		return Pattern.compile("^V:([0-9]{2})\\.([0-9]{2})([A-Za-z0-9]{4})([A-Za-z]{1})([\\sEP])([0-9]{8})");
	}
	
	private String getCmd() {
		StringBuffer command = new StringBuffer();
		command.append("v");
		// A new socket number is drawn on each connection request and kept for later commands.
		connectionSocketNo = RandomUtil.stringValue(99, 2);
		command.append(connectionSocketNo);
		command.append(" ");
		command.append("En0");
		command.append(" ");
		command.append(StringUtils.repeat(' ', 16));
		
		Logger.v(LOG_TAG, command.toString());
		return command.toString();
	}
	
	private String getDisconnectCmd() {
		return "q" + connectionSocketNo;
	}

}
