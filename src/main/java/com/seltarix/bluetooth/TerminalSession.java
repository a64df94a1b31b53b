/*
 * Drives a card terminal over a TcpConnection. open starts the connection and polls until it
 * reports connected. transmitApdu puts a 10-byte header in front of a hex command, sends it, and
 * polls until MessageHandler, on its own HandlerThread, stores a reply with a nonzero status word.
 * Both waits are bounded by waitTicks, which TimeoutWaiter raises every 50 ms on a second
 * HandlerThread while waiting is true, while the caller sleeps 5 ms between checks. The fields
 * state, response, waiting and waitTicks are written on those threads and read by the caller.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BufferFlags;
import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ProtocolConstants;
import com.seltarix.bluetooth.protocol.ResponseBuffer;
import com.seltarix.util.HexUtil;

import java.util.Arrays;

public final class TerminalSession extends MspDriver implements
		ProtocolConstants, BufferFlags {

	private static final boolean DEBUG = true;


	/**
	 * These values match the literal cases in MessageHandler.handleMessage: 1 sets state, 2 stores
	 * received data and 5 shows a toast. Values 3 and 4 have no case there.
	 */
	private static int MSG_STATE = 1;

	private static int MSG_RECEIVE = 2;

	private static int MSG_STATUS = 3;

	private static int MSG_RESERVED = 4;

	private static int MSG_TOAST = 5;


	/**
	 * MessageHandler reads the toast text from the message's data bundle under this key.
	 */
	private static String TOAST_KEY = "toast";

	private static int CMD_POWER_ON = 1;

	private static int CMD_POWER_OFF = 2;

	private static int CMD_RESET = 3;

	private static int CMD_SELECT = 4;

	private static int CMD_READ = 5;

	private static int CMD_WRITE = 6;

	private static int CMD_VERIFY = 7;

	private static int CMD_ATR = 8;

	private static int CMD_STATUS = 9;


	Context context = null;

	/**
	 * In a static initializer, the first frame of a new stack trace belongs to this class, so this
	 * yields its fully qualified name for the log tag.
	 */
	private static String CLASS_NAME = (new Exception()).getStackTrace()[0]
			.getClassName();
	private static String LOG_TAG = "<" + CLASS_NAME + ">";


	private static int HEADER_SIZE = 10;

	private boolean reservedFlag1;

	private boolean reservedFlag2;

	private BluetoothAdapter bluetoothAdapter;

	private boolean logApdu = false;

	private boolean logState = true;

	private boolean logVerbose = true;

	private byte[] commandBuffer = new byte[HEADER_SIZE];

	private TcpConnection connection = null;

	public ResponseBuffer response = new ResponseBuffer();

	public TerminalSession(Context context) {

		if (!logApdu && !logState) {
			boolean verbose = logVerbose;
		}

		this.context = context;

		waitThread = new HandlerThread("tspWait");
		waitThread.start();
		waitHandler = new Handler(waitThread.getLooper());

		messageThread = new HandlerThread("tspMessage");
		messageThread.start();
		messageHandler = new MessageHandler(this, messageThread.getLooper());

		connection = new TcpConnection(context, messageHandler);
	}
 
	

	/**
	 * waiting and waitTicks are package-private so TimeoutWaiter can read the flag and raise the
	 * count. Setting waiting to false ends its loop.
	 */
	boolean waiting = false;

	private HandlerThread waitThread = null;

	private HandlerThread messageThread = null;

	int waitTicks = 0;


	private Runnable waitTask = new TimeoutWaiter(this);

	private Handler waitHandler = null;

	private Handler messageHandler = null;

	/**
	 * MessageHandler writes this when message 1 arrives. transmitApdu sends nothing unless it
	 * equals MODE_CONNECTED.
	 */
	int state = STATE_IDLE;

	@Override
	public final int open(DeviceInfo2 parameters) {

		if (parameters.enabled) {
			parameters.openState = 1;
			parameters.channel = 1;
			parameters.protocol = 2;
		} else {
			return ERROR_NOT_ENABLED;
		}

		waitTicks = 0;
		waiting = true;

		// disconnect sets connection to null, so a later open builds a new one on the same message
		// handler.
		if (connection == null) {
			connection = new TcpConnection(context, messageHandler);
		}
		connection.connect();
		synchronized (waitHandler) {
			waitHandler.post(waitTask);
		}

		// 100 ticks at 50 ms each gives about 5 seconds before open gives up with ERROR_GENERIC.
		int maxWait = 100;
		while (waitTicks < maxWait) {
			if (connection.state == MODE_CONNECTED) {
				waiting = false;
				waitHandler.removeCallbacks(waitTask);
				parameters.state = connection.state;
			 
				return RESULT_OK;
			}
			
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		 
		}
		
		waiting = false;
		waitHandler.removeCallbacks(waitTask);
		parameters.state = connection.state;
		return ERROR_GENERIC;
	}

	@Override
	public final int transmit(DeviceInfo2 parameters, ResponseBuffer response) {
		return transmitApdu(parameters, false, "0000000000", response);
	}

	@Override
	public final int transmitApdu(DeviceInfo2 parameters, boolean enableLrc,
			String commandPdu, ResponseBuffer response) {

		if (this.state != MODE_CONNECTED) {
			parameters.state = this.state;
			return ERROR_GENERIC;
		}

		// Each byte takes two hex characters. For example, a 20-character commandPdu gives length
		// 10 and a 20-byte framed buffer.
		int length = commandPdu.length() / 2;
		byte[] commandLength = HexUtil.intToBytes(length); 
 
		// The header buffer is reused across calls, so it is cleared to drop bytes left by an
		// earlier command.
		Arrays.fill(commandBuffer, (byte) 0);

		// Header: marker byte followed by the encoded command length
		commandBuffer[0] = (byte) 111;
		for (int i = 0; i < commandLength.length; i++) {
			commandBuffer[i + 1] = commandLength[i];
		}

		byte[] commandBytes = HexUtil.hexToBytes(commandPdu);

		// The framed buffer holds the 10-byte header followed by the command bytes; it is logged
		// and sent.
		byte[] fullCommandBuffer = new byte[HEADER_SIZE + length];

		System.arraycopy(commandBuffer, 0,
				fullCommandBuffer,
				0,
				HEADER_SIZE);

		System.arraycopy(commandBytes, 0,
				fullCommandBuffer,
				HEADER_SIZE,
				commandPdu.length() / 2);

		if (logApdu) {
			String text = HexUtil.bytesToHex(fullCommandBuffer);
			Log.d(LOG_TAG, "SendStr="+text);
		}
		// Clearing the status first lets the loop below take any nonzero status as the reply to
		// this command. MessageHandler sets status only after data and length.
		this.response.status = 0;
		connection.sendString(HexUtil.bytesToHex(fullCommandBuffer));
		
		waitTicks = 0;
		waiting = true;
		synchronized (waitHandler) {
			waitHandler.post(waitTask);
		}

		// 500 ticks at 50 ms each allows about 25 seconds for a reply.
		int maxWait = 50 * 10;
		while (waitTicks < maxWait) {
			if (this.response.status != 0) {

				// Copies the reply from the session's buffer into the caller's, whose data array
				// must hold response.length bytes.
				response.status = this.response.status;
				response.length = this.response.length;
				
				System.arraycopy(this.response.data, 0, response.data, 0,
						response.length);

				parameters.state = this.state;

				waiting = false;
				waitHandler.removeCallbacks(waitTask);

				if (logApdu) {
					String text = HexUtil.bytesToHex(response.data, response.length + 2);
					Log.d(LOG_TAG, "RcvStr=" + text);
				}
				return RESULT_OK;
			}

			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		waiting = false;
		waitHandler.removeCallbacks(waitTask);

		parameters.state = this.state;
		return ERROR_GENERIC;
	}

	@Override
	public final int openSecondary(DeviceInfo2[] parameters) {
		// The array needs at least two entries, and only the second is changed.
		parameters[1].deviceType = 131072;
		parameters[1].enabled = true;
		return RESULT_OK;
	}

	@Override
	public final void release() {

		if (connection != null) {
			connection.disconnect();
		}

		if (waitThread != null) {
			waitThread = null;
		}

		if (messageThread != null) {
			messageThread = null;
		}
	}

	@Override
	public final int disconnect(DeviceInfo2 parameters) {
		parameters.openState = 0;

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		return RESULT_OK;
	}

}
