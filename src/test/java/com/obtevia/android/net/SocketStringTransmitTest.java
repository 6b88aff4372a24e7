/*
 * Checks that SocketStringTransmit joins a reply that arrives in two chunks and hands the callback
 * one string without its newline, and that an error on a transmit built with no callback returns
 * normally.
 */
package com.obtevia.android.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The text transport alone, over a writer that sends nothing, fed the chunks a link may deliver.
 */
public class SocketStringTransmitTest {

	final StringBuilder replies = new StringBuilder();

	/**
	 * Reports every write as sent, so no link is needed.
	 */
	final SocketWriter writer = new SocketWriter() {
		public boolean write(byte[] bytes) {
			return true;
		}

		public void setTrasmitCallback(SocketTransmitCallback callback) {
		}
	};

	@Test
	public void replySplitOverChunksArrivesWholeAndErrorsNeedNoCallback() {
		SocketStringTransmit transmit = new SocketStringTransmit(writer, new SocketStringTransmitCallback() {
			public void onDataArrived(String response) {
				replies.append(response).append('|');
			}

			public Boolean isCanceled() {
				return false;
			}

			public void setCanceled(Boolean isCanceled) {
			}

			public void onErrorOccured() {
			}
		});
		transmit.write("m12");
		// Only after the chunk with the newline does the callback fire.
		transmit.onDataArrived(6, "M0001,".getBytes());
		transmit.onDataArrived(5, "0000\n".getBytes());
		assertEquals("M0001,0000|", replies.toString());

		new SocketStringTransmit(writer).onErrorOccured();
	}
}
