/*
 * Reads a device's memory block by block into a DeviceData and reports progress, errors and
 * completion to the callback. start requests index 0. Each reply arrives in onDataArrived, which
 * checks its prefix, length, echoed address and checksum, resends the same block on a mismatch,
 * stores the decoded values and then requests the block 32 bytes on. The index range decides
 * whether a reply fills values, dwell values or byte data. The walk ends at endDataAddress or,
 * when getCount() exceeds 672, at end2ndDataAddress.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.DeviceData;

import java.io.UnsupportedEncodingException;

abstract public class DeviceDataReader extends AbstractDeviceTransmit {
	
	private final String LOG_TAG = "DeviceDataReader";

	final static String REQUEST_READ_ROM = "r";
	final static int MAX_ELEMENT_IN_BUFFER = 16;
	final static int MAX_BYTE_IN_BUFFER = 32;
	final static int MAX_RETRY = 3;
	/**
	 * Index boundaries: values from 0, dwell values from 1344, byte data from 1536, and a second
	 * value area from 2048 up to 3392. The first area's 1344 bytes hold 672 two-byte values.
	 */
	final static int valueDataAddress = 0;
	final static int dwellDataAddress = 1344;
	final static int parameterDataAddress = 1536;
	final static int endDataAddress = 2048;
	final static int end2ndDataAddress = 3392;
	
	private String lastWriten;
	private DeviceData deviceData;

	final static String RESULT_READ_ROM = "R";
	/**
	 * Laid out as "R", the 4-character address at positions 1–4, one further character, 16
	 * four-digit values from position 6, and a 4-digit checksum at position 70.
	 */
	final static int RESULT_READ_ROM_COUNT = 74; 	// Rで始まる返信文字列の長さ
	
	private int currentIndex = 0;
	private int retry = 0;
	private String s_retry;
	public DeviceDataReader(SocketStringTransmit transmit, DeviceTransmitCallback callback,
			String connectionSocketNo) {
		super(transmit, callback, connectionSocketNo);
	}

	protected void setDeviceData(DeviceData data){
		deviceData = data;
	}
	protected DeviceData getDeviceData(){
		return deviceData;
	}
	
	@Override
	public boolean start() {
		// The subclass must call setDeviceData before start; without it nothing is sent and false
		// is returned.
		if (deviceData == null){
			return false;
		}
		s_retry = null;
		retry = 0;
		return requestToRom(0);
	}
	
	private boolean requestToRom(int index){
		currentIndex = index;
		// The address text is remembered so that the address echoed in the reply can be compared
		// with it.
		String address = deviceData.getEEpromAddress(index);
		
		lastWriten = address; 
		
		// status callback
		callback.onStatus(this, currentIndex * 100 / getTotalCount());

		// 送信
		return write(REQUEST_READ_ROM + connectionSocketNo + ":" + address);
	}
	
	@Override
	public void onDataArrived(String data) {
		// E2 and E1 replies report password and socket-in-use errors without a retry; S replies
		// are ignored and nothing is sent.
		if (data.startsWith("E2")){
			if(callback!=null && !isCanceled()){
				callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PASSWORD));
			}
			return;
		}
		if (data.startsWith("E1")){
			if(callback!=null && !isCanceled()){
				callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_SOCKET_USED));
			}
			return;
		}
		if (data.startsWith("S")) {return;}
		// Each mismatch below resends the same block while retry is below MAX_RETRY, so a block is
		// sent up to four times before the error is reported.
		if (!data.startsWith(RESULT_READ_ROM)){
			// 返信コードを受け取っていない
			if (retry < DeviceDataReader.MAX_RETRY){
				retry++;
				s_retry = null;

				requestToRom(currentIndex);
			}else{
				if(callback!=null && !isCanceled()){
					callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
				}
			}
			return;
		}
		// 正しい文字列の長さを確認する
		if (data.length() != DeviceDataReader.RESULT_READ_ROM_COUNT){
			// リクエストコードの長さが規定の長さと違う
			if (retry < DeviceDataReader.MAX_RETRY){
				retry++;
				s_retry = null;
				requestToRom(currentIndex);
			}else{
				if(callback!=null && !isCanceled()){
					callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_READ_LENGTH));
				}
			}
			return;
		}
		
		//	正しい転送アドレスかどうかを確認
		String retaddress = data.substring(1, 5);
		if (!retaddress.equals(lastWriten)){
			// 誤った地点のデータが取得されている
			if (retry < DeviceDataReader.MAX_RETRY){
				retry++;	
				s_retry = null;
				requestToRom(currentIndex);
			}else{
				if(callback!=null && !isCanceled()){
					callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_READ_ADDRESS));
				}
			}
			return;
		}
		
		// チェックサムが正しいことを確認する
		char charArray[] = data.toCharArray();
		int check = 0;
		// The checksum is the sum of the character codes of the first 70 characters, compared
		// modulo 65536 with the hex value at position 70; e.g. a sum of 4660 must arrive as
		// "1234".
		int offset = DeviceDataReader.RESULT_READ_ROM_COUNT - 4;	// 4はFFFFの文字数分
		for(int i = 0; i < offset; i++){
		    check = check + charArray[i];			
		}
		int check_returnData;
		try{
			check_returnData = intValueFrom4HexString(data, offset);
		}catch(NumberFormatException e){
			if(callback!=null && !isCanceled()){
				callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
			}
			return;
		}
		if (check_returnData != (check % 65536)){
			if (retry < DeviceDataReader.MAX_RETRY){
				retry++;
				s_retry = null;
				requestToRom(currentIndex);
			}else{
				if(callback!=null && !isCanceled()){
					callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_CHECKSUM));
				}
			}
			return;
		}

        // 値を取得する
		if (currentIndex >= 0 && currentIndex < dwellDataAddress){
			// 数値の読み込み
			int index = currentIndex / 2;
			if (index < deviceData.getCount()){
				int maxloop = index + MAX_ELEMENT_IN_BUFFER;
				int valuePos = 6;
					for (int ii = index; ii < maxloop; ii++){
						try {
							int tempval = intValueFrom4HexString(data, valuePos);
							deviceData.setValueWithIndex(tempval, ii);
							valuePos += 4;
						} catch (NumberFormatException e) {
							if(callback!=null && !isCanceled()){
								callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
							}
							return;
						}
					}
			}
		}else if (currentIndex >= dwellDataAddress && currentIndex < parameterDataAddress){
			// Example: block index 1376 starts at dwell value (1376-1344)/2 = 16.
			int index = (currentIndex - dwellDataAddress) / 2;
			if (index < deviceData.getDwellCount()){
				int maxloop = index + MAX_ELEMENT_IN_BUFFER;
				int valuePos = 6;
				for (int ii = index; ii < maxloop; ii++){
					try {
						int tempval = intValueFrom4HexString(data, valuePos);
						deviceData.setDwellValueWithIndex(tempval, ii);
						valuePos += 4;
					}catch (NumberFormatException e) {
						if(callback!=null && !isCanceled()){
							callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
						}
						return;
					}
				}
			}
		}else if (currentIndex >= parameterDataAddress && currentIndex < endDataAddress){
			// 文字列の読み込み
			int dataindex = currentIndex - parameterDataAddress;
			if (dataindex < deviceData.getByteDataCount()){
				try {
					String addedText = data.substring(6);	// 値部分の文字列
					deviceData.setByteValueWithOffset(addedText.getBytes("ISO8859_1"), dataindex, MAX_BYTE_IN_BUFFER);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}else if (currentIndex >= endDataAddress && currentIndex < end2ndDataAddress){
			// second
			int index = (currentIndex - endDataAddress + dwellDataAddress) / 2;
			if (index < deviceData.getCount()){
				int maxloop = index + MAX_ELEMENT_IN_BUFFER;
				int valuePos = 6;
					for (int ii = index; ii < maxloop; ii++){
						try {
							int tempval = intValueFrom4HexString(data, valuePos);
							deviceData.setValueWithIndex(tempval, ii);
							valuePos += 4;
						} catch (NumberFormatException e) {
							if(callback!=null && !isCanceled()){
								callback.onErrored(this, new DeviceTransmitError(DeviceTransmitError.TYPE_PROTOCAL));
							}
							return;
						}
					}
			}
		}else{
			// 読み込み完了
			onComplete();
			return;
		}
		
		// currentIndexを更新し、16個の数値かbyte配列分の数値を足す
		currentIndex += MAX_BYTE_IN_BUFFER;
		// a good block; the next one gets its own retries
		retry = 0;
		
		// 次のアドレスを要求する
		if (currentIndex < DeviceDataReader.endDataAddress){
			// 次のデータも読み込むべし
			requestToRom(currentIndex);
		}else{
			// 2つ目の数値領域の読み込み判定
			if (deviceData.getCount() > 672){
				// Reached only when getCount() exceeds 672, that is, when the first area's 1344
				// bytes are not enough.
				if (currentIndex < DeviceDataReader.end2ndDataAddress){
					requestToRom(currentIndex);
				}else{
					// 読み込み完了
					onComplete();
				}
			}else{
				// 読み込み完了
				onComplete();
			}
		}
	}
	
	private void onComplete(){
		// Progress 100 is sent and afterReadingFromDevice runs even after cancellation; only
		// onCompleted is suppressed.
		callback.onStatus(this, 100);
		deviceData.afterReadingFromDevice();
		if(callback!=null && !isCanceled()){
			callback.onCompleted(this);
		}

	}

	private int getTotalCount(){
		// Values and dwell values count twice because each takes two bytes. For example, 100
		// values, 50 dwell values and 64 bytes give 364, so index 96 reports 96*100/364 = 26
		// percent.
		return deviceData.getCount() + deviceData.getCount() + deviceData.getDwellCount() + deviceData.getDwellCount() + deviceData.getByteDataCount();
	}

	
	protected abstract String getAddress(int index);
	protected String getByteDataAddress(int index){
		return null;
	}
}
