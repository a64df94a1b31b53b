/*
 * Sends command APDUs over a Bluetooth LE link and collects their replies. TSP_Open connects
 * through BluetoothLeService and waits for the state and discovery messages that the service posts
 * to MessageHandle. It then picks the receive and transmit characteristics and turns on
 * notifications. TSP_Apdu wraps a hex command in a 10-byte header, writes it in 20-byte pieces and
 * polls nRet until the message thread has rebuilt the reply. Every wait is bounded by a runnable
 * on the tspWait thread that adds one to isWaitingTimes each second, and most waits also react
 * when mStatus becomes 1.
 */
package com.seltarix.icm.icmlib.tsp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.seltarix.icm.icmlib.LogManagerMiddWare.LogManagerMiddWare;
import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.tspdatastructure.TspDataConstant;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.util.List;

@SuppressLint("NewApi")
public class BleTsp implements PubKeyTypes,TspDataConstant {
	protected static final String TAG = "BLETSP";
	/**
	 * Static, so every BleTsp instance shares the service created by the most recent constructor
	 * call, as well as the static length counters and characteristics below.
	 */
	private static BluetoothLeService mBluetoothLeService;


	private static BluetoothGattCharacteristic mTxCharacteristic = null;
	/**
	 * Total byte count of the reply being rebuilt, read little-endian from bytes 1 and 2 of a
	 * header packet; 0 means no reply is in progress.
	 */
	private static int BLE_APDU_LEN = 0;
	/**
	 * Reply bytes copied into nRet.retData so far; it equals BLE_APDU_LEN (both 0) when a new
	 * header may start a reply.
	 */
	private static int cur_apdu_len = 0;
	private static BluetoothGattCharacteristic mRxCharacteristic = null;
	String TSP_TAG = "BLETSP";
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";  
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final int MESSAGE_BATTERY_READED = 7;
	public static final boolean TSP_SENDDBG = false;
	String strRcv = new String();
	String sendStr = new String();
	private byte[] SendApduByte;//发送命令APDU

	private BluetoothGattService mBluetoothGattRxService;// 命令通道的Rx
	private BluetoothGattService mBluetoothGattTxService;// 命令通道的Tx

	private String mDeviceAddress;
	private HandlerThread mythread = null;
	private HandlerThread Messagethread = null;
	private HandlerThread writeThread = null;
	private Handler tspSendHandle = null;
	private Handler MessageHandle = null;
	/**
	 * Last state posted by BluetoothLeService in message 1. TSP_Open sets 2 before connecting and
	 * starts discovery on 3, and the waiting loops react to 1 by restarting, finishing or
	 * aborting.
	 */
	private volatile int mStatus = -1;
	private Context mContext = null;
	/**
	 * Written by the message thread (retData, retDataLen, SW) and polled by TSP_Apdu, which copies
	 * the result out once SW is non-zero.
	 */
	public RetDataAPDU nRet = new RetDataAPDU(); // 存放返回的APDU数据
	/**
	 * Ticks counted by runnable, about one per second, and reset at the start of each wait.
	 */
	private volatile int isWaitingTimes = 0;
	/**
	 * At one tick per second, opening and closing may each wait about 1000 seconds.
	 */
	private int maxWaitTimes = 1000;
	/**
	 * Tick limit for TSP_Apdu; the message thread can lower it to 300 during a wait.
	 */
	private int nWaitCounter = 0;
	private boolean isWaiting = false;
	long currenttime = 0;

	private Handler BleHandler = null;

	/**
	 * Resends already made for the current APDU, capped at 3.
	 */
	private int iRepeatSendTimes = 0;
	private int nPojectNum = 0; /* 0:默认UUID 1:CEB UUID */

	/**
	 * Set by message 6 from the service; TSP_Open clears it before connecting and spins on it
	 * after doDiscoverServices.
	 */
	private volatile boolean serviceDiscoveryFinished = false;

