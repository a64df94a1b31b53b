/*
 * Answers contactless payment command APDUs for one stored card: dispatchCommand checks the CLA
 * and INS bytes and either answers directly or hands the command to a handler. A select (INS 0xA4)
 * goes through routeCommand, which loads the card through PBOCData and replies with a 6F template.
 * A later 0xA8 command goes through processPayment and executePayment: terminal data is copied
 * into the shared PBOCBuffers, then decidePath, decideAction, processOffline or runTransaction,
 * and buildTradeResponse compute a MAC through TradeSession. buildTradeApdu then packs the result
 * into a 77 template. Card, buffer, session and LUK state sit in static fields shared by every
 * instance, and the 0xA8 path only works after a matching select has set paymentPending and bit
 * 0x01 of certBuffer[0]. MessageHandler reports finished or failed payments on the main thread.
 */
package com.hb.hce.trade;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.hb.hce.bean.TLVObject;
import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.trade.bean.CardData;
import com.hb.hce.trade.bean.DefaultPBOCData;
import com.hb.hce.trade.bean.LukModel;
import com.hb.hce.trade.bean.PBOCBuffers;
import com.hb.hce.trade.bean.PBOCData;
import com.hb.hce.trade.bean.TransactionRecord;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;
import com.hb.hce.util.RandomStrings;
import com.hb.hce.util.TlvParser;
import com.hb.hce.util.pbocutil.ByteArrayUtil;
import com.hb.hce.util.pbocutil.ByteCompare;
import com.hb.hce.util.pbocutil.DesMacEngine;
import com.hb.hce.util.pbocutil.ScreenState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Every per-transaction field below except offset, the two text buffers, lastSuccess and
 * paymentPending is static, so all TradeProcessor instances share the loaded card, buffers and
 * session.
 */
@SuppressLint("SimpleDateFormat")
public class TradeProcessor {
	/**
	 * Loaded in executePayment from the card's LUK bytes and ATC. MessageHandler case 0 and
	 * writeRecordData read it later, so it must be set before either runs.
	 */
	private static LukModel lukModel = null;
	/**
	 * Receives the first 4 bytes of the last element that buildTradeResponse copies into the MAC
	 * input.
	 */
	private static byte lastTag[] = new byte[4];
	/**
	 * Write cursor into the 37-byte MAC input in buildTradeResponse; that method sets it to 0 both
	 * before and after it is used.
	 */
	private short offset = 0;
	/**
	 * tagValues and textValues collect chunked 0xEF command data across calls to parseTlvResponse.
	 * Because they are instance fields, every chunk must reach the same instance, and both are
	 * emptied once the final chunk is handled.
	 */
	private StringBuffer tagValues = new StringBuffer();
	private StringBuffer textValues = new StringBuffer();
	/**
	 * Overwritten with cardData.cardBrand each time the card record is loaded.
	 */
	public static String terminalId = "";
	private static CardData cardData;
	/**
	 * Payment amount set by updateAmount. The hex digits of currencyBuffer are read as a decimal
	 * number and divided by 100, so 00 00 00 00 15 00 gives 1500 / 100 = 15.0.
	 */
	private static double amount = 0;
	private static String lastDataHex = "";
	/**
	 * When false, a 0xA8 command is refused with 0x6986 after the ATC has already been advanced.
	 */
	public static boolean allowed = true;
	public static PBOCData pbocData = null;
	public static MessageHandler messageHandler = new MessageHandler();
	/**
	 * Only checked in checkScreenStatus: when the online code is present and it is false, the
	 * payment is refused with 0x6986.
	 */
	public static boolean offlineEnabled = false;
	/**
	 * Gates INS 0xEF; while false, such commands get 0x6D00.
	 */
	private static boolean ready = true;

	public static boolean checkTrade(String tagHex, String textData,
			String serialNumber, String merchantCode, String orderId,
			String macHex) {
		return false;
	}

