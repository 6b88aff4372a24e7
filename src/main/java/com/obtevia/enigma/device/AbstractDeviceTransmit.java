/*
 * Base for request/reply exchanges with a device over a SocketStringTransmit. The constructor
 * registers the object as the transmitter's callback, subclasses begin an exchange in start() and
 * send strings through write, and replies come back through the callback interface. Results and
 * errors are passed on to a DeviceTransmitCallback. The cancel flag is read and written under the
 * object's lock, so it can be set from another thread.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.net.SocketStringTransmitCallback;

public abstract class AbstractDeviceTransmit implements SocketStringTransmitCallback{

	protected String connectionSocketNo;
	SocketStringTransmit transmitter;
	DeviceTransmitCallback callback;

	private Boolean _canceled = false;
	
	@Override
	public void setCanceled(Boolean canceled){
		synchronized(this){
			_canceled = canceled;
		}
	}
	@Override
	public Boolean isCanceled(){
		synchronized(this){
			return _canceled;
		}
	}
	
	/**
	 * The DeviceTransmitCallback can be supplied later through setCallback, but it must be set
	 * before the transmitter reports an error, because onErrorOccured calls it directly.
	 */
	public AbstractDeviceTransmit(SocketStringTransmit transmit, String connectionSocketNo){
		this.transmitter = transmit;
		this.connectionSocketNo = connectionSocketNo;
		this.transmitter.setCallback(this);
	}
	public AbstractDeviceTransmit(SocketStringTransmit transmit, DeviceTransmitCallback callback, String connectionSocketNo){
		this(transmit, connectionSocketNo);
		setCallback(callback);
	}
	
	public void setCallback(DeviceTransmitCallback callback){
		this.callback = callback;
	}
	
	public abstract boolean start();
	
	protected boolean write(String data){
		return transmitter.write(data);
	}
	
	
	/**
	 * Exchanges each pair of bytes, e.g. {1,2,3,4} becomes {2,1,4,3}; with an odd length the last
	 * slot of the result stays 0.
	 */
	protected byte[] swapBytes(byte[] data){
	    byte[] swaped = new byte[data.length];
	    
	    for (int i=0; i < (data.length-1); i+=2) {
	        swaped[i] = data[i+1];
	        swaped[i+1] = data[i];
	    }
	    
	    return swaped;		
	}
	protected String to4HexString(int value){
		// The cast to short keeps the low 16 bits, so negative values print as two's complement,
		// e.g. -1 gives FFFF and 300 gives 012C.
		return String.format("%1$04x", (short) value).toUpperCase();
	}
	protected Integer intValueFrom4HexString(String data, int offset) throws NumberFormatException{
		// Parses four hex digits at offset and maps 8000–FFFF to negatives, e.g. "FFFE" gives -2,
		// which reverses to4HexString.
		int retval = Integer.valueOf(data.substring(offset, offset+4), 16);
		if (retval >= 32768){
			return (int) (short) retval;
		}else{
			return retval;
		}
	}
	
	@Override
	public void onErrorOccured() {
		callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_CONNECTION));
	}
	
}
