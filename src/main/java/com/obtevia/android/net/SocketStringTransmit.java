package com.obtevia.android.net;

/**
 * Sends a text query and collects the reply as text until the endWith terminator arrives.
 */
public class SocketStringTransmit implements SocketTransmitCallback {
	SocketWriter writer;
	String endWith = "\n";
	private Boolean canceled = false;

	private SocketStringTransmitCallback callback;
	StringBuffer response;
	private boolean arrivedCompleted = false;
	
	public SocketStringTransmit(SocketWriter writer) {
		this.writer = writer;
		// Registers itself so the writer passes every received chunk to onDataArrived.
		this.writer.setTrasmitCallback(this);
	}
	
	public SocketStringTransmit(SocketWriter writer,
			SocketStringTransmitCallback callback) {
		this(writer);
		setCallback(callback);
	}
	
	public boolean write(String query) {
		// The buffer and flag are reset before sending, so read() returns null until this query's
		// terminator has arrived.
		response = new StringBuffer();
		arrivedCompleted = false;
		// Uses the platform default charset.
		return writer.write(query.getBytes());
	}
	
	public void setCallback(SocketStringTransmitCallback callback) {
		this.callback = callback;
	}
	
	public String read() {
		if(arrivedCompleted) {
			return response.toString();
		} else {
			return null;
		}
	}
	
	public boolean isArrivedCompleted() {
		return arrivedCompleted;
	}

	@Override
	public boolean onDataArrived(int length, byte[] data) {
		String chunk = new String(data, 0, length);
		// A chunk after a completed reply, such as one a reader skips without writing, starts the
		// next reply.
		if(arrivedCompleted) {
			response = new StringBuffer();
			arrivedCompleted = false;
		}
		// A chunk without the terminator is kept and false is returned; the first chunk that has
		// one ends the reply.
		if(chunk.contains(endWith)) {
			response.append(chunk.substring(0, chunk.indexOf(endWith)));
			arrivedCompleted = true;
			// callback
			if(callback != null) {
				// With one terminator the callback gets the whole reply collected up to it; with
				// several it gets the text between the first and last, so "a\nb\n" gives "b".
				if(chunk.indexOf(endWith) == chunk.lastIndexOf(endWith)) {
					callback.onDataArrived(response.toString());
				} else {
					callback.onDataArrived(chunk.substring(chunk.indexOf(endWith)+1, chunk.lastIndexOf(endWith)));
				}
			}
			return true;
		} else {
			response.append(chunk);
			return false;
		}
	}

	@Override
	public Boolean isCanceled() {
		// Guarded by this, so cancel can be set from another thread while data arrives.
		synchronized (this) {
			return canceled;
		}
	}

	@Override
	public void setCanceled(Boolean isCanceled) {
		synchronized (this) {
			canceled = isCanceled;
		}
	}

	@Override
	public void onErrorOccured() {
		if(callback != null) {
			callback.onErrorOccured();
		}
	}
}