	/**
	 * Reports finished (what == 0) or failed (what == 1) payments to the data
	 * layer on the main thread.
	 */
	private static final class MessageHandler extends Handler {
		/**
		 * Bound to the main looper, so handleMessage runs on the main thread whatever thread calls
		 * sendEmptyMessage.
		 */
		public MessageHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(final Message msg) {
			// Messages are handled later on the main thread, so amount, statusBuffer and
			// cardRecord are read as they are then, not as they were when the message was sent.
			// Case 0 follows a successful payment and case 1 a failed LUK update.
			switch (msg.what) {
			case 0:
				if ((lukModel == null) || (cardData == null))
					break;
				final TransData consumedData = new TransData();
				consumedData.setTransType(HandleData
						.byteToHex(pbocBuffers.statusBuffer[0]));
				consumedData.setTransDate(new Date(System.currentTimeMillis()));
				consumedData.setTransAmount(amount);
				getPBOCData().notifyLukConsumed(lukModel.appId,
						cardRecord, consumedData);
				break;
			case 1:
				if (cardData == null)
					break;
				TransData updateData = new TransData();
				updateData.setTransType(HandleData
						.byteToHex(pbocBuffers.statusBuffer[0]));
				updateData.setTransDate(new Date(System.currentTimeMillis()));
				updateData.setTransAmount(amount);
				getPBOCData().notifyLukUpdate(
						cardRecord, updateData);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True once the card record has loaded. routeCommand skips reloading while it is true, and
	 * each 0xA8 command clears it so that the next select reloads.
	 */
	private boolean lastSuccess;
	/**
	 * Set by buildPreparedCommand after a matching select and required by processPayment.
	 * dispatchCommand clears it after every 0xA8 command, so each payment needs its own select.
	 */
	private boolean paymentPending;
	/**
	 * A new instance is created on every select in routeCommand, so all buffer contents from
	 * earlier commands are dropped.
	 */
	private static PBOCBuffers pbocBuffers;
	private static CardRecord cardRecord;
	/**
	 * Copied over the first 4 bytes of typeBuffer at the start of each payment in executePayment,
	 * before later steps change individual bits.
	 */
	private final static byte[] fixedHeader = new byte[] { 0x03, 0x20, 0, 0 };

	public void reset() {
	}

	/**
	 * Zeroes the first 6 bytes of sequenceBuffer; restartFlow calls it before rerunning
	 * runTransaction.
	 */
	public static void resetTerminalBuffer() {
		byte[] data = pbocBuffers.sequenceBuffer;
		short dataOff = 0;
		short size = 6;
		byte bValue = 0;
		ByteArrayUtil.fill(data, dataOff, size, bValue);
	}

	/**
	 * Same zeroing as resetTerminalBuffer; processOffline calls it when bit 0x01 of rawAid[2] is
	 * set.
	 */
	public static void clearTerminalBuffer() {
		byte[] data = pbocBuffers.sequenceBuffer;
		short dataOff = 0;
		short size = 6;
		byte bValue = 0;
		ByteArrayUtil.fill(data, dataOff, size, bValue);
	}

	/**
	 * Decides whether a select goes to handleInitCommand instead of handleSelect. Lc at index 4
	 * must be 14, and the 14 data bytes from index 5 must exist, or false is returned.
	 */
	private static boolean isValidHeader(byte[] commandApdu) {
		boolean flag = false;
		if ((commandApdu == null) || (commandApdu.length <= 0)
				|| (commandApdu[4] != 14))
			return flag;
		byte[] data = new byte[14];
		try {
			System.arraycopy(commandApdu, 5, data, 0, data.length);
		} catch (Exception e) {
			return flag;
		}
		if (commandApdu[4] != data.length) {
			byte[] data1 = data;
			short dataOff = 0;
			short size = (short) data.length;
			byte bValue = 0;
			ByteArrayUtil.fill(data1, dataOff, size, bValue);
			return flag;
		}
		String macAddress = HandleData.bytesToHexString1(commandApdu);
		try {
			// With Lc 14 the range is 10 to (5 + 14) * 2 = 38, which is the 28 hex digits of the
			// data field after the 5 header bytes (10 digits).
			macAddress = macAddress.substring(10, (5 + commandApdu[4]) * 2);
		} catch (Exception exception1) {
			RandomStrings.getRandomString();
			return flag;
		}
		if (macAddress.equalsIgnoreCase("") || macAddress.contains("")) {
			RandomStrings.getRandomString();
			RandomStrings.getRandomString();
			flag = true;
		}
		return flag;
	}

	/**
	 * Creates the DefaultPBOCData on first use; every card, LUK and screen query in the class goes
	 * through it.
	 */
	public static PBOCData getPBOCData() {
		if (pbocData == null)
			pbocData = new DefaultPBOCData();
		return pbocData;
	}

	/**
	 * Recreated with a new DesMacEngine on every select; buildTradeResponse uses it to consume a
	 * LUK and to compute the MAC.
	 */
	private static TradeSession tradeSession;

	/**
	 * Loads the card only if none is cached, then compares the select data field with
	 * cardNumberBytes. On a match it goes on to handleReadRecord; otherwise it answers 0x6283. A
	 * failed load gives 0x6984.
	 */
	private byte[] handleSelect(byte[] arg, boolean flag) {
		byte commandData[];
		if (cardData == null) {
			try {
				cardRecord = getPBOCData().getDatabase();
				cardData = getPBOCData().toCardData(cardRecord);
				terminalId = cardData.cardBrand;
			} catch (Exception exception) {
				exception.printStackTrace();
				return (new byte[] { 105, -124 });
			}
			if (cardData == null)
				return (new byte[] { 105, -124 });
			if ((cardData.cardNumberBytes == null)
					|| (cardData.cardNumberBytes.equals(""))) {
				commandData = (new byte[] { 98, -125 });
				return commandData;
			}
		}
		// Dropping 10 hex digits removes the 5-byte header. dispatchCommand has already cut any
		// trailing Le, so only the data field is compared.
		String data = HandleData.bytesToHexString1(arg).substring(10);
		if (data.equalsIgnoreCase(HandleData
				.bytesToHexString1(((CardData) (cardData)).cardNumberBytes))) {
			commandData = handleReadRecord(arg, flag);
		} else {
			RandomStrings.getRandomString();
			commandData = (new byte[] { 98, -125 });
		}
		return commandData;
	}

	/**
	 * Needs P1 0x04, P2 0x00 or 0x02 and an Lc of 5 to 16; anything else gives 0x6283. It always
	 * reloads the card, answers 0x6985 when the card has no number or a non-zero status, and
	 * otherwise returns the card number decoded from hex.
	 */
	private byte[] handleInitCommand(byte[] arg, boolean flag) {
		byte commandData[];
		if ((arg[2] == 4) && ((arg[3] == 0) || (arg[3] == 2))) {
			if ((arg[4] >= 5) && (arg[4] <= 16)) {
				try {
					cardRecord = getPBOCData().getDatabase();
					cardData = getPBOCData().toCardData(cardRecord);
					terminalId = cardData.cardBrand;
				} catch (Exception exception) {
					exception.printStackTrace();
					lastSuccess = false;
					return (new byte[] { 105, -124 });
				}
				if (cardData == null) {
					lastSuccess = false;
					commandData = (new byte[] { 105, -124 });
					return commandData;
				}
				if ((cardData.cardNumber == null)
						|| (cardData.cardStatusCode != 0)) {
					lastSuccess = false;
					commandData = (new byte[] { 105, -123 });
					return commandData;
				}
				if (cardData.cardNumber != null) {
					lastSuccess = true;
					commandData = HandleData
							.HexString2Bytes(cardData.cardNumber);
				} else {
					commandData = buildResponseTlv(cardData.cardNumberBytes,
							cardData.sessionKeyBytes);
				}
			} else {
				lastSuccess = false;
				commandData = (new byte[] { 98, -125 });
			}
		} else {
			lastSuccess = false;
			commandData = (new byte[] { 98, -125 });
		}
		return commandData;
	}

	/**
	 * Writes a 9F10 element into arg at off and returns how many bytes it wrote, or 0 when nothing
	 * is written. buildTradeApdu adds that count to its write cursor.
	 */
	public short writeRecordData(byte[] arg, short off, String tag,
			boolean flag) {
		short recordOffset = 0;
		if (!"".equals(cardData.cardTypeCode)
				&& !"".equals(cardData.cardTypeCode)) {
			if ("".equals(cardData.cardTypeCode)) {
				byte[] recordHashBuffer = cardData.pinKeyBytes;
				// 31-byte layout: 9F 10 1C (28) header, pinKeyBytes from index 3 with index 3 then
				// set to 67, typeBuffer from index 5, and the brand-plus-date hex from index 15.
				byte recordBuffer[] = new byte[31];
				recordBuffer[0] = -97;
				recordBuffer[1] = 16;
				recordBuffer[2] = 28;
				System.arraycopy(recordHashBuffer, 0, recordBuffer, 3,
						recordHashBuffer.length);
				recordBuffer[3] = 67;
				System.arraycopy(pbocBuffers.typeBuffer, 0, recordBuffer, 5,
						pbocBuffers.typeBuffer.length);
				String date = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
				if (cardData.cardBrand.length() < 4) {
					int length = 4 - cardData.cardBrand.length();
					for (int i = 0; i < length; i++)
						cardData.cardBrand = "" + cardData.cardBrand;
				}
				byte[] dateHex = HandleData.HexString2Bytes(cardData.cardBrand
						+ date);
				System.arraycopy(dateHex, 0, recordBuffer, 15, dateHex.length);
				System.arraycopy(recordBuffer, 0, arg, off,
						recordBuffer.length);
				ByteArrayUtil.fill(dateHex, (short) 0, (short) dateHex.length,
						(byte) 0);
				ByteArrayUtil.fill(recordBuffer, (short) 0,
						(short) recordBuffer.length, (byte) 0);
				RandomStrings.getRandomString();
				recordOffset = (short) recordBuffer.length;
			}
		} else {
			byte[] recordHashBuffer = cardData.pinKeyBytes;
			// 25-byte layout: 9F 10 16 (22) header, pinKeyBytes from index 3, typeBuffer from
			// index 6 and the decoded LUK dispersion parameter from index 17. Each source must fit
			// before the next offset or it is overwritten.
			byte[] recordBuffer = new byte[25];
			recordBuffer[0] = -97;
			recordBuffer[1] = 16;
			recordBuffer[2] = 22;
			System.arraycopy(recordHashBuffer, 0, recordBuffer, 3,
					recordHashBuffer.length);
			System.arraycopy(pbocBuffers.typeBuffer, 0, recordBuffer, 6,
					pbocBuffers.typeBuffer.length);
			byte lukDispersionBuffer[] = HandleData
					.HexString2Bytes(lukModel.lukDispersionParam);
			System.arraycopy(lukDispersionBuffer, 0, recordBuffer, 17,
					lukDispersionBuffer.length);
			// The record is copied into the caller's array first; the local copies are zeroed
			// afterwards so no key material stays in them.
			System.arraycopy(recordBuffer, 0, arg, off, recordBuffer.length);
			ByteArrayUtil.fill(lukDispersionBuffer, (short) 0,
					(short) lukDispersionBuffer.length, (byte) 0);
			ByteArrayUtil.fill(recordBuffer, (short) 0,
					(short) recordBuffer.length, (byte) 0);
			Logger.logInfo("" + HandleData.bytesToHexString1(recordBuffer));
			recordOffset = (short) recordBuffer.length;
		}
		return recordOffset;
	}

	/**
	 * Builds a transaction record from the card, the current amount, the status byte, the device
	 * MAC address and dateBuffer, and returns whether PBOCData accepts it. executePayment calls it
	 * and does not check the result.
	 */
	public boolean saveTransaction(byte data[]) {
		TransactionRecord transactionRecord = new TransactionRecord();
		transactionRecord.lukBytes = cardData.lukBytes;
		transactionRecord.cardAlias = cardData.cardAlias;
		transactionRecord.amount = new StringBuilder(String.valueOf(amount))
				.toString();
		transactionRecord.transType = HandleData
				.byteToHex(pbocBuffers.statusBuffer[0]);
		transactionRecord.macAddress = getPBOCData().getMacAddress();
		transactionRecord.dateHex = HandleData
				.bytesToHexString1(pbocBuffers.dateBuffer);
		transactionRecord.date = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
		return getPBOCData().canHandle(transactionRecord);
	}

	/**
	 * Returns null on success, and the caller then builds the response with buildTradeApdu. It
	 * returns 0x6985 when the LUK for the current ATC cannot be consumed. Either way the first 8
	 * bytes of the MAC input end up in cryptogramBuffer.
	 */
	public byte[] buildTradeResponse(byte lukAuthMode, String lukId,
			boolean flag) {
		byte result[] = null;
		byte macInput[] = new byte[37];
		if (!(tradeSession.consumeLuk(
				Integer.parseInt(cardData.cardAlias, 16), getPBOCData(), flag, lukModel))) {
			result = (new byte[] { 105, -123 });
			return result;
		}
		// Auth mode 23 uses a 13-byte MAC input: 6 bytes of currencyBuffer, 4 bytes of dateBuffer
		// at 6, the ATC as 2 bytes at 10, and typeBuffer[1] at 12. For example, cardAlias "1A"
		// gives 26, which is written as 00 1A.
		if (lukAuthMode == 23) {
			ByteArrayUtil.copyBytes(pbocBuffers.currencyBuffer, (short) 0,
					macInput, (short) 0, (short) 6);
			ByteArrayUtil.copyBytes(pbocBuffers.dateBuffer, (short) 0, macInput,
					(short) 6, (short) 4);
			ByteArrayUtil
					.writeShort(macInput, (short) 10,
							(short) Integer.parseInt(cardData.cardAlias, 16));
			macInput[12] = pbocBuffers.typeBuffer[1];
			tradeSession.initSession(macInput, (short) 0, (short) 13,
					tradeSession.challenge16);
			ByteArrayUtil.copyBytes(macInput, (short) 0,
					pbocBuffers.cryptogramBuffer, (short) 0, (short) 8);
		} else {
			// The other mode concatenates each mapped terminal element that has a non-zero offset
			// in recordBuffer, then keyBytes, the ATC and 4 bytes of typeBuffer. The total must
			// fit in the 37 bytes of macInput, or copyBytes goes past the end.
			offset = 0;
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				offset += cardData.tlvObjects.get("").getLength();
			}
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				offset += cardData.tlvObjects.get("").getLength();
			}
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				offset += cardData.tlvObjects.get("").getLength();
			}
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				offset += cardData.tlvObjects.get("").getLength();
			}
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				offset += cardData.tlvObjects.get("").getLength();
			}
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				offset += cardData.tlvObjects.get("").getLength();
			}
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				offset += cardData.tlvObjects.get("").getLength();
			}
			if (cardData.tlvObjects.get("").getOffset() != 0) {
				ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer,
						(short) cardData.tlvObjects.get("").getOffset(), macInput,
						offset, (short) cardData.tlvObjects.get("").getLength());
				System.arraycopy(macInput, offset, lastTag, 0, 4);
				offset += cardData.tlvObjects.get("").getLength();
			}
			ByteArrayUtil.copyBytes(cardData.keyBytes, (short) 0, macInput, offset,
					(short) cardData.keyBytes.length);
			offset += cardData.keyBytes.length;
			ByteArrayUtil.writeShort(macInput, offset,
					(short) Integer.parseInt(cardData.cardAlias, 16));
			offset += 2;
			ByteArrayUtil.copyBytes(pbocBuffers.typeBuffer, (short) 0, macInput,
					offset, (short) 4);
			offset = 0;
			// The MAC always runs over all 37 bytes, so any bytes the elements did not fill take
			// part as zeros.
			tradeSession.initSession(macInput, (short) 0, (short) 37,
					tradeSession.challenge16);
			ByteArrayUtil.copyBytes(macInput, (short) 0,
					pbocBuffers.cryptogramBuffer, (short) 0, (short) 8);
		}
		return result;
	}

	/**
	 * Bit 0x08 of the first amountBuffer byte picks runTransaction; otherwise processOffline runs.
	 */
	public byte[] processCommand(String lukId, boolean flag) {
		byte commandData[];
		if ((pbocBuffers.amountBuffer[0] & 8) != 0)
			commandData = runTransaction(flag);
		else
			commandData = processOffline(flag);
		return commandData;
	}

	public byte[] runTransaction(boolean flag) {
		// The mask 0xCF clears bits 0x30 of typeBuffer[1]; for example 0xB0 becomes 0x80.
		// processOffline instead leaves 0x20 set.
		pbocBuffers.typeBuffer[1] &= -49;
		// The third pinKeyBytes byte gives the auth mode; a null result means the MAC succeeded
		// and the 77 response is built next.
		byte response[] = buildTradeResponse(cardData.pinKeyBytes[2],
				cardData.lukBytes, flag);
		if (response == null)
			response = buildTradeApdu(flag);
		return response;
	}

	/**
	 * Builds the select answer 6F [A5 [BF0C [61 [4F additional][50 session]]]] followed by 90 00,
	 * or an empty BF0C when additional is null. Every length is a single byte. For example, an
	 * 8-byte session and a 7-byte additional give 61 length 19, BF0C length 21, A5 length 24, and
	 * a 30-byte reply with 6F length 26.
	 */
	public byte[] buildResponseTlv(byte additional[], byte session[]) {
		byte response[] = null;
		try {
			byte sessionTlv[];
			byte sessionSubTlv[];
			byte additionalSessionTlv[];
			byte tagTable[] = { };
			if (additional != null) {
				sessionSubTlv = new byte[2 + session.length];
				sessionSubTlv[0] = 80;
				sessionSubTlv[1] = (byte) session.length;
				System.arraycopy(session, 0, sessionSubTlv, 2, session.length);
				additionalSessionTlv = new byte[2 + additional.length];
				additionalSessionTlv[0] = 79;
				additionalSessionTlv[1] = (byte) additional.length;
				System.arraycopy(additional, 0, additionalSessionTlv, 2,
						additional.length);
				sessionTlv = new byte[2 + tagTable.length + sessionSubTlv.length
						+ additionalSessionTlv.length];
				sessionTlv[0] = 97;
				sessionTlv[1] = (byte) (tagTable.length + sessionSubTlv.length + additionalSessionTlv.length);
				System.arraycopy(tagTable, 0, sessionTlv, sessionTlv.length
						- tagTable.length, tagTable.length);
				// The 50 element goes at the end of the 61 value and the 4F element right before
				// it, so 4F comes first after the 61 header.
				System.arraycopy(sessionSubTlv, 0, sessionTlv, sessionTlv.length
						- tagTable.length - sessionSubTlv.length,
						sessionSubTlv.length);
				System.arraycopy(additionalSessionTlv, 0, sessionTlv, sessionTlv.length
						- tagTable.length - sessionSubTlv.length
						- additionalSessionTlv.length, additionalSessionTlv.length);
				sessionSubTlv = new byte[3 + sessionTlv.length];
				sessionSubTlv[0] = -65;
				sessionSubTlv[1] = 12;
				sessionSubTlv[2] = (byte) sessionTlv.length;
				System.arraycopy(sessionTlv, 0, sessionSubTlv, 3, sessionTlv.length);
			} else {
				// With no additional data the BF0C element has its length byte left at zero.
				sessionSubTlv = new byte[3];
				sessionSubTlv[0] = -65;
				sessionSubTlv[1] = 12;
			}
			sessionTlv = new byte[2 + sessionSubTlv.length];
			sessionTlv[0] = -91;
			sessionTlv[1] = (byte) sessionSubTlv.length;
			System.arraycopy(sessionSubTlv, 0, sessionTlv, 2, sessionSubTlv.length);
			sessionSubTlv = tagTable;
			additionalSessionTlv = new byte[4 + sessionTlv.length + sessionSubTlv.length];
			additionalSessionTlv[0] = 111;
			additionalSessionTlv[1] = (byte) (sessionTlv.length + sessionSubTlv.length);
			additionalSessionTlv[additionalSessionTlv.length - 2] = -112;
			additionalSessionTlv[additionalSessionTlv.length - 1] = 0;
			System.arraycopy(sessionSubTlv, 0, additionalSessionTlv, 2, sessionSubTlv.length);
			System.arraycopy(sessionTlv, 0, additionalSessionTlv, 2 + sessionSubTlv.length, sessionTlv.length);
			response = additionalSessionTlv;
			lastSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			lastSuccess = false;
			response = (new byte[] { 105, -123 });
		}
		return response;
	}

	/**
	 * When the card has no number, builds 6F [84 signature][A5 [50 session][9F38 dispersion][BF0C
	 * expiry]] and ends it with 6283 if flag is set, otherwise 9000. When the card has a number,
	 * returns atcValue decoded from hex. Both paths set paymentPending, which the next 0xA8
	 * command needs. For example, a 7-byte signature, 8-byte session, 3-byte dispersion and no
	 * expiry give A5 length 19 and a 34-byte reply.
	 */
	public byte[] buildPreparedCommand(byte signature[], byte sessionData[], byte dispersion[], byte expiry[], boolean flag) {
		byte command[] = null;
		if (cardData == null || cardData.cardNumber == null) {
			try {
				byte expirySubTlv[];
				byte dispersionSubTlv[];
				byte expiryTlv[];
				if (expiry != null) {
					expirySubTlv = new byte[3 + expiry.length];
					expirySubTlv[0] = -65;
					expirySubTlv[1] = 12;
					expirySubTlv[2] = (byte) expiry.length;
					System.arraycopy(expiry, 0, expirySubTlv, 3, expiry.length);
				} else {
					expirySubTlv = new byte[3];
					expirySubTlv[0] = -65;
					expirySubTlv[1] = 12;
				}
				expiryTlv = new byte[]{};
				dispersionSubTlv = new byte[3 + dispersion.length];
				dispersionSubTlv[0] = -97;
				dispersionSubTlv[1] = 56;
				dispersionSubTlv[2] = (byte) dispersion.length;
				System.arraycopy(dispersion, 0, dispersionSubTlv, 3, dispersion.length);
				dispersion = new byte[]{};
				byte sessionSubTlv[] = new byte[2 + sessionData.length];
				sessionSubTlv[0] = 80;
				sessionSubTlv[1] = (byte) sessionData.length;
				System.arraycopy(sessionData, 0, sessionSubTlv, 2, sessionData.length);
				// A5 template: 50, 9F38 and BF0C entries
				sessionData = new byte[sessionSubTlv.length + 2 + dispersion.length
						+ dispersionSubTlv.length + expiryTlv.length + expirySubTlv.length];
				sessionData[0] = -91;
				sessionData[1] = (byte) (sessionSubTlv.length + dispersion.length
						+ dispersionSubTlv.length + expiryTlv.length + expirySubTlv.length);
				System.arraycopy(sessionSubTlv, 0, sessionData, 2, sessionSubTlv.length);
				System.arraycopy(dispersion, 0, sessionData, sessionSubTlv.length + 2, dispersion.length);
				System.arraycopy(dispersionSubTlv, 0, sessionData,
						sessionSubTlv.length + 2 + dispersion.length, dispersionSubTlv.length);
				System.arraycopy(expiryTlv, 0, sessionData,
						sessionSubTlv.length + 2 + dispersion.length + dispersionSubTlv.length, expiryTlv.length);
				System.arraycopy(expirySubTlv, 0, sessionData,
						sessionSubTlv.length + 2 + dispersion.length + dispersionSubTlv.length + expiryTlv.length,
						expirySubTlv.length);
				byte signatureSubTlv[] = new byte[2 + signature.length];
				signatureSubTlv[0] = -124;
				signatureSubTlv[1] = (byte) signature.length;
				System.arraycopy(signature, 0, signatureSubTlv, 2, signature.length);
				// Two bytes for the 6F header plus two for the status word, so 6F's length byte
				// counts only the 84 and A5 elements.
				command = new byte[signatureSubTlv.length + 2 + sessionData.length + 2];
				command[0] = 111;
				command[1] = (byte) (signatureSubTlv.length + sessionData.length);
				System.arraycopy(signatureSubTlv, 0, command, 2, signatureSubTlv.length);
				System.arraycopy(sessionData, 0, command, signatureSubTlv.length + 2, sessionData.length);
				if (flag) {
					command[command.length - 2] = 98;
					command[command.length - 1] = -125;
				} else {
					command[command.length - 2] = -112;
					command[command.length - 1] = 0;
				}
				paymentPending = true;
			} catch (Exception e) {
				paymentPending = false;
				command = (new byte[] { 105, -123 });
			}
		} else {
			paymentPending = true;
			Log.e("", paymentPending + "");
			command = HandleData
					.HexString2Bytes(cardData.atcValue);
		}
		return command;
	}

	/**
	 * Index 0 is CLA and index 1 is INS. The INS values handled are 0xA4, 0xA8, 0xCA, 0x84, 0xEF
	 * and 0xB2, and any other value gets 0x6D00. A StatusWordException returns its own data as the
	 * response, and any other exception returns 0x6984; both clear certBuffer[10].
	 */
	public byte[] dispatchCommand(byte[] commandApdu, boolean flag) {
		byte instruction = commandApdu[0];
		byte command = commandApdu[1];
		byte response[] = null;
		try {
			if (command == -92) {
				if (instruction != 0) {
					return (new byte[] { 98, -125 });
				}
				// Lc must match the bytes after the header, with or without a trailing Le. For 00
				// A4 04 00 07 plus 7 bytes (12 total), Lc 7 equals 12 - 5; with an Le byte (13
				// total) it equals 13 - 6. The copy keeps only header and data.
				if (commandApdu.length <= 4
						|| (commandApdu[4] != commandApdu.length - 5 && commandApdu[4] != commandApdu.length - 6))
					return (new byte[] { 98, -125 });
				if (commandApdu[3] == 0 || commandApdu[3] == 2) {
					byte input[] = new byte[5 + commandApdu[4]];
					System.arraycopy(commandApdu, 0, input, 0, 5);
					System.arraycopy(commandApdu, 5, input, 5, commandApdu[4]);
					response = routeCommand(input, flag);
					return response;
				}
				return (new byte[] { 98, -125 });
			}
			if (command == -88) {
				if (instruction != -128) {
					return (new byte[] { 105, -123 });
				}
				// The ATC is kept as a hex string and stops rising at 65535. For example "FFFE"
				// becomes 65535, which sets card status 2, stores it and answers 0x6986 without
				// running the payment.
				int cardAlias = Integer.parseInt(cardData.cardAlias, 16);
				int nextAlias = cardAlias;
				if (cardAlias != 65535)
					nextAlias++;
				if (nextAlias == 65535) {
					cardData.cardStatusCode = 2;
					getPBOCData().updateCardStatus(cardData.lukBytes, cardData.cardStatusCode);
					return (new byte[] { 105, -122 });
				} else {
					// The new ATC is stored only when flag is false; if storing fails the command
					// ends with 0x6984.
					if (!flag) {
						cardData.cardAlias = Integer.toHexString(nextAlias);
						if (!(getPBOCData().updateCardField(cardData.lukBytes, cardData.cardAlias)))
							return (new byte[] { 105, -124 });
					}
					if (cardData.cardStatusCode != 0) {
						return (new byte[] { 106, -126 });
					}
					if (!allowed) {
						return (new byte[] { 105, -122 });
					}
					if (commandApdu.length <= 5
							|| (commandApdu[4] != commandApdu.length - 5 && commandApdu[4] != commandApdu.length - 6)) {
						return (new byte[] { 105, -123 });
					}
					byte input[] = new byte[commandApdu[4] + 5];
					System.arraycopy(commandApdu, 0, input, 0, 5);
					System.arraycopy(commandApdu, 5, input, 5, commandApdu[4]);
					// The payment mode decides how much presence is required: screen on, unlocked,
					// or unlocked with the service ready. A mode not listed applies no screen
					// check.
					ScreenState screenState = getPBOCData().getScreenState();
					switch (getPBOCData().getPaymentMode()) {
					case PAYMODE_SCREEN_ON:
						if (screenState == ScreenState.SCREEN_OFF) {
							return (new byte[] { 105, -122 });
						}
						break;
					case PAYMODE_SCREEN_UNLOCK:
						if (screenState != ScreenState.USER_PRESENT)
							return (new byte[] { 105, -122 });
						break;
					case PAYMODE_APP_UNLOCK:
						if (!(getPBOCData().isServiceReady()
								&& screenState == ScreenState.USER_PRESENT)) {
							return (new byte[] { 105, -122 });
						}
						break;
					default:
						break;
					}
					if (cardData.cardStatusCode != 0) {
						return (new byte[] { 105, -122 });
					}
					response = processPayment(input, flag);
					// Zeroes the copied command once the payment has used it.
					ByteArrayUtil.fill(input, (short) 0, (short) input.length,
							(byte) 0);
					// Only a non-flag run whose reply ends in 90 00 posts the completion message,
					// and it does so before the pending flags are cleared.
					if (!flag && response != null
							&& response[response.length - 2] == -112
							&& response[response.length - 1] == 0)
						messageHandler.sendEmptyMessage(0);
					lastSuccess = false;
					paymentPending = false;
					return response;
				}
			}
			// GET DATA style query. CLA must be 0x80, otherwise 6E00, and the command must be 4 or
			// 5 bytes, otherwise 6700. P1 and P2 form the tag being asked for.
			if (command == -54) {
				if (instruction != -128) {
					response = new byte[2];
					response[0] = 110;
					return response;
				}
				if (commandApdu.length > 5 || commandApdu.length < 4) {
					response = new byte[2];
					response[0] = 103;
					return response;
				}
				byte pool[] = new byte[4];
				if (commandApdu.length == 5)
					System.arraycopy(commandApdu, 0, pool, 0, 4);
				else
					System.arraycopy(commandApdu, 0, pool, 0, 4);
				switch (ByteArrayUtil.readShort(pool, (short) 2)) {
				// Tag 0x9F51: echoes the tag, length 2, then the trackBytes value and 90 00. The
				// 7-byte reply holds exactly 2 bytes of value.
				case -24751:
					response = new byte[7];
					System.arraycopy(commandApdu, 2, response, 0, 2);
					response[2] = 2;
					System.arraycopy(cardData.trackBytes, 0, response, 3,
							cardData.trackBytes.length);
					response[5] = -112;
					response[6] = 0;
					return response;

				// Tags 0x9F79 and 0x9F77 both answer with the tag, length 6, six zero bytes and 90
				// 00, which is 11 bytes.
				case -24711:
					response = new byte[11];
					System.arraycopy(commandApdu, 2, response, 0, 2);
					byte status[] = new byte[9];
					status[0] = 6;
					status[7] = -112;
					System.arraycopy(status, 0, response, 2, status.length);
					return response;

				case -24713:
					response = new byte[11];
					System.arraycopy(commandApdu, 2, response, 0, 2);
					byte status2[] = new byte[9];
					status2[0] = 6;
					status2[7] = -112;
					System.arraycopy(status2, 0, response, 2, status2.length);
					return response;
				}
				response = new byte[2];
				response[0] = 106;
				response[1] = -120;
				return response;
			}
			// Random challenge: needs CLA 0, exactly 5 bytes, P1 and P2 both zero, and an Le of 4
			// or 8. Le 8 gives 8 random bytes plus 90 00, which is 10 bytes.
			if (command == -124) {
				if (commandApdu[0] != 0) {
					response = new byte[2];
					response[0] = 110;
					return response;
				} else if (commandApdu.length != 5) {
					response = new byte[2];
					response[0] = 103;
					return response;
				} else if (commandApdu[2] != 0 || commandApdu[3] != 0) {
					return (new byte[] { 106, -122 });
				} else {
					if (commandApdu[4] != 4 && commandApdu[4] != 8) {
						response = new byte[2];
						response[0] = 106;
						response[1] = -127;
						return response;
					}
					byte size = commandApdu[4];
					byte rand[] = HandleData
							.getHexRandomByte(size);
					response = new byte[size + 2];
					System.arraycopy(rand, 0, response, 0, size);
					response[response.length - 2] = -112;
					response[response.length - 1] = 0;
					return response;
				}
			}
			if (command == -17) {
				if (ready) {
					if (instruction != -128) {
						response = new byte[2];
						response[0] = 110;
						return response;
					} else {
						return parseTlvResponse(commandApdu);
					}
				} else {
					response = new byte[2];
					response[0] = 109;
					return response;
				}
			}
			// Record read keyed on P1 and P2; only P2 0x0C with P1 1 or 2 is answered, and every
			// other pair gets 0x6A82. Record 2 wraps the pin data as 70 [9F63 ...].
			if (command == -78) {
				if (commandApdu[0] != 0) {
					response = new byte[2];
					response[0] = 110;
					return response;
				} else if (cardData == null) {
					response = (new byte[] { 106, -126 });
					return response;
				} else {
					byte p1 = commandApdu[2];
					byte p2 = commandApdu[3];
					switch (p1) {
					default:
						break;

					case 1:
						if (12 == p2) {
							// The reply is 6 bytes longer than keyCheckBytes; the bytes between
							// that data and the final 90 00 stay zero.
							response = new byte[6 + cardData.keyCheckBytes.length];
							byte dataArr[] = new byte[0];
							System.arraycopy(dataArr, 0, response, 0, dataArr.length);
							System.arraycopy(cardData.keyCheckBytes, 0, response,
									dataArr.length, cardData.keyCheckBytes.length);
							response[response.length - 2] = -112;
							response[response.length - 1] = 0;
							return response;
						}
						break;

					case 2:
						if (12 == p2) {
							if (cardData.pinBytes == null
									|| cardData.pinBytes.length == 0) {
								response = new byte[2];
								response[0] = 112;
								return response;
							}
							// tag 9F63
							byte tag[] = new byte[] { -97, 99 };
							byte data[] = TLVObject.convertTLVData(tag,
									cardData.pinBytes);
							// template tag 70
							tag = new byte[] { 112 };
							response = TLVObject.convertTLVData(tag, data);
							if (response.length != 0)
								return response;
						}
						break;
					}
					return (new byte[] { 106, -126 });
				}
			}
		} catch (StatusWordException sw) {
			sw.printStackTrace();
			// Both exception paths reset certBuffer[10]; if no select has created pbocBuffers yet,
			// this line itself would throw.
			pbocBuffers.certBuffer[10] = 0;
			response = sw.data;
			return response;
		} catch (Exception sw) {
			sw.printStackTrace();
			pbocBuffers.certBuffer[10] = 0;
			response = new byte[] { 105, -124 };
			return response;
		}
		response = new byte[2];
		response[0] = 109;
		return response;
	}

	/**
	 * Entry point for each received APDU: logs it and the handling time, and always dispatches
	 * with flag false.
	 */
	public byte[] handleRequest(byte[] arg, Bundle arg1) {
		Logger.logInfo("" + HandleData.bytesToHexString1(arg));
		long time = System.currentTimeMillis();
		pbocData = getPBOCData();
		byte commandData[] = dispatchCommand(arg, false);
		Logger.logInfo("" + (System.currentTimeMillis() - time));
		return commandData;
	}

	/**
	 * Each select starts a fresh transaction: new buffers and a new MAC session, then the
	 * 14-byte-Lc form goes to handleInitCommand and every other form goes to handleSelect. A card
	 * that fails to load stops the select here with its error reply.
	 */
	public byte[] routeCommand(byte[] commandApdu, boolean flag) {
		pbocBuffers = new PBOCBuffers();
		tradeSession = new TradeSession(new DesMacEngine());
		byte response[] = null;
		if (isValidHeader(commandApdu)) {
			response = handleInitCommand(commandApdu, flag);
		} else {
			if (!lastSuccess) {
				response = loadCardInfo();
				if (response != null)
					return response;
			}
			response = handleSelect(commandApdu, flag);
		}
		return response;
	}

	/**
	 * Copies terminal data out of the 0xA8 command into the shared buffers. The 7 skipped bytes
	 * are the 5-byte header plus the 83 tag and its length, so each map offset is relative to the
	 * data. Must run before any code that reads these buffers.
	 */
	public void updateAmount(byte[] commandApdu) {
		ByteArrayUtil.copyBytes(commandApdu, (short) (7 + cardData.tlvObjects
				.get("").getOffset()), pbocBuffers.amountBuffer, (short) 0,
				(byte) cardData.tlvObjects.get("").getLength());
		ByteArrayUtil.copyBytes(commandApdu, (short) (7 + cardData.tlvObjects
				.get("").getOffset()), pbocBuffers.currencyBuffer, (short) 0,
				(byte) cardData.tlvObjects.get("").getLength());
		// A nibble above 9 makes parseDouble throw, and dispatchCommand then answers 0x6984.
		amount = Double.parseDouble(HandleData.bytesToHexString1(pbocBuffers.currencyBuffer)) / 100.0;
		if (cardData.tlvObjects.get("") != null)
			ByteArrayUtil.copyBytes(commandApdu, (short) (7 + cardData.tlvObjects
					.get("").getOffset()), pbocBuffers.countBuffer, (short) 0,
					(byte) cardData.tlvObjects.get("").getLength());
		ByteArrayUtil.copyBytes(commandApdu, (short) (7 + cardData.tlvObjects
				.get("").getOffset()), pbocBuffers.dateBuffer, (short) 0,
				(byte) cardData.tlvObjects.get("").getLength());
		// recordBuffer holds the whole terminal data block of tlvLength bytes, so later offsets
		// into it have no 7-byte shift.
		ByteArrayUtil.copyBytes(commandApdu, (short) 7, pbocBuffers.recordBuffer,
				(short) 0, (short) cardData.tlvLength);
		ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer, (short) cardData.tlvObjects
				.get("").getOffset(), pbocBuffers.statusBuffer, (short) 0,
				(short) cardData.tlvObjects.get("").getLength());
		byte hexString[] = new byte[cardData.tlvObjects.get("").getLength()];
		ByteArrayUtil.copyBytes(pbocBuffers.recordBuffer, (short) cardData.tlvObjects
				.get("").getOffset(), hexString, (short) 0,
				(short) cardData.tlvObjects.get("").getLength());
		lastDataHex = HandleData.bytesToHexString1(hexString);
		ByteArrayUtil.fill(hexString, (short) 0, (short) hexString.length,
				(byte) 0);
	}

	/**
	 * Clears the sequence bytes and reruns runTransaction; executePayment uses it when bit 0x08 of
	 * the first amountBuffer byte is set.
	 */
	public byte[] restartFlow(boolean flag) {
		resetTerminalBuffer();
		return runTransaction(flag);
	}

	public void onEvent(int arg0) {
	}

	/**
	 * Reached after the select AID matches. It checks P1 0x04, P2 0x00 and a data length of 5 to
	 * 16, advances and stores the ATC unless flag is set, sets bit 0x01 of certBuffer[0], which
	 * processPayment needs, and builds the select reply with flag false.
	 */
	public byte[] handleReadRecord(byte[] arg, boolean flag) {
		byte[] commandData = null;
		if ((arg[2] != 4) || (arg[3] != 0)) {
			paymentPending = false;
			commandData = new byte[] { 98, -125 };
			return commandData;
		}
		pbocBuffers.shortBuffer[6] = (short) (arg.length - 5);
		if ((pbocBuffers.shortBuffer[6] < 5) || (pbocBuffers.shortBuffer[6] > 16)) {
			paymentPending = false;
			commandData = new byte[] { 98, -125 };
			return commandData;
		}
		if (!flag) {
			try {
				int atc = Integer.parseInt(cardData.cardAlias, 16);
				int newAtc = atc;
				if (atc != 65535)
					newAtc++;
				// If storing the new ATC fails, a failure message is posted and 0x6986 is
				// returned; paymentPending stays false so no payment can follow.
				if (!getPBOCData().clearLukData(cardData.lukBytes,
						Integer.toHexString(newAtc))) {
					messageHandler.sendEmptyMessage(1);
					paymentPending = false;
					commandData = new byte[] { 105, -122 };
					return commandData;
				}
			} catch (Exception e) {
				e.printStackTrace();
				paymentPending = false;
				commandData = new byte[] { 105, -124 };
				return commandData;
			}
		}
		pbocBuffers.certBuffer[0] = 1;
		commandData = buildPreparedCommand(cardData.cardNumberBytes,
				cardData.sessionKeyBytes, cardData.tlvData,
				cardData.cardHolderData, false);
		return commandData;
	}

	public void onFinish() {
	}

	/**
	 * Records its decision in certBuffer[15]: bit 0x80 or 0x40 set means decidePath goes straight
	 * to processOffline. Otherwise it returns true only when bit 0x02 of the first amountBuffer
	 * byte and bit 0x10 of rawAid[2] are both set. For example, amountBuffer[0] 0x04,
	 * certBuffer[11] bit 0x20 set and rawAid[2] 0x80 set bit 0x80 and return true.
	 */
	public boolean checkPaymentFlags() {
		boolean flag = true;
		if ((pbocBuffers.amountBuffer[0] & 4) != 0) {
			if ((byte) (pbocBuffers.certBuffer[11] & 0x20) == 32) {
				if ((byte) (cardData.rawAid[2] & 0x80) == -128) {
					pbocBuffers.certBuffer[15] |= 0x80;
					return flag;
				}
			} else if ((byte) (cardData.rawAid[2] & 0x40) == 64) {
				pbocBuffers.certBuffer[15] |= 0x80;
				return flag;
			}
		}
		if ((pbocBuffers.amountBuffer[2] & 0x40) != 0) {
			pbocBuffers.certBuffer[15] |= 0x40;
			return flag;
		}
		if (((pbocBuffers.amountBuffer[0] & 2) == 0)
				|| (((byte) cardData.rawAid[2] & 0x10) == 0))
			flag = false;
		return flag;
	}

	/**
	 * Both branches end up choosing runTransaction or processOffline by bit 0x08 of the first
	 * amountBuffer byte.
	 */
	public byte[] processByPaymentMode(boolean flag) {
		byte response[];
		if ((byte) (pbocBuffers.certBuffer[11] & 0x20) == 32) {
			byte paymentMode = (byte) (cardData.rawAid[0] & 0xe0);
			response = (pbocBuffers.amountBuffer[0] & 8) != 0 ? runTransaction(flag)
					: processOffline(flag);
		} else {
			response = processCommand(cardData.lukBytes, flag);
		}
		return response;
	}

	/**
	 * Returns null to let executePayment continue, or an error reply. It is refused with 0x6985 if
	 * the first amountBuffer byte has 0x40 set, lacks 0x20, or has 0x08 set. On success it sets
	 * the type bits in lengthBuffer and typeBuffer[2].
	 */
	public byte[] checkScreenStatus(byte arg[]) {
		if ((pbocBuffers.amountBuffer[0] & 0x40) != 0
				|| ((pbocBuffers.amountBuffer[0] & 0x20) != 32)
				|| ((pbocBuffers.amountBuffer[0] & 8) != 0)) {
			return (new byte[] { 105, -123 });
		}
		pbocBuffers.lengthBuffer[0] = (byte) (pbocBuffers.lengthBuffer[0] & 63);
		pbocBuffers.typeBuffer[2] = 0;
		byte tlv[] = cardData.pan2Bytes;
		// The bytes from index 8 of pan2Bytes are read as pairs; a 12-byte array gives (12 - 8) /
		// 2 = 2 pairs, at 8 and 10.
		byte data[][] = new byte[(tlv.length - 8) / 2][];
		boolean online = false;
		boolean merged = false;
		boolean diff = false;
		boolean split = false;
		for (int i = 0; i < data.length * 2; i += 2) {
			// The 0x3F mask is written back into cardData.pan2Bytes, so the cached card keeps the
			// masked bytes.
			tlv[i + 8] = (byte) (tlv[i + 8] & 0x3f);
			if (tlv[i + 8] == 2)
				diff = true;
			if (tlv[i + 8] == 30)
				split = true;
			if (tlv[i + 8] == 51)
				online = true;
			if (tlv[i + 8] == 49) {
				merged = true;
			}
		}
		if(cardData.cardHolderName.endsWith("")){
			merged = false;
			online = false;
			split = false;
			diff = true;
		}
		if(cardData.cardHolderName.endsWith("")){
			merged = false;
			online = false;
			split = true;
			diff = false;
		}
		// When bit 0x40 of the second amountBuffer byte is set, the first matching code in order
		// diff, online, merged, split chooses the type byte. The online code also needs
		// offlineEnabled, and the merged code needs USER_PRESENT, or the payment is refused with
		// 0x6986.
		if ((pbocBuffers.amountBuffer[1] & 0x40) == 64)
			if (diff && (pbocBuffers.amountBuffer[0] & 4) == 4) {
				pbocBuffers.lengthBuffer[0] = (byte) (pbocBuffers.lengthBuffer[0] | 0x80);
				pbocBuffers.typeBuffer[2] = 110;
			} else if (online
					&& (pbocBuffers.amountBuffer[2] & 0x40) == 64) {
				if (!offlineEnabled)
					return (new byte[] { 105, -122 });
				pbocBuffers.lengthBuffer[1] = (byte) (pbocBuffers.lengthBuffer[1] | 0x80);
				pbocBuffers.typeBuffer[2] = 81;
			} else if (merged && (pbocBuffers.amountBuffer[2] & 0x40) == 64) {
				if (getPBOCData().getScreenState() != ScreenState.USER_PRESENT)
					return (new byte[] { 105, -122 });
				pbocBuffers.lengthBuffer[1] = (byte) (pbocBuffers.lengthBuffer[1] | 0x80);
				pbocBuffers.typeBuffer[2] = -125;
			} else if (split && (pbocBuffers.amountBuffer[0] & 2) == 2) {
				pbocBuffers.lengthBuffer[0] = (byte) (pbocBuffers.lengthBuffer[0] | 0x40);
				pbocBuffers.typeBuffer[2] = 109;
			} else {
				pbocBuffers.lengthBuffer[1] = (byte) (pbocBuffers.lengthBuffer[1] | 0x80);
				pbocBuffers.typeBuffer[2] = 0;
			}
		else {
			pbocBuffers.lengthBuffer[1] = (byte) (pbocBuffers.lengthBuffer[1] | 0x80);
			pbocBuffers.typeBuffer[2] = 0;
		}
		return null;
	}

	/**
	 * Accepts a 0xA8 command only after a matching select: paymentPending must be true and bit
	 * 0x01 of certBuffer[0] set, otherwise 0x6985. validateCommand checks the format, and the
	 * mapped terminal byte must have bit 0x40 clear.
	 */
	public byte[] processPayment(byte arg[], boolean flag) throws StatusWordException {
		byte commandData[];
		if (!paymentPending) {
			commandData = (new byte[] { 105, -123 });
			return commandData;
		}
		pbocBuffers.shortBuffer[6] = (short) (arg.length - 5);
		if ((byte) (pbocBuffers.certBuffer[0] & 1) == 0) {
			commandData = (new byte[] { 105, -123 });
			return commandData;
		}
		validateCommand(arg);
		if (cardData.tlvObjects.get("") != null
				&& (arg[7 + cardData.tlvObjects.get("").getOffset()] & 0x40) == 0) {
			pbocBuffers.certBuffer[13] = (byte) cardData.tlvLength;
			if (flag) {
				commandData = executePayment(arg, flag);
				pbocBuffers.certBuffer[0] |= 0x42;
				return commandData;
			} else {
				commandData = executePayment(arg, flag);
				// Setting bit 0x02 of certBuffer[0] makes validateCommand reject any further 0xA8
				// command until the next select resets the buffers.
				pbocBuffers.certBuffer[0] |= 0x42;
				return commandData;
			}
		} else {
			commandData = (new byte[] { 105, -123 });
			return commandData;
		}
	}

	/**
	 * Bit 0x80 of the second amountBuffer byte forces processOffline. Otherwise rawAid[0] bit 0x04
	 * or certBuffer[11] bit 0x20 leads to processByPaymentMode, except that rawAid[0] bit 0x10
	 * with an ATC of exactly 1 sets bit 0x10 in typeBuffer[2] and goes offline.
	 */
	public byte[] decideAction(boolean flag) {
		byte commandData[];
		if ((byte) (pbocBuffers.amountBuffer[1] & 0x80) == -128) {
			onFinish();
			commandData = processOffline(flag);
			return commandData;
		}
		if ((byte) (cardData.rawAid[0] & 4) != 0
				|| (byte) (pbocBuffers.certBuffer[11] & 0x20) != 0) {
			if (((byte) cardData.rawAid[0] & 0x10) == 16 && (short) Integer.parseInt(cardData.cardAlias, 16) == 1) {
				onFinish();
				pbocBuffers.typeBuffer[2] = (byte) (pbocBuffers.typeBuffer[2] | 0x10);
				commandData = processOffline(flag);
				return commandData;
			}
			commandData = processByPaymentMode(flag);
			return commandData;
		} else {
			onFinish();
			commandData = processOffline(flag);
			return commandData;
		}
	}

	/**
	 * Handles 0xEF data by the top two bits of P2. 0x80 adds a chunk to the hex buffer when P2 bit
	 * 0 is 0 and to the text buffer when it is 1. While P1 is 0x80 it answers 90 00 and waits for
	 * more; the last chunk runs checkTrade and empties both buffers. The 0x40 path answers 0x6A86
	 * or 0x6985, as does any parse error.
	 */
	public byte[] parseTlvResponse(byte arg[]) {
		byte data[] = null;
		try {
			switch (arg[3] & 0xc0) {
			case 64:
				byte tlv[] = new byte[arg.length - 4];
				System.arraycopy(arg, 4, tlv, 0, arg.length - 4);
				List<TLVObject> list = null;
				list = TlvParser.parseTlvData(tlv);
				byte sign[] = list.get(0).getData();
				String signStr[] = new String(sign, "").split("");
				if (signStr != null && signStr.length != 0) {
					data = (new byte[] { 106, -122 });
					return data;
				}
				data = new byte[2];
				break;

			case 128:
				if ((arg[3] & 0xc1) == 128) {
					byte tlv1[] = new byte[arg.length - 4];
					System.arraycopy(arg, 4, tlv1, 0, arg.length - 4);
					list = TlvParser.parseTlvData(tlv1);
					tagValues.append(HandleData
							.bytesToHexString1(list.get(0).getData()));
				} else if ((arg[3] & 0xc1) == 129) {
					byte tlv1[] = new byte[arg.length - 4];
					System.arraycopy(arg, 4, tlv1, 0, arg.length - 4);
					list = TlvParser.parseTlvData(tlv1);
					textValues.append(new String(list.get(0).getData(), ""));
				}
				if ((arg[2] & 0xff) == 128) {
					data = new byte[2];
					data[0] = -112;
					return data;
				}
				String tData = textValues.delete(0, textValues.indexOf("") + 1).toString();
				boolean checkStatus = checkTrade(tagValues.toString(), tData, "", "", "", "");
				Log.e("", "");
				if (checkStatus) {
					tagValues.delete(0, tagValues.length());
					textValues.delete(0, textValues.length());
					data = new byte[2];
					data[0] = -112;
					return data;
				} else {
					tagValues.delete(0, tagValues.length());
					textValues.delete(0, textValues.length());
					data = (new byte[] { 105, -123 });
					return data;
				}
			default:
				data = (new byte[] { 106, -122 });
				return data;
			}
		} catch (Exception sw) {
			data = (new byte[] { 105, -123 });
			return data;
		}
		data[0] = 105;
		data[1] = -123;
		return data;
	}

	/**
	 * Order matters: updateAmount fills the buffers, the first amountBuffer byte must have bit
	 * 0x20 (otherwise a StatusWordException with empty data becomes the reply), the type header is
	 * reset, checkScreenStatus may stop the payment, and only then is the LUK loaded and the
	 * transaction saved.
	 */
	public byte[] executePayment(byte command[], boolean flag) throws StatusWordException {
		byte result[] = null;
		updateAmount(command);
		byte currencyType = pbocBuffers.amountBuffer[0];
		if ((currencyType & 0x20) == 0) {
			StatusWordException exception = new StatusWordException();
			exception.setData(new byte[] { });
			throw exception;
		}
		ByteArrayUtil.copyBytes(cardData.signatureBytes, (short) 0,
				pbocBuffers.lengthBuffer, (short) 0, (short) 2);
		ByteArrayUtil.copyBytes(fixedHeader, (short) 0, pbocBuffers.typeBuffer,
				(short) 0, (short) 4);
		result = checkScreenStatus(command);
		if (result != null)
			return result;
		try {
			// Kept in the static field so MessageHandler can report the consumed LUK after the
			// reply is sent.
			lukModel = getPBOCData().loadLukModel(cardData.lukBytes, cardData.cardAlias);
			if (lukModel == null) {
				result = (new byte[] { 105, -124 });
				return result;
			}
			getPBOCData().updateLukReason(
					lukModel.lukId,
					PBOCData.LukReason.paymentTransactionDone);
			saveTransaction(command);
		} catch (Exception e) {
			e.printStackTrace();
			result = (new byte[] { 105, -124 });
			return result;
		}
		// countBuffer is compared with the first two bytes of trackBytes, then of rawAppCode;
		// matchRange returning 0 is treated as equal. A match sets bit 0x20 of certBuffer[11].
		// With no match the bit is cleared, and rawAid[1] bit 0x40 ends the payment at once
		// through runTransaction.
		if (cardData.trackBytes != null
				&& cardData.tlvObjects.get("") != null
				&& ByteArrayUtil.matchRange(pbocBuffers.countBuffer, (short) 0, cardData.trackBytes, (short) 0, (short) 2) == 0) {
			pbocBuffers.certBuffer[11] |= 0x20;
		} else if (cardData.tlvObjects.get("") != null
				&& cardData.trackBytes != null
				&& cardData.rawAppCode != null
				&& ByteArrayUtil.matchRange(pbocBuffers.countBuffer, (short) 0, cardData.rawAppCode, (short) 0, (short) 2) == 0
				&& (byte) (cardData.rawAppCode[0] & 0xe0) == -128) {
			pbocBuffers.certBuffer[2] = 1;
			pbocBuffers.certBuffer[11] |= 0x20;
		} else {
			pbocBuffers.certBuffer[11] &= -33;
			if ((byte) (cardData.rawAid[1] & 0x40) == 64) {
				result = runTransaction(flag);
				return result;
			}
		}
		if (cardData.tlvObjects.get("") == null)
			pbocBuffers.certBuffer[11] |= 8;
		else
			pbocBuffers.certBuffer[11] &= -9;
		// With bit 0x08 in the first amountBuffer byte, a missing mapped element gives 0x6985 and
		// otherwise the flow restarts; without it decidePath picks the path.
		if ((byte) (currencyType & 8) == 8) {
			if ((pbocBuffers.certBuffer[11] & 8) != 0)
				result = (new byte[] { 105, -123 });
			else
				result = restartFlow(flag);
		} else {
			result = decidePath(command, flag);
		}
		return result;
	}

	/**
	 * Refused with 0x6985 when rawAid[2] bit 0x02 and bit 0x10 of the first amountBuffer byte are
	 * both set. Otherwise typeBuffer[1] has 0x10 cleared and 0x20 set, for example 0x90 becomes
	 * 0xA0, before the MAC is built.
	 */
	public byte[] processOffline(boolean flag) {
		byte commandData[];
		if (((cardData.rawAid[2] & 2) != 0)
				&& ((pbocBuffers.amountBuffer[0] & 0x10) != 0)) {
			commandData = (new byte[] { 105, -123 });
			return commandData;
		}
		if ((cardData.rawAid[2] & 1) != 0)
			clearTerminalBuffer();
		pbocBuffers.typeBuffer[1] &= -17;
		pbocBuffers.typeBuffer[1] |= 0x20;
		// certBuffer[11] bit 0x10 forces auth mode 23; otherwise the mode comes from the third
		// pinKeyBytes byte, as in runTransaction.
		if ((pbocBuffers.certBuffer[11] & 0x10) != 0)
			commandData = buildTradeResponse((byte) 23, cardData.lukBytes, flag);
		else
			commandData = buildTradeResponse(cardData.pinKeyBytes[2], cardData.lukBytes, flag);
		if (commandData == null)
			commandData = buildTradeApdu(flag);
		return commandData;
	}

	/**
	 * When bit 0x40 of the second amountBuffer byte is clear, it can go straight to decideAction:
	 * either certBuffer[11] bit 0x20 is set and compareRange over the 6 currency bytes against
	 * rawCertificate does not return 1, or the bit is clear and rawAid[2] bit 0x20 is clear.
	 * Otherwise checkPaymentFlags decides between processOffline and decideAction.
	 */
	public byte[] decidePath(byte command[], boolean flag) {
		byte response[] = null;
		if ((byte) (pbocBuffers.amountBuffer[1] & 0x40) == 0) {
			if ((byte) (pbocBuffers.certBuffer[11] & 0x20) == 32) {
				if (cardData.rawCertificate != null
						&& ByteCompare.compareRange(pbocBuffers.currencyBuffer, (short) 0, cardData.rawCertificate, (short) 0, (short) 6) != 1) {
					response = decideAction(flag);
					return response;
				}
			} else if ((cardData.rawAid[2] & 0x20) == 0) {
				response = decideAction(flag);
				return response;
			}
		}
		if (checkPaymentFlags()) {
			if ((byte) (pbocBuffers.certBuffer[15] & 0x80) == -128) {
				onFinish();
				response = processOffline(flag);
				return response;
			}
			if ((byte) (pbocBuffers.certBuffer[15] & 0x40) == 64) {
				response = processOffline(flag);
				return response;
			}
			response = decideAction(flag);
			return response;
		} else {
			response = decideAction(flag);
			return response;
		}
	}

	/**
	 * Builds the final 77 reply in a 256-byte scratch array. The elements in order are 82 with two
	 * keyBytes, 9F36 with the ATC, 57, the 9F10 record, optional 9F27, 9F26 with the 8-byte
	 * cryptogram, optional 9F63 and 5F34, then 9F6C and 9F5D when certBuffer[11] bit 0x10 is
	 * clear, and optional 5F20 and 9F19.
	 */
	public byte[] buildTradeApdu(boolean flag) {
		byte result[] = new byte[256];
		result[0] = 0x77;
		result[1] = 0x57;
		byte records[] = new byte[]{
				-126,
				2
		};
		short offset = 2;
		ByteArrayUtil.copyBytes(records, (short) 0, result, (short) 2,
				(short) 2);
		offset += 2;
		ByteArrayUtil.copyBytes(cardData.keyBytes, (short) 0, result,
				offset, (short) 2);
		offset += 2;
		// -24778 written as a short gives the bytes 9F 36, followed by length 2 and the ATC.
		ByteArrayUtil.writeShort(result, offset, (short) -24778);
		offset += 2;
		result[offset++] = 2;
		ByteArrayUtil.writeShort(result, offset,
				(short) Integer.parseInt(cardData.cardAlias, 16));
		offset += 2;
		byte data[] = new byte[2 + cardData.keyCheckBytes.length];
		data[0] = 87;
		data[1] = (byte) cardData.keyCheckBytes.length;
		System.arraycopy(cardData.keyCheckBytes, 0, data, 2,
				cardData.keyCheckBytes.length);
		ByteArrayUtil.copyBytes(data, (short) 0, result, offset,
				(short) data.length);
		offset += data.length;
		offset += writeRecordData(result, offset, cardData.lukBytes, flag);
		if (cardData.defaultCode != null) {
			data = new byte[3 + cardData.defaultCode.length() / 2];
			data[0] = -97;
			data[1] = 39;
			data[2] = (byte) (cardData.defaultCode.length() / 2);
			byte hexData[] = HandleData
					.HexString2Bytes(cardData.defaultCode);
			System.arraycopy(hexData, 0, data, 3, hexData.length);
			System.arraycopy(data, 0, result, offset, data.length);
			offset += data.length;
		}
		// -24794 written as a short gives the bytes 9F 26; the 8 bytes after it come from
		// cryptogramBuffer, filled by buildTradeResponse.
		ByteArrayUtil.writeShort(result, offset, (short) -24794);
		offset += 2;
		result[offset] = 8;
		offset++;
		ByteArrayUtil.copyBytes(pbocBuffers.cryptogramBuffer, (short) 0, result,
				offset, (short) 8);
		offset += 8;
		if (cardData.pinBytes != null) {
			data = new byte[3 + cardData.pinBytes.length];
			data[0] = -97;
			data[1] = 99;
			data[2] = (byte) cardData.pinBytes.length;
			System.arraycopy(cardData.pinBytes, 0, data, 3,
					cardData.pinBytes.length);
			ByteArrayUtil.copyBytes(data, (short) 0, result, offset,
					(short) data.length);
			offset += data.length;
		}
		if (cardData.dispersionParam != null) {
			data = new byte[3 + cardData.dispersionParam.length];
			data[0] = 95;
			data[1] = 52;
			data[2] = (byte) cardData.dispersionParam.length;
			System.arraycopy(cardData.dispersionParam, 0, data, 3,
					cardData.dispersionParam.length);
			ByteArrayUtil.copyBytes(data, (short) 0, result, offset,
					(short) data.length);
			offset += data.length;
		}
		if ((pbocBuffers.certBuffer[11] & 0x10) == 0) {
			if (cardData.signatureBytes != null) {
				ByteArrayUtil.writeShort(result, offset, (short) -24724);
				offset += 2;
				result[offset] = 2;
				offset++;
				ByteArrayUtil.copyBytes(pbocBuffers.lengthBuffer, (short) 0,
						result, offset, (short) 2);
				offset += 2;
			}
			if ((cardData.rawAid[0] & 1) != 0) {
				int size = 0;
				if (cardData.counterBytes != null)
					size = cardData.counterBytes.length;
				// 9F5D is added only when the last counterBytes byte is 1, and its length equals
				// counterBytes.length even though the value is read from sequenceBuffer.
				if (cardData.counterBytes != null
						&& cardData.counterBytes[size - 1] == 1) {
					ByteArrayUtil.writeShort(result, offset, (short) -24739);
					offset += 2;
					result[offset] = (byte) size;
					offset++;
					ByteArrayUtil.copyBytes(pbocBuffers.sequenceBuffer,
							(short) 0, result, offset, (short) size);
					offset += size;
				}
			}
		}
		if (cardData.expiryBytes != null) {
			data = new byte[3 + cardData.expiryBytes.length];
			data[0] = 95;
			data[1] = 32;
			data[2] = (byte) cardData.expiryBytes.length;
			System.arraycopy(cardData.expiryBytes, 0, data, 3,
					cardData.expiryBytes.length);
			ByteArrayUtil.copyBytes(data, (short) 0, result, offset,
					(short) data.length);
			offset += data.length;
		} else {
			data = new byte[] { };
			ByteArrayUtil.copyBytes(data, (short) 0, result, offset,
					(short) data.length);
			offset += data.length;
		}
		if (cardData.cardHolderName != null) {
			data = new byte[3 + cardData.cardHolderName.length() / 2];
			data[0] = -97;
			data[1] = 25;
			data[2] = (byte) (cardData.cardHolderName.length() / 2);
			byte namedata[] = HandleData
					.HexString2Bytes(cardData.cardHolderName);
			System.arraycopy(namedata, 0, data, 3, namedata.length);
			System.arraycopy(data, 0, result, offset, data.length);
			offset += data.length;
		}
		// The length byte counts everything after the 2-byte header. For example, a write cursor
		// ending at 120 gives length 118, 90 00 at 120 and 121, and a 122-byte output.
		result[1] = (byte) (offset - 2);
		result[offset] = -112;
		result[offset + 1] = 0;
		// Records the index of the last value byte in shortBuffer[7].
		pbocBuffers.shortBuffer[7] = (short) (offset - 1);
		byte output[] = new byte[(short) (result[1] & 0xff) + 4];
		System.arraycopy(result, 0, output, 0, output.length);
		// The scratch array is zeroed after the reply is copied out, so none of its data stays
		// there.
		ByteArrayUtil.fill(result, (short) 0, (short) result.length, (byte) 0);
		return output;
	}

	/**
	 * Returns null when the card loaded, so that routeCommand goes on to handleSelect; otherwise
	 * returns 0x6984 and leaves lastSuccess false.
	 */
	public byte[] loadCardInfo() {
		byte commandData[];
		try {
			cardRecord = getPBOCData().getDatabase();
			cardData = getPBOCData().toCardData(cardRecord);
			terminalId = cardData.cardBrand;
		} catch (Exception exception) {
			exception.printStackTrace();
			lastSuccess = false;
			return (new byte[] { 105, -124 });
		}
		if (cardData == null) {
			lastSuccess = false;
			commandData = (new byte[] { 105, -124 });
		} else {
			lastSuccess = true;
			commandData = null;
		}
		return commandData;
	}

	/**
	 * Each check throws a StatusWordException with empty data. A second 0xA8 command in the same
	 * transaction is rejected, as are P1 or P2 other than zero. Lc must be tlvLength + 2 and index
	 * 6 must equal tlvLength; for example, tlvLength 33 needs 80 A8 00 00 23 83 21 followed by 33
	 * bytes. Index 5 must be 0x83.
	 */
	public void validateCommand(byte[] commandApdu) throws StatusWordException {
		if ((pbocBuffers.certBuffer[0] & 2) == 2) {
			StatusWordException exception = new StatusWordException();
			exception.setData(new byte[] { });
			throw exception;
		}
		if (commandApdu[2] != 0 || commandApdu[3] != 0) {
			StatusWordException exception = new StatusWordException();
			exception.setData(new byte[] { });
			throw exception;
		}
		if (commandApdu[4] != cardData.tlvLength + 2
				|| commandApdu[6] != cardData.tlvLength) {
			StatusWordException exception = new StatusWordException();
			exception.setData(new byte[] { });
			throw exception;
		}
		if (commandApdu[5] != -125) {
			StatusWordException exception = new StatusWordException();
			exception.setData(new byte[] { });
			throw exception;
		}
	}
}