	// 每秒累加一次等待计数，直到 isWaiting 被清除
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
				// Runs on the tspWait thread. Clearing isWaiting ends the loop within a second,
				// while removeCallbacks only drops a post that has not started yet.
				while (isWaiting) {
					try {
						Thread.sleep(1000);

					} catch (InterruptedException e) {
						isWaiting = false;
						e.printStackTrace();
					}
					isWaitingTimes++;
				}

		}
	};

	/**
	 * Starts the tspWait thread for the tick runnable and the tspMessage thread whose handler gets
	 * the service's callbacks; the service is created last, so it receives a handler that is
	 * already running.
	 */
	public BleTsp(Context context, Handler mHandler) {

		mContext = context;
		BleHandler = mHandler;

		mythread = new HandlerThread("tspWait");
		mythread.start();
		tspSendHandle = new Handler(mythread.getLooper());
		Messagethread =new HandlerThread("tspMessage");
		Messagethread.start();
		MessageHandle = new Handler(Messagethread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1: // 连接状态变化
					mStatus = msg.arg1;

					if (BleHandler != null) {
						Message msgState = new Message();
						Bundle b = new Bundle();
						b.putInt("type", 2);
						b.putInt("state", mStatus);
						msgState.setData(b);
						msgState.what = 200;
						msgState.arg1 = mStatus;
						// Only state 1 reaches the caller's handler, as message 200 with the state
						// in arg1 and in the bundle.
						if (mStatus == 1) {
							BleHandler.sendMessage(msgState);
						}

					}
					break;

				case 2: // 收到数据
					byte[] readBuf = (byte[]) msg.obj;
					if (readBuf == null || readBuf.length == 0) {
						break;
					}

						// A first byte of 0x80 or 0x81 marks a header. Its length is read only
						// when no reply is half-built, so a follow-on packet that starts with
						// these values is not read as a header. Example: bytes 1 and 2 of 0x23 and
						// 0x00 give 35.
						if (((readBuf[0] & 0xff) == 0x80)
								|| ((readBuf[0] & 0xff) == 0x81)) {
							if (cur_apdu_len == BLE_APDU_LEN && readBuf.length >= 3) {
								BLE_APDU_LEN = (readBuf[2] & 0xff) * 256
										+ (readBuf[1] & 0xff);

							}

						}

						// A zero length means a status-only packet. Two fixed frames are matched
						// here: one sets SW 0x9401, which TSP_Apdu answers by resending, and the
						// other restarts the APDU wait with a 300-tick limit.
						if (BLE_APDU_LEN == 0) {
							BLE_APDU_LEN  = 0;
							cur_apdu_len  = 0;
							if (PubUtils.HexTostr(readBuf).equalsIgnoreCase(
									"8000000000000040fe00")) {
								nRet.SW = 0x9401;
							}
							if (PubUtils.HexTostr(readBuf).equalsIgnoreCase(
									"80000000000000800100")) {
								isWaitingTimes = 0; /* 拔掉 */
								nWaitCounter = 300;
							}
						} else {
							// A short reply fits in the header packet after its 10-byte prefix, so
							// it is finished at once.
							if (BLE_APDU_LEN <= 10) {
								// A failed bounds check here or below drops the partial reply by
								// zeroing both counters.
								if (!canCopy(readBuf, 10, nRet.retData, 0, BLE_APDU_LEN)) {
									BLE_APDU_LEN = 0;
									cur_apdu_len = 0;
									break;
								}
								cur_apdu_len = BLE_APDU_LEN;
								System.arraycopy(readBuf, 10, nRet.retData, 0,
										cur_apdu_len);
								nRet.retDataLen = cur_apdu_len;

								// This fixed 7-byte payload is reported as SW 0x9000 with all 7
								// bytes kept; any other reply loses its last 2 bytes, which
								// GetDeviceStateResponse reads as the status.
								if (PubUtils.HexTostr(nRet.retData,
										nRet.retDataLen).equals("3b808131fe15db")) {
									nRet.SW = 0x9000;
								} else {
									nRet.retDataLen = Math.max(cur_apdu_len - 2, 0);
									nRet.SW = PubUtils.GetDeviceStateResponse(
											nRet.retData, cur_apdu_len);
								}

								BLE_APDU_LEN = 0;
								cur_apdu_len  = 0;

							} else {
								// Longer replies: the header packet holds the first 10 payload
								// bytes and each later packet up to 20, with no prefix. A 35-byte
								// reply arrives as 10, 20 and 5 bytes, cur_apdu_len goes 10, 30,
								// 35, and retDataLen ends at 33.
								if (cur_apdu_len == 0) {
									if (!canCopy(readBuf, 10, nRet.retData, 0, 10)) {
										BLE_APDU_LEN = 0;
										cur_apdu_len = 0;
										break;
									}
									System.arraycopy(readBuf, 10, nRet.retData,
											0, 10);
									cur_apdu_len = cur_apdu_len + 10;
								} else {
									if (BLE_APDU_LEN - cur_apdu_len <= 20) {
										if (!canCopy(readBuf, 0, nRet.retData,
												cur_apdu_len, BLE_APDU_LEN - cur_apdu_len)) {
											BLE_APDU_LEN = 0;
											cur_apdu_len = 0;
											break;
										}
										System.arraycopy(readBuf, 0, nRet.retData,
												cur_apdu_len, BLE_APDU_LEN
												- cur_apdu_len);
										cur_apdu_len = BLE_APDU_LEN;
										nRet.retDataLen = cur_apdu_len - 2;

										// SW is set after the data and length because TSP_Apdu
										// treats any non-zero SW as a finished reply.
										nRet.SW = PubUtils.GetDeviceStateResponse(
												nRet.retData, cur_apdu_len);
										BLE_APDU_LEN = 0;
										cur_apdu_len = 0;
									} else {
										if (!canCopy(readBuf, 0, nRet.retData, cur_apdu_len, 20)) {
											BLE_APDU_LEN = 0;
											cur_apdu_len = 0;
											break;
										}
										System.arraycopy(readBuf, 0, nRet.retData,
												cur_apdu_len, 20);
										cur_apdu_len = cur_apdu_len + 20;
									}
								}
							}
						}

					break;
				case 6: // 服务搜索完毕
					serviceDiscoveryFinished = true;

					break;
				}

			}

		};
		mBluetoothLeService = new BluetoothLeService(mContext, MessageHandle);

	}

	/**
	 * Checks bounds before each arraycopy, so a bad packet is dropped instead of throwing;
	 * comparing remaining lengths keeps srcPos + len from overflowing.
	 */
	private static boolean canCopy(byte[] src, int srcPos, byte[] dest, int destPos, int len) {
		return src != null && dest != null && srcPos >= 0 && destPos >= 0 && len >= 0
				&& src.length - srcPos >= len && dest.length - destPos >= len;
	}

	/**
	 * Marks only entry 1 as a usable device of type 0x00040000, so the array needs at least two
	 * non-null entries.
	 */
	public int TSP_ListDevices(DEVICE[] devList) {
		devList[1].iType = 0x00040000;
		devList[1].bValid = true;
		return 0;
	}

	/**
	 * Returns 0 once notifications are on and the transmit side has been looked up, 0x80001002 for
	 * a device that is not valid, and Integer.MIN_VALUE on connect failure, timeout or a missing
	 * service. strDeviceName is used as the Bluetooth address.
	 */
	public int TSP_Open(DEVICE dev) {

		if (!dev.bValid) {
			return 0x80001002;
		}
		mDeviceAddress = dev.strDeviceName;
		mStatus = 2;

		boolean bSucess = mBluetoothLeService.connect(mDeviceAddress);//进行蓝牙连接

		if (bSucess) {
			dev.iInUse = 1;
			dev.iFlags = 1;
			dev.iRevered1 = 2;

			isWaitingTimes = 0;
			isWaiting = true;
			serviceDiscoveryFinished = false;
			// Starts the tick counter that bounds every wait below.
			synchronized (tspSendHandle){
				tspSendHandle.post(runnable);
			}

			while (isWaitingTimes < maxWaitTimes) //等待连接，直到超时
			{
				if (mStatus == 1) {

					isWaiting = false;
					tspSendHandle.removeCallbacks(runnable);
					// If state 1 arrives while waiting, the whole open starts again from the top
					// and reconnects with mStatus back at 2.
					return TSP_Open(dev);
				}
				if (mStatus == 3) {
					if (mBluetoothLeService == null)
					{
					}

					mBluetoothLeService.doDiscoverServices();
					/* 等待服务搜索完毕 */
					while (!serviceDiscoveryFinished && (isWaitingTimes < maxWaitTimes)) {
						if (mStatus == 1) {
							isWaiting = false;
							tspSendHandle.removeCallbacks(runnable);
							return TSP_Open(dev);
						}
					}

					List<BluetoothGattService> ServiceList = mBluetoothLeService.getSupportedGattServices(); //获取服务列表

					// With no service list the link is closed and the device state is set to 1.
					if (ServiceList == null) {

						isWaiting = false;
						tspSendHandle.removeCallbacks(runnable);
						TSP_Close(dev);
						dev.iState = 1;
						return Integer.MIN_VALUE;
					}


					// The first service that matches either receive UUID sets nPojectNum, which
					// then picks the matching receive characteristic and transmit service and
					// characteristic UUIDs.
					for (int m = 0; m < ServiceList.size(); m++) {

						if (ServiceList.get(m).getUuid()
								.equals(UUID_CLIENT_RX_SERVICES_CONFIG)) {

							mBluetoothGattRxService = ServiceList.get(m);
							nPojectNum = 0;
							break;
						}else if (ServiceList.get(m).getUuid().equals(UUID_CLIENT_RX_SERVICES_CONFIG_CEB))
						{
							nPojectNum = 1;
							mBluetoothGattRxService = ServiceList.get(m);
							break;
						}
					}

					if (mBluetoothGattRxService != null)
					{
						List<BluetoothGattCharacteristic> charaRxList;
						int TRxcharaProp;
						charaRxList = mBluetoothGattRxService
								.getCharacteristics();

						int size = charaRxList.size();
						boolean bFlag = false;
						int k;
						int m;
						for (k = 0; k < size; k++) {
							if (nPojectNum == 0) {
								if (charaRxList.get(k).getUuid().equals(UUID_CLIENT_RX_CHARACTERISTIC_CONFIG)) {
									bFlag = true;
									break;
								}
							}else if(nPojectNum == 1)
							{
								if (charaRxList.get(k).getUuid().equals(UUID_CLIENT_RX_CHARACTERISTIC_CONFIG_CEB)) {
									bFlag = true;
									break;
								}
							}
						}

						if(bFlag)
						{
							mRxCharacteristic = charaRxList.get(k);
							TRxcharaProp = charaRxList.get(k).getProperties();

							if ((TRxcharaProp | 0x10) > 0) {

								LogManagerMiddWare.MiddAndTransD(TAG, "enable notification k="+k+"UUId="+charaRxList.get(k).getUuid());
								// Cleared before the request so the loop below waits until the
								// service sets it again for this notification write.
								BluetoothLeService.desWriteFin = false;
								mBluetoothLeService.setCharacteristicNotification(

										charaRxList.get(k), true, charaRxList.get(k).getUuid());

								while ((!BluetoothLeService.desWriteFin) && (isWaitingTimes < maxWaitTimes)) {
									if (mStatus == 1) {
										isWaiting = false;
										tspSendHandle.removeCallbacks(runnable);
										return TSP_Open(dev);
									}
								}

								// The flag is still clear only when the tick limit ran out, so the
								// link is closed.
								if (!BluetoothLeService.desWriteFin) {
									isWaiting = false;
									tspSendHandle.removeCallbacks(runnable);
									dev.iState = mStatus;
									TSP_Close(dev);
									return Integer.MIN_VALUE;
								}

							}
						}

						// The transmit service is searched in the same list with the UUID set
						// chosen by nPojectNum.
						for (m = 0; m < ServiceList.size(); m++) {

							if (nPojectNum == 0) {
								if (ServiceList.get(m).getUuid().equals(UUID_CLIENT_TX_SERVICES_CONFIG)) {
									mBluetoothGattTxService = ServiceList.get(m);
									break;
								}
							}else if (nPojectNum == 1)
							{
								if (ServiceList.get(m).getUuid().equals(UUID_CLIENT_TX_SERVICES_CONFIG_CEB)) {
									mBluetoothGattTxService = ServiceList.get(m);
									break;
								}
							}
						}

						if (mBluetoothGattTxService != null)
						{
							List<BluetoothGattCharacteristic> charaTxList;
							charaTxList = mBluetoothGattTxService
									.getCharacteristics();
							int size1 = charaTxList.size();

							for (int k1 = 0; k1 < size1; k1++) {
								if (nPojectNum == 0) {
									if (charaTxList.get(k1).getUuid().equals(UUID_CLIENT_TX_CHARACTERISTIC_CONFIG)) {
										mTxCharacteristic = charaTxList.get(k1);
										break;
									}

								}else if (nPojectNum == 1)
								{
									if (charaTxList.get(k1).getUuid().equals(UUID_CLIENT_TX_CHARACTERISTIC_CONFIG_CEB)) {
										mTxCharacteristic = charaTxList.get(k1);
										break;
									}
								}
							}


								isWaiting = false;
								tspSendHandle.removeCallbacks(runnable);

							// The caller sees the final connection state through dev.iState.
							dev.iState = mStatus;

							try{
								Thread.sleep(1000);
							}catch (InterruptedException e){
								e.printStackTrace();
							}


							return 0;
						}
						else
						{
							isWaiting = false;
							tspSendHandle.removeCallbacks(runnable);
							dev.iState = mStatus;
							TSP_Close(dev);
							return Integer.MIN_VALUE;
						}
					} else {
						isWaiting = false;
						tspSendHandle.removeCallbacks(runnable);
						dev.iState = mStatus;
						TSP_Close(dev);
						return Integer.MIN_VALUE;
					}

				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A connect that never reached state 3 or 1 within the tick limit is disconnected
			// before failing.
			TSP_Close(dev);
			isWaiting = false;
			tspSendHandle.removeCallbacks(runnable);
			dev.iState = mStatus;
			return Integer.MIN_VALUE;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Disconnects and waits for the service to report state 1. Returns 0 when it does and 1 if the
	 * tick limit runs out; iInUse is cleared either way.
	 */
	public int TSP_Close(DEVICE dev) {
		dev.iInUse = 0;

		isWaitingTimes = 0;
		isWaiting = true;
		synchronized (tspSendHandle){
			tspSendHandle.post(runnable);
		}
		mBluetoothLeService.disconnect();
		boolean bSucceed=false;
		while (isWaitingTimes < maxWaitTimes) {

			if (mStatus == 1) {

				bSucceed=true;
				break;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isWaiting = false;
		tspSendHandle.removeCallbacks(runnable);
		if(!bSucceed){
			return 1;

		}
		return 0;
	}

	public void senddata(String strCommand) {
		sendStr = strCommand;
		int sendlen = sendStr.length() / 2;

		// These two fixed 10-byte commands are written as given, without the 10-byte header.
		if (sendStr.equals("62000000000000000000")
				|| sendStr.equals("63000000000000000000")) {
			SendApduByte = PubUtils.StrToHex(sendStr);
			mTxCharacteristic.setValue(SendApduByte);
			mBluetoothLeService.writeCharacteristic(mTxCharacteristic);

		} else {

			// Up to 10 APDU bytes plus the 10-byte header fit in one 20-byte write.
			if (sendlen <= 10) {
				SendApduByte = AdpuToDataCcid(sendStr, 0);
				mTxCharacteristic.setValue(SendApduByte);
				mBluetoothLeService.writeCharacteristic(mTxCharacteristic);
			} else {
				int packNum;
				SendApduByte = AdpuToDataCcid(sendStr, 0);

				// Rounds up, so a 45-byte frame goes out as writes of 20, 20 and 5 bytes, each
				// after a 20 ms sleep.
				packNum = SendApduByte.length / 20;
				if (SendApduByte.length % 20 != 0) {
					packNum++;
				}
				for (int i = 0; i < packNum; i++) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == packNum - 1) {
						byte[] tmp = new byte[SendApduByte.length - i * 20];

						System.arraycopy(SendApduByte, i * 20, tmp, 0,
								SendApduByte.length - i * 20);
						mTxCharacteristic.setValue(tmp);

					} else {
						byte[] tmp = new byte[20];

						System.arraycopy(SendApduByte, i * 20, tmp, 0, 20);
						mTxCharacteristic.setValue(tmp);
					}
					mBluetoothLeService.writeCharacteristic(mTxCharacteristic);
				}
			}
		}
	}

	/**
	 * Sends one hex APDU and blocks until a reply, a timeout or state 1. Returns 0 with the reply
	 * in ret, 1 on timeout, 3 when state 1 ends the wait (ret.SW -1), and Integer.MIN_VALUE for an
	 * empty or odd-length string. It is synchronized, so each instance has one APDU using nRet at
	 * a time.
	 */
	public synchronized int TSP_Apdu(DEVICE dev, boolean bEncryptMode,
			String strCommand, RetDataAPDU ret, int nTimeOut) {

		currenttime = System.currentTimeMillis();
		// Clearing SW and both counters before sending keeps an old or half-built reply from being
		// taken as this command's answer.
		nRet.SW = 0;
		cur_apdu_len = 0;
		BLE_APDU_LEN = 0;
		sendStr = strCommand;

		if (strCommand.length() % 2 == 0 && strCommand.length() != 0) {

			// In encrypt mode nothing is written here and no data is copied out; only the status
			// word is awaited.
			if (!bEncryptMode) // 发送原文模式

			{
				senddata(strCommand);
			}
			isWaitingTimes = 0;
			isWaiting = true;
			iRepeatSendTimes = 0;

			tspSendHandle.post(runnable);

			// Either branch sets a limit of 1000 ticks.
			if ((strCommand.indexOf("7E4300000c") != -1)
					|| (strCommand.indexOf("7E400000") != -1)
					|| (strCommand.indexOf("7E4B0200") != -1)
					|| (strCommand.indexOf("7E41000011") != -1)) {

				nWaitCounter = 1000;
			} else {
				nWaitCounter = 1000;
			}
			while (true) {
				// The timeout is checked before the reply on each pass.
				if (isWaitingTimes >= nWaitCounter) //超时
				{
					isWaiting = false;
					tspSendHandle.removeCallbacks(runnable);
					dev.iState = mStatus;

					return 1;
				} else if (nRet.SW != 0) {

					// These three status words cause a new send with a reset tick count, at most 3
					// times; after that the status is returned as it stands.
					if ((nRet.SW == 0x6A88 || nRet.SW == 0x9401 || nRet.SW == 0x7900)
							&& (iRepeatSendTimes < 3)) //命令发送不成功，重新发送
					{
						isWaitingTimes = 0;
						nRet.SW = 0;
						iRepeatSendTimes++;
						if (!bEncryptMode) {
							senddata(strCommand);
						}
					} else {
						ret.SW = nRet.SW;

						if (!bEncryptMode) {
							ret.retDataLen = nRet.retDataLen;

							System.arraycopy(nRet.retData, 0, ret.retData, 0,
									ret.retDataLen);
						}
						isWaiting = false;
						tspSendHandle.removeCallbacks(runnable);

						// Time elapsed since entry, including any resends.
						ret.timer_ms = (int) (System.currentTimeMillis() - currenttime);
						return 0;
					}
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(mStatus == 1){
					break;
				}
			}
			ret.SW = -1;

			dev.iState = mStatus;

			isWaiting = false;
			tspSendHandle.removeCallbacks(runnable);
			return 3;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Frame layout: byte 0 is 0x6f, bytes 1 to 4 hold the APDU length little-endian, byte 8 holds
	 * nPackNum, and the APDU bytes follow. For example "00A4040000" gives 15 bytes with byte 1
	 * equal to 5. "reset" gives a header-only frame with byte 8 set to 0x10, and null gives a
	 * header starting with 0x62.
	 */
	public byte[] AdpuToDataCcid(String Adpu, int nPackNum) {
		byte[] ApduField;
		byte[] ccidCmd;
		int type = 1;

		if (Adpu == null) {
			type = 0;
		} else if (Adpu.equals("reset")) {
			type = 2;
		} else {
			type = 1;
		}

		if (type == 0 || type == 2 ) {
			ccidCmd = new byte[10];
		}
		else {
			ccidCmd = new byte[Adpu.length() / 2 + 10];
		}
		switch (type) {
		case 1:

			ApduField = PubUtils.StrToHex(Adpu);
			long ulApduLen = Adpu.length() / 2;
			for (int i = 0; i < ApduField.length; i++) {
				ccidCmd[i + 10] = ApduField[i];
			}

			ccidCmd[0] = 0x6f;
			ccidCmd[1] = (byte) ulApduLen;
			ccidCmd[2] = (byte) (ulApduLen >> 8);
			ccidCmd[3] = (byte) (ulApduLen >> 16);
			ccidCmd[4] = (byte) (ulApduLen >> 24);
			ccidCmd[5] = 0x00;
			ccidCmd[6] = 00;
			ccidCmd[7] = 00;
			ccidCmd[8] = (byte) nPackNum;
			ccidCmd[9] = 0x00;
			break;
		case 2:
			ccidCmd[0] = 0x6f;
			ccidCmd[1] = 0x00;
			ccidCmd[2] = 0x00;
			ccidCmd[3] = 0x00;
			ccidCmd[4] = 0x00;
			ccidCmd[5] = 0x00;
			ccidCmd[6] = 0x00;
			ccidCmd[7] = 0x00;
			ccidCmd[8] = 0x10;
			ccidCmd[9] = 0x00;
			break;
		case 0:
			ccidCmd[0] = 0x62;
			ccidCmd[1] = 0x00;
			ccidCmd[2] = 0x00;
			ccidCmd[3] = 0x00;
			ccidCmd[4] = 00;
			ccidCmd[5] = 0x00;
			ccidCmd[6] = 00;
			ccidCmd[7] = 00;
			ccidCmd[8] = 00;
			ccidCmd[9] = 0x00;
			break;
		}
		return ccidCmd;

	}

	public int TSP_Reset(DEVICE dev, RetDataAPDU retAPDU) {
		// Sends a 5-byte all-zero APDU through the normal APDU path.
		return TSP_Apdu(dev, false, "0000000000", retAPDU, 1);
	}
	// 清理全局变量
	public void TSP_DestroyParams() {
		// 释放蓝牙资源

			if (mBluetoothLeService != null)
			{
				mBluetoothLeService.close();
			}

		// 释放线程
		if (mythread != null) {
			// quit() discards queued messages, so a pending tick runnable never runs.
			mythread.quit();
			mythread = null;

		}
		if (Messagethread != null) {

			Messagethread.quit();
			Messagethread = null;
		}
		if (writeThread != null) {
			writeThread.quit();
			writeThread = null;

		}

		LogManagerMiddWare.MiddAndTransD("sss", "----------3 关闭");

	}

	/**
	 * Returns null in every case; TSP_Open, TSP_Close and TSP_Apdu report state through
	 * dev.iState.
	 */
	public DEVICE TSP_GetDevState() {
		return null;
	}

}
