/*
 * Emulates a PBOC-style electronic purse card on the phone. The whole card lives in the byte image
 * MF, read from the database record tagged MF and written back after any command that changes it.
 * process hands each APDU to dispatch, which picks a handler by INS; handlers change MF, put reply
 * data at the buffer start and return the status word. Select sets the current directory that
 * file, key and purse lookups use. Get challenge arms external authentication, and initialize
 * stores amount, terminal, ATC and random, arming the one credit or debit that may follow.
 */
package com.seltarix.icm.hcelib.EDV3AppPack;

import android.content.Context;
import android.content.SharedPreferences;

import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.icmapp.HBApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javacard.framework.APDU;
import javacard.framework.Util;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.RandomData;
import javacardx.crypto.Cipher;

/**
 * edv3 校园电子钱包应用（云卡）
 * <p>卡片文件系统整体存放在字节数组MF中，保存在数据库当前表的MF记录里：</p>
 * <p>MF(3F00, 1PAY.SYS.DDF02) - DF10(别名0010)：EF15 公共信息、EF16 持卡人信息、EF04 消费密码与限额、
 * EF05 交易日期与控制号、EF02 钱包（脱机ATC、联机ATC、余额、透支限额、校验和）、EF18 交易明细（循环记录）、密钥文件。</p>
 * <p>文件头18字节：FID、类型、长度、读权限、写权限、保留、SFI、记录数、当前记录、记录长度、最大记录数、...、下一个EF；
 * 目录头另有子目录、兄弟目录、父目录、第一个EF、密钥文件、钱包文件、明细文件地址和目录名。</p>
 * <p>密钥记录：长度、类型、索引、使用权限、更改权限、错误计数（高半字节最大次数，低半字节剩余次数）、后续状态、密钥值。</p>
 */
public class EDV3App {

	/** 卡片文件系统 */
	public static byte[] MF;

	/** [0]进行中的交易（1圈存，2消费），[1]发卡方会话（0x0A时本条命令有发卡方权限），[2]安全状态（bit0外部认证，bit1口令），[3]随机数有效 */
	public byte[] ramByte1 = new byte[8];

	/** [0]当前目录，[1]当前EF，[4]上一级目录 */
	public short[] ramShort1 = new short[6];

	/**
	 * Created by getInstance; the first caller's context is kept until onInitService passes a new
	 * one.
	 */
	private static EDV3App edv3App;

	/** 云卡卡片的图像大小 */
	private static final short MF_SIZE = 1024;

	/**
	 * Every EF body follows its 18-byte header directly, so body byte i is at address + 18 + i.
	 */
	private static final short EF_HEAD = 18;
	/**
	 * Directory headers take 0x49 (73) bytes, with the name length at 0x38 and the name after it,
	 * which leaves room for 16 name bytes.
	 */
	private static final short DF_HEAD = 0x49;
	// 文件头
	private static final short TYPE = 2, LEN = 3, READ = 5, WRITE = 6, SFI = 8, RECNUM = 9, RECPTR = 10, RECLEN = 11,
			RECMAX = 12, NEXT = 16;
	// 目录头
	private static final short ALIAS = 12, SON = 0x20, BROTHER = 0x22, FATHER = 0x24, FIRST_EF = 0x26, KEYFILE = 0x28,
			PURSE = 0x2C, DETAIL = 0x32, NAME = 0x38;
	// 文件类型
	private static final byte DF = 0x38, BINARY = 0x01, CYCLIC = 0x03, WALLET = 0x05, KEYS = 0x08;
	// 写权限：自由、外部认证或发卡方、仅发卡方、不可写
	private static final byte FREE = 0, AUTH = 1, ISSUER = 2, NEVER = (byte) 0xFF;
	// 密钥类型
	private static final byte KEY_TAC = 0x25, KEY_LOAD = 0x26, KEY_PURCHASE = 0x27, KEY_EXTAUTH = 0x39, KEY_PIN = 0x3A;

	private static final byte[] MF_NAME = HandleData.HexString2Bytes("315041592E5359532E4444463032");
	private static final byte[] EDV3_AID = HandleData.HexString2Bytes("BAE3B1A6B9C9B7DDB9ABCBBE");

	private Context context;
	/**
	 * Set by every change to MF and cleared by saveInEnd; process saves after any command that set
	 * it.
	 */
	private boolean dirty;
	/**
	 * Set by a completed credit for load and read once by AirProcess8052.
	 */
	private boolean loadDone;

	/**
	 * Random from get challenge, zero-padded to 8 bytes, which external authenticate encrypts.
	 */
	private final byte[] challenge = new byte[8];
	/**
	 * random, transSum, terminal and atc are captured by initialize and reused by the credit or
	 * debit that follows; sesKey is that transaction's session key.
	 */
	private final byte[] random = new byte[4];
	private final byte[] transSum = new byte[4];
	private final byte[] terminal = new byte[6];
	private final byte[] sesKey = new byte[8];
	private final byte[] purchaseKey = new byte[16];
	private final byte[] atc = new byte[2];
	/**
	 * Copy of up to 64 bytes of command data made by dispatch, so handlers can overwrite the APDU
	 * buffer with reply data while still reading the command.
	 */
	private final byte[] data = new byte[64];
	/**
	 * Scratch area for MAC messages and intermediate results.
	 */
	private final byte[] work = new byte[64];

	private Cipher cipher;
	private RandomData randomData;

	private EDV3App(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized EDV3App getInstance(HBApplication application, Context context) {
		if (edv3App == null) {
			edv3App = new EDV3App(context);
		}
		return edv3App;
	}

	/**
	 * 打开数据库并从当前表取出卡片图像，没有时建立新卡片并保存
	 */
	public void onInitService(SharedPreferences sharedPreferences, Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		// The image is reloaded from the database on every call, replacing the one in memory.
		byte[] saved = queryData("MF");
		if (saved == null) {
			// On first start a fresh image is built and stored, and the current directory and file
			// point at the MF at address 0.
			MF = buildMF();
			insertData("MF", 0, 0, MF, "byte[]");
			ramShort1[0] = 0;
			ramShort1[1] = 0;
		} else {
			MF = saved;
		}
		// The cipher and random generator are created once and reused for all later commands.
		if (cipher == null) {
			cipher = Cipher.getInstance(Cipher.ALG_DES_ECB_NOPAD, false);
			randomData = RandomData.getInstance(RandomData.ALG_SECURE_RANDOM);
		}
	}

	/**
	 * 处理一条命令，mode为0时（HCE刷卡）经Contents.hos应答，否则只留下APDU.SW和应答数据位置
	 */
	public void process(APDU apdu, byte mode) {
		byte[] buf = apdu.getBuffer();
		// Reply length starts at zero, so a handler that fails sends only the status word.
		apdu.setsendbytesLen((short) 0, (short) 0);
		short sw;
		if (MF == null) {
			// MF is null only before onInitService has loaded or built an image.
			sw = 0x6F00;
		} else {
			sw = dispatch(apdu, buf);
		}
		APDU.SW = sw;
		ramByte1[1] = 0;
		// Changes are saved after each command; otherwise the reload done by onInitService before
		// the next command would discard them.
		if (dirty) {
			saveInEnd();
		}
		if (mode == 0) {
			apdu.setOutgoingAndSend();
		}
	}

	private short dispatch(APDU apdu, byte[] buf) {
		// Only the first 64 data bytes fit in data.
		short lc = (short) (buf[4] & 0xFF);
		Util.arrayCopyNonAtomic(buf, (short) 5, data, (short) 0, (short) Math.min(lc, data.length));
		// CLA is not checked here, and each handler checks its own P1/P2; an unknown INS gives
		// 6D00.
		switch (buf[1]) {
		case (byte) 0xA4:
			return select(apdu, buf, lc);
		case (byte) 0xB0:
			return readBinary(apdu, buf);
		case (byte) 0xD6:
			return updateBinary(buf, lc);
		case (byte) 0xB2:
			return readRecord(apdu, buf);
		case (byte) 0x84:
			return getChallenge(apdu, buf);
		case (byte) 0x82:
			return externalAuthenticate(buf, lc);
		case (byte) 0x20:
			return verify(buf, lc);
		case (byte) 0xD4:
			return putKey(buf, lc);
		case (byte) 0x5C:
			return getBalance(apdu, buf);
		case (byte) 0x50:
			return initialize(apdu, buf, lc);
		case (byte) 0x52:
			return creditForLoad(apdu, buf, lc);
		case (byte) 0x54:
			return debitForPurchase(apdu, buf, lc);
		default:
			return 0x6D00;
		}
	}

	// ---------------------------------------------------------------- 文件命令

	private short select(APDU apdu, byte[] buf, short lc) {
		short addr = -1;
		if (buf[2] == 0x04) {
			if (lc == MF_NAME.length && Util.arrayCompare(data, (short) 0, MF_NAME, (short) 0, lc) == 0) {
				addr = 0;
			} else {
				// Apart from the MF itself, name selection looks only at the MF's direct child
				// directories, following SON and then BROTHER links.
				for (short s = Util.getShort(MF, SON); s != 0; s = Util.getShort(MF, (short) (s + BROTHER))) {
					if (MF[s + NAME] == lc && Util.arrayCompare(data, (short) 0, MF, (short) (s + NAME + 1), lc) == 0) {
						addr = s;
					}
				}
			}
			if (addr != -1) {
				// The previous directory is remembered and the current EF cleared, since EF
				// lookups are relative to the directory.
				ramShort1[4] = ramShort1[0];
				ramShort1[0] = addr;
				ramShort1[1] = 0;
			}
		} else if (buf[2] == 0x00 && lc == 2) {
			// searchFileAddrByFID at level 0 itself makes the found file current.
			addr = searchFileAddrByFID(Util.getShort(data, (short) 0), (byte) 0);
		} else {
			return 0x6A86;
		}
		if (addr == -1) {
			return 0x6A82;
		}
		// Selecting an EF returns 9000 with no data and leaves session state alone.
		if (MF[addr + TYPE] != DF) {
			return (short) 0x9000;
		}
		// 选择目录时清除进行中的交易、安全状态和随机数
		ramByte1[0] = 0;
		// Because of this reset, get challenge and initialize must come after the last directory
		// selection.
		ramByte1[2] = 0;
		ramByte1[3] = 0;
		// FCI: 6F L 84 L 目录名
		byte nameLen = MF[addr + NAME];
		// Example: a 12-byte name gives 6F 0E 84 0C followed by the name, 16 bytes in all.
		buf[0] = 0x6F;
		buf[1] = (byte) (nameLen + 2);
		buf[2] = (byte) 0x84;
		buf[3] = nameLen;
		Util.arrayCopyNonAtomic(MF, (short) (addr + NAME + 1), buf, (short) 4, nameLen);
		apdu.setsendbytesLen((short) 0, (short) (nameLen + 4));
		return (short) 0x9000;
	}

	/** P1最高位为1时按SFI（P1低5位）找文件并设为当前文件，否则用当前文件 */
	private short fileOf(byte p1) {
		if ((p1 & 0x80) != 0) {
			return searchFileAddrBySFI((byte) (p1 & 0x1F), (byte) 0);
		}
		// Address 0 is the MF directory and never an EF, so 0 doubles as "no current file".
		return ramShort1[1] == 0 ? -1 : ramShort1[1];
	}

	private short readBinary(APDU apdu, byte[] buf) {
		short ef = fileOf(buf[2]);
		if (ef == -1) {
			return 0x6A82;
		}
		if (MF[ef + TYPE] != BINARY) {
			return 0x6981;
		}
		// With an SFI in P1 the offset is P2 alone (0-255); otherwise P1 and P2 form a 15-bit
		// offset.
		short off = (buf[2] & 0x80) != 0 ? (short) (buf[3] & 0xFF) : (short) (Util.getShort(buf, (short) 2) & 0x7FFF);
		short size = Util.getShort(MF, (short) (ef + LEN));
		short le = (short) (buf[4] & 0xFF);
		// Le 0 reads to the end of the file: a 30-byte file at offset 10 returns 20 bytes.
		if (le == 0) {
			le = (short) (size - off);
		}
		if (off >= size || off + le > size) {
			return 0x6B00;
		}
		Util.arrayCopyNonAtomic(MF, (short) (ef + EF_HEAD + off), buf, (short) 0, le);
		apdu.setsendbytesLen((short) 0, le);
		return (short) 0x9000;
	}

	private short updateBinary(byte[] buf, short lc) {
		short ef = fileOf(buf[2]);
		if (ef == -1) {
			return 0x6A82;
		}
		if (MF[ef + TYPE] != BINARY) {
			return 0x6981;
		}
		if (!mayWrite(MF[ef + WRITE])) {
			return 0x6982;
		}
		short off = (buf[2] & 0x80) != 0 ? (short) (buf[3] & 0xFF) : (short) (Util.getShort(buf, (short) 2) & 0x7FFF);
		// The write must end inside the file, so 16 bytes at offset 20 of a 32-byte file give
		// 6B00.
		if (off + lc > Util.getShort(MF, (short) (ef + LEN))) {
			return 0x6B00;
		}
		// Copies from data, the dispatch copy of the command, so only the first 64 bytes come from
		// the command.
		Util.arrayCopyNonAtomic(data, (short) 0, MF, (short) (ef + EF_HEAD + off), lc);
		dirty = true;
		return (short) 0x9000;
	}

	private boolean mayWrite(byte right) {
		if (right == FREE) {
			return true;
		}
		if (right == NEVER) {
			return false;
		}
		// Rights other than FREE and NEVER need an issuer session, except that AUTH also accepts a
		// completed external authentication (bit 0 of ramByte1[2]).
		return ramByte1[1] == 0x0A || (right == AUTH && (ramByte1[2] & 0x01) != 0);
	}

	/** 循环记录文件：记录1为最近一条 */
	private short readRecord(APDU apdu, byte[] buf) {
		// The low three bits of P2 must be 100, meaning P1 holds the record number; the upper five
		// bits carry the SFI, with 0 meaning the current file.
		if ((buf[3] & 0x07) != 0x04) {
			return 0x6A86;
		}
		short ef = (buf[3] & 0xF8) == 0 ? (ramShort1[1] == 0 ? -1 : ramShort1[1])
				: searchFileAddrBySFI((byte) ((buf[3] >> 3) & 0x1F), (byte) 0);
		if (ef == -1) {
			return 0x6A82;
		}
		if (MF[ef + TYPE] != CYCLIC) {
			return 0x6981;
		}
		short n = (short) (buf[2] & 0xFF);
		short count = MF[ef + RECNUM];
		if (n == 0 || n > count) {
			return 0x6A83;
		}
		short max = MF[ef + RECMAX];
		short recLen = MF[ef + RECLEN];
		// Counts back from the newest slot with wrap-around: with 10 slots and the pointer at 2,
		// record 4 is slot (2 - 3 + 10) % 10 = 9.
		short index = (short) ((MF[ef + RECPTR] - (n - 1) + max) % max);
		Util.arrayCopyNonAtomic(MF, (short) (ef + EF_HEAD + index * recLen), buf, (short) 0, recLen);
		apdu.setsendbytesLen((short) 0, recLen);
		return (short) 0x9000;
	}

	/**
	 * 在当前目录下查找文件，lLvl为0时选中找到的文件（目录成为当前目录，EF成为当前文件）
	 *
	 * @return 文件地址，没有时为-1
	 */
	public short searchFileAddrByFID(short lFID, byte lLvl) {
		if (MF == null) {
			return -1;
		}
		short found = -1;
		short cur = ramShort1[0];
		// 3F00 always finds the MF, whatever the current directory.
		if (lFID == (short) 0x3F00) {
			found = 0;
		} else if (isDF(cur, lFID)) {
			// The current directory returns before the level-0 block, so a match on itself changes
			// no state.
			return cur;
		} else {
			// Only one level is searched: first the child directories, then the EFs chained from
			// the current directory.
			for (short s = Util.getShort(MF, (short) (cur + SON)); s != 0 && found == -1;
					s = Util.getShort(MF, (short) (s + BROTHER))) {
				if (isDF(s, lFID)) {
					found = s;
				}
			}
			for (short e = Util.getShort(MF, (short) (cur + FIRST_EF)); e != 0 && found == -1;
					e = Util.getShort(MF, (short) (e + NEXT))) {
				if (Util.getShort(MF, e) == lFID) {
					found = e;
				}
			}
		}
		if (found != -1 && lLvl == 0) {
			if (MF[found + TYPE] == DF) {
				ramShort1[4] = ramShort1[0];
				ramShort1[0] = found;
				ramShort1[1] = 0;
			} else {
				ramShort1[1] = found;
			}
		}
		return found;
	}

	private boolean isDF(short addr, short fid) {
		// A zero alias counts as none, so FID 0000, used by the key file, never matches a
		// directory that has no alias.
		return MF[addr + TYPE] == DF && (Util.getShort(MF, addr) == fid
				|| (Util.getShort(MF, (short) (addr + ALIAS)) != 0 && Util.getShort(MF, (short) (addr + ALIAS)) == fid));
	}

	/**
	 * 在当前目录下按短文件标识找EF，lLvl为0时设为当前文件
	 *
	 * @return 文件地址，没有时为-1
	 */
	public short searchFileAddrBySFI(byte sfi, byte lLvl) {
		if (MF == null) {
			return -1;
		}
		for (short e = Util.getShort(MF, (short) (ramShort1[0] + FIRST_EF)); e != 0;
				e = Util.getShort(MF, (short) (e + NEXT))) {
			// The key file is skipped, so SFI lookups for reading or updating never reach the
			// keys.
			if (MF[e + SFI] == sfi && MF[e + TYPE] != KEYS) {
				if (lLvl == 0) {
					ramShort1[1] = e;
				}
				return e;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- 安全命令

	private short getChallenge(APDU apdu, byte[] buf) {
		short le = (short) (buf[4] & 0xFF);
		if (le != 4 && le != 8) {
			return 0x6700;
		}
		// Because the buffer is cleared first, a 4-byte challenge is encrypted as those 4 bytes
		// followed by four zeros.
		Util.arrayFillNonAtomic(challenge, (short) 0, (short) 8, (byte) 0);
		randomData.generateData(challenge, (short) 0, le);
		// Marks the challenge as fresh for one external authenticate.
		ramByte1[3] = 1;
		Util.arrayCopyNonAtomic(challenge, (short) 0, buf, (short) 0, le);
		apdu.setsendbytesLen((short) 0, le);
		return (short) 0x9000;
	}

	private short externalAuthenticate(byte[] buf, short lc) {
		short key = findKey(KEY_EXTAUTH, buf[3]);
		if (key == -1) {
			return 0x6A88;
		}
		if (lc != 8) {
			return 0x6700;
		}
		if (ramByte1[3] != 1) {
			return 0x6984;
		}
		// The challenge is spent before the result is known, so every attempt, right or wrong,
		// needs a new get challenge.
		ramByte1[3] = 0;
		// The low nibble of the error counter is the tries left, and 0 means the key is locked.
		if ((MF[key + 5] & 0x0F) == 0) {
			return 0x6983;
		}
		// The challenge is encrypted with the 16-byte key (two-key 3DES) and must equal the 8
		// bytes sent.
		des(MF, (short) (key + 7), (short) 16, challenge, (short) 0, work, (short) 0);
		return checkKey(key, Util.arrayCompare(work, (short) 0, data, (short) 0, (short) 8) == 0, (byte) 0x01);
	}

	private short verify(byte[] buf, short lc) {
		short key = findKey(KEY_PIN, buf[3]);
		if (key == -1) {
			return 0x6A88;
		}
		if ((MF[key + 5] & 0x0F) == 0) {
			return 0x6983;
		}
		// The stored PIN length is the record's length byte minus the 6 header bytes after it. A
		// 3-byte PIN has length byte 9, and any other Lc counts as a wrong PIN.
		boolean ok = lc == MF[key] - 6
				&& Util.arrayCompare(data, (short) 0, MF, (short) (key + 7), lc) == 0;
		return checkKey(key, ok, (byte) 0x02);
	}

	/** 校验成功时恢复错误计数并置安全状态，失败时减少剩余次数 */
	private short checkKey(short key, boolean ok, byte state) {
		byte counter = MF[key + 5];
		// Marked dirty on both outcomes, so the counter survives the reload before the next
		// command.
		dirty = true;
		if (ok) {
			// Success copies the high nibble (the maximum) into the low nibble, so 0x31 becomes
			// 0x33.
			MF[key + 5] = (byte) ((counter & 0xF0) | ((counter >> 4) & 0x0F));
			ramByte1[2] |= state;
			return (short) 0x9000;
		}
		// Failure takes one try off: 0x33 becomes 0x32 and returns 63C2. Reaching 0 returns 6983,
		// and later checks are refused.
		byte left = (byte) ((counter & 0x0F) - 1);
		MF[key + 5] = (byte) ((counter & 0xF0) | left);
		return left == 0 ? (short) 0x6983 : (short) (0x63C0 | left);
	}

	/** 写密钥（发卡方会话）：P1类型，P2索引，数据为密钥值 */
	private short putKey(byte[] buf, short lc) {
		if (ramByte1[1] != 0x0A) {
			return 0x6982;
		}
		short kf = Util.getShort(MF, (short) (ramShort1[0] + KEYFILE));
		if (kf == 0) {
			return 0x6A82;
		}
		if (lc == 0 || lc > 16) {
			return 0x6700;
		}
		short rec = findKey(buf[2], buf[3]);
		// An existing key can only be replaced by one of the same length, because records are
		// packed end to end.
		if (rec != -1 && MF[rec] != lc + 6) {
			return 0x6A80;
		}
		if (rec == -1) {
			// New keys go after the last record, and a zero length byte marks the end of the list.
			rec = (short) (kf + EF_HEAD);
			short end = (short) (rec + Util.getShort(MF, (short) (kf + LEN)));
			while (MF[rec] != 0) {
				rec = (short) (rec + MF[rec] + 1);
			}
			// A record needs Lc + 7 bytes (length byte, 6 header bytes, key) and must end within
			// the key file body.
			if (rec + lc + 7 > end) {
				return 0x6A84;
			}
			MF[kf + RECNUM]++;
		}
		MF[rec] = (byte) (lc + 6);
		MF[rec + 1] = buf[2];
		MF[rec + 2] = buf[3];
		// Written or replaced keys get error counter 0x33: three tries at most, three left. The
		// use right, change right and follow-up state bytes are not written here.
		MF[rec + 5] = 0x33;
		Util.arrayCopyNonAtomic(data, (short) 0, MF, (short) (rec + 7), lc);
		dirty = true;
		return (short) 0x9000;
	}

	/** 在当前目录的密钥文件中按类型和索引找密钥记录，index为-1时取该类型的第一条 */
	private short findKey(byte type, byte index) {
		short kf = Util.getShort(MF, (short) (ramShort1[0] + KEYFILE));
		if (kf == 0) {
			return -1;
		}
		// Each record is a length byte plus that many bytes, so rec + MF[rec] + 1 is the next one.
		// An all-zero key file yields -1 at once.
		for (short rec = (short) (kf + EF_HEAD); MF[rec] != 0; rec = (short) (rec + MF[rec] + 1)) {
			// index -1 (FF) matches any index and takes the first key of that type.
			if (MF[rec + 1] == type && (index == -1 || MF[rec + 2] == index)) {
				return rec;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- 电子钱包命令

	private short purse() {
		// Returns 0 when the current directory has no purse, as for the MF, so purse commands need
		// the application directory selected.
		return Util.getShort(MF, (short) (ramShort1[0] + PURSE));
	}

	private short getBalance(APDU apdu, byte[] buf) {
		short p = purse();
		if (p == 0) {
			return 0x6985;
		}
		if (buf[3] != 0x02) {
			return 0x6A86;
		}
		// Purse body bytes 4-7 hold the balance, big-endian.
		Util.arrayCopyNonAtomic(MF, (short) (p + EF_HEAD + 4), buf, (short) 0, (short) 4);
		apdu.setsendbytesLen((short) 0, (short) 4);
		return (short) 0x9000;
	}

	/** 圈存初始化（P1=00）或消费初始化（P1=01）：密钥索引1、金额4、终端机编号6 */
	private short initialize(APDU apdu, byte[] buf, short lc) {
		short p = purse();
		if (p == 0) {
			return 0x6985;
		}
		if (buf[3] != 0x02 || (buf[2] != 0x00 && buf[2] != 0x01)) {
			return 0x6A86;
		}
		if (lc != 0x0B) {
			return 0x6700;
		}
		// Any earlier pending transaction is dropped first, so a failed initialize leaves nothing
		// armed.
		ramByte1[0] = 0;
		boolean load = buf[2] == 0x00;
		short body = (short) (p + EF_HEAD);
		Util.arrayCopyNonAtomic(data, (short) 1, transSum, (short) 0, (short) 4);
		Util.arrayCopyNonAtomic(data, (short) 5, terminal, (short) 0, (short) 6);
		// Load uses the online ATC (body bytes 2-3) and purchase uses the offline ATC (bytes 0-1).
		Util.arrayCopyNonAtomic(MF, (short) (body + (load ? 2 : 0)), atc, (short) 0, (short) 2);
		randomData.generateData(random, (short) 0, (short) 4);
		if (load) {
			short key = findKey(KEY_LOAD, data[0]);
			if (key == -1) {
				return (short) 0x9403;
			}
			// Checks that balance plus amount fits in 32 bits. The sum in work is thrown away;
			// only credit for load changes the balance.
			if (!add(MF, (short) (body + 4), transSum, work, (short) 0)) {
				return 0x6985;
			}
			// 过程密钥 = 3DES(DLK, 随机数 || 联机ATC || 8000)
			Util.arrayCopyNonAtomic(random, (short) 0, work, (short) 0, (short) 4);
			Util.arrayCopyNonAtomic(atc, (short) 0, work, (short) 4, (short) 2);
			work[6] = (byte) 0x80;
			work[7] = 0;
			des(MF, (short) (key + 7), (short) 16, work, (short) 0, sesKey, (short) 0);
			// MAC1 = MAC(余额 || 金额 || 02 || 终端机编号)
			Util.arrayCopyNonAtomic(MF, (short) (body + 4), work, (short) 0, (short) 4);
			Util.arrayCopyNonAtomic(transSum, (short) 0, work, (short) 4, (short) 4);
			work[8] = 0x02;
			Util.arrayCopyNonAtomic(terminal, (short) 0, work, (short) 9, (short) 6);
			// The reply may overwrite the APDU buffer because the command fields were already
			// copied to data, transSum and terminal.
			Util.arrayCopyNonAtomic(MF, (short) (body + 4), buf, (short) 0, (short) 4);
			Util.arrayCopyNonAtomic(atc, (short) 0, buf, (short) 4, (short) 2);
			buf[6] = 0x01;
			buf[7] = 0x00;
			Util.arrayCopyNonAtomic(random, (short) 0, buf, (short) 8, (short) 4);
			// MAC1 over 15 bytes fills reply bytes 12-15, giving 16 bytes: balance 4, ATC 2, 01
			// 00, random 4, MAC1 4.
			mac(sesKey, work, (short) 15, buf, (short) 12);
			apdu.setsendbytesLen((short) 0, (short) 16);
			// Arms credit for load as the only transaction command accepted next.
			ramByte1[0] = 1;
		} else {
			// Purchase initialize only checks that a purchase key exists. The session key needs
			// the terminal sequence number, which arrives with the debit.
			if (!purchaseKey(data[0])) {
				return (short) 0x9403;
			}
			// A balance below the amount is refused here, so the later subtraction never borrows.
			if (unsignedLess(MF, (short) (body + 4), transSum)) {
				return (short) 0x9401;
			}
			Util.arrayCopyNonAtomic(MF, (short) (body + 4), buf, (short) 0, (short) 4);
			Util.arrayCopyNonAtomic(atc, (short) 0, buf, (short) 4, (short) 2);
			Util.arrayFillNonAtomic(buf, (short) 6, (short) 3, (byte) 0);
			buf[9] = 0x01;
			buf[10] = 0x00;
			Util.arrayCopyNonAtomic(random, (short) 0, buf, (short) 11, (short) 4);
			// The reply is 15 bytes: balance 4, ATC 2, three zero bytes, 01 00, random 4.
			apdu.setsendbytesLen((short) 0, (short) 15);
			ramByte1[0] = 2;
		}
		return (short) 0x9000;
	}

	/** 圈存：交易日期4、交易时间3、MAC2 4；成功时返回TAC */
	private short creditForLoad(APDU apdu, byte[] buf, short lc) {
		if (ramByte1[0] != 1) {
			return 0x6901;
		}
		if (lc != 0x0B) {
			return 0x6700;
		}
		// Cleared before the MAC check, so a wrong MAC2 needs a new initialize.
		ramByte1[0] = 0;
		// MAC2 = MAC(金额 || 02 || 终端机编号 || 日期时间)
		Util.arrayCopyNonAtomic(transSum, (short) 0, work, (short) 0, (short) 4);
		work[4] = 0x02;
		Util.arrayCopyNonAtomic(terminal, (short) 0, work, (short) 5, (short) 6);
		Util.arrayCopyNonAtomic(data, (short) 0, work, (short) 11, (short) 7);
		// The computed MAC goes to work[32], clear of the 18-byte message it was made from.
		mac(sesKey, work, (short) 18, work, (short) 32);
		if (Util.arrayCompare(work, (short) 32, data, (short) 7, (short) 4) != 0) {
			return (short) 0x9302;
		}
		short tacKey = findKey(KEY_TAC, (byte) -1);
		if (tacKey == -1) {
			return (short) 0x9403;
		}
		short body = (short) (purse() + EF_HEAD);
		// The carry result is not checked here, because initialize already refused amounts that
		// would overflow this balance.
		add(MF, (short) (body + 4), transSum, MF, (short) (body + 4));
		// The online ATC becomes the value reported by initialize plus one; the detail record and
		// the TAC below still use the old value.
		Util.setShort(MF, (short) (body + 2), (short) (Util.getShort(atc, (short) 0) + 1));
		writeDetail((byte) 0x02);
		// TAC = MAC(新余额 || 联机ATC || 金额 || 02 || 终端机编号 || 日期时间)
		Util.arrayCopyNonAtomic(MF, (short) (body + 4), work, (short) 0, (short) 4);
		Util.arrayCopyNonAtomic(atc, (short) 0, work, (short) 4, (short) 2);
		Util.arrayCopyNonAtomic(transSum, (short) 0, work, (short) 6, (short) 4);
		work[10] = 0x02;
		Util.arrayCopyNonAtomic(terminal, (short) 0, work, (short) 11, (short) 6);
		Util.arrayCopyNonAtomic(data, (short) 0, work, (short) 17, (short) 7);
		// The 24-byte TAC message is signed with the DTK halves XORed into one DES key.
		tac(tacKey, work, (short) 24, buf, (short) 0);
		apdu.setsendbytesLen((short) 0, (short) 4);
		// Lets AirProcess8052 report this load once.
		loadDone = true;
		dirty = true;
		return (short) 0x9000;
	}

	/** 消费：终端交易序号4、交易日期4、交易时间3、MAC1 4；成功时返回TAC和MAC2 */
	private short debitForPurchase(APDU apdu, byte[] buf, short lc) {
		if (ramByte1[0] != 2) {
			return 0x6901;
		}
		if (lc != 0x0F) {
			return 0x6700;
		}
		// Cleared first, as in credit for load, so a failed MAC1 needs a new initialize.
		ramByte1[0] = 0;
		// 过程密钥 = 3DES(DPK, 随机数 || 脱机ATC || 终端交易序号后2字节)
		Util.arrayCopyNonAtomic(random, (short) 0, work, (short) 0, (short) 4);
		Util.arrayCopyNonAtomic(atc, (short) 0, work, (short) 4, (short) 2);
		// The last two bytes of the terminal sequence number complete the 8-byte session key
		// input.
		Util.arrayCopyNonAtomic(data, (short) 2, work, (short) 6, (short) 2);
		des(purchaseKey, (short) 0, (short) 16, work, (short) 0, sesKey, (short) 0);
		// MAC1 = MAC(金额 || 06 || 终端机编号 || 日期时间)
		Util.arrayCopyNonAtomic(transSum, (short) 0, work, (short) 0, (short) 4);
		work[4] = 0x06;
		Util.arrayCopyNonAtomic(terminal, (short) 0, work, (short) 5, (short) 6);
		Util.arrayCopyNonAtomic(data, (short) 4, work, (short) 11, (short) 7);
		mac(sesKey, work, (short) 18, work, (short) 32);
		if (Util.arrayCompare(work, (short) 32, data, (short) 11, (short) 4) != 0) {
			return (short) 0x9302;
		}
		short tacKey = findKey(KEY_TAC, (byte) -1);
		if (tacKey == -1) {
			return (short) 0x9403;
		}
		short body = (short) (purse() + EF_HEAD);
		// initialize already made sure the balance covers the amount.
		subtract(MF, (short) (body + 4), transSum);
		// The offline ATC becomes the initialize value plus one.
		Util.setShort(MF, body, (short) (Util.getShort(atc, (short) 0) + 1));
		writeDetail((byte) 0x06);
		// TAC = MAC(金额 || 06 || 终端机编号 || 终端交易序号 || 日期时间)
		Util.arrayCopyNonAtomic(transSum, (short) 0, work, (short) 0, (short) 4);
		work[4] = 0x06;
		Util.arrayCopyNonAtomic(terminal, (short) 0, work, (short) 5, (short) 6);
		// Copies the 4-byte terminal sequence number and the 7 date and time bytes in one 11-byte
		// run, making a 22-byte message.
		Util.arrayCopyNonAtomic(data, (short) 0, work, (short) 11, (short) 11);
		tac(tacKey, work, (short) 22, buf, (short) 0);
		// MAC2 is the session-key MAC of the amount alone, so the reply is the TAC in bytes 0-3
		// and MAC2 in bytes 4-7.
		mac(sesKey, transSum, (short) 4, buf, (short) 4);
		apdu.setsendbytesLen((short) 0, (short) 8);
		dirty = true;
		return (short) 0x9000;
	}

	/** 取消费密钥：数据库purchase1/purchase2中日期不晚于今天的最新一条，没有时用密钥文件中的消费密钥 */
	private boolean purchaseKey(byte index) {
		// Dates are compared as yyyyMMdd strings, whose string order matches date order.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		String best = null;
		for (int i = 1; i < 3; i++) {
			byte[] rec = queryData("purchase" + i);
			if (rec != null && rec.length >= 20) {
				// The first 4 bytes are read as 8 hex digits holding the date, and bytes 4-19 are
				// the key.
				String date = HandleData.bytesToHexString1(rec).substring(0, 8);
				// Takes the latest date not after today from either record; keys dated in the
				// future are ignored until their day.
				if (date.compareTo(today) <= 0 && (best == null || date.compareTo(best) > 0)) {
					best = date;
					System.arraycopy(rec, 4, purchaseKey, 0, 16);
				}
			}
		}
		if (best != null) {
			return true;
		}
		// With no usable database key, the key file's purchase key at the given index is used;
		// initialize returns 9403 if there is none.
		short key = findKey(KEY_PURCHASE, index);
		if (key == -1) {
			return false;
		}
		Util.arrayCopyNonAtomic(MF, (short) (key + 7), purchaseKey, (short) 0, (short) 16);
		return true;
	}

	/** 写钱包校验和并追加一条交易明细：ATC2、透支限额3、金额4、交易类型1、终端机编号6、日期4、时间3 */
	private void writeDetail(byte type) {
		short body = (short) (purse() + EF_HEAD);
		byte sum = 0;
		// The checksum is the low 8 bits of the sum of the first 11 purse bytes (ATCs, balance,
		// overdraft limit).
		for (short i = 0; i < 11; i++) {
			sum += MF[body + i];
		}
		MF[body + 11] = sum;
		short ef = Util.getShort(MF, (short) (ramShort1[0] + DETAIL));
		// Without a detail file, only the checksum is written.
		if (ef == 0) {
			return;
		}
		short max = MF[ef + RECMAX];
		short recLen = MF[ef + RECLEN];
		// The first record goes to slot 0, and each later one moves the pointer forward with
		// wrap-around. With 10 slots, the 11th record overwrites slot 0, the oldest.
		if (MF[ef + RECNUM] == 0) {
			MF[ef + RECPTR] = 0;
		} else {
			MF[ef + RECPTR] = (byte) ((MF[ef + RECPTR] + 1) % max);
		}
		// The count stops at the slot total, since old records are overwritten after that.
		if (MF[ef + RECNUM] < max) {
			MF[ef + RECNUM]++;
		}
		short rec = (short) (ef + EF_HEAD + MF[ef + RECPTR] * recLen);
		// The ATC stored is the value from before the increment.
		Util.arrayCopyNonAtomic(atc, (short) 0, MF, rec, (short) 2);
		Util.arrayCopyNonAtomic(MF, (short) (body + 8), MF, (short) (rec + 2), (short) 3);
		Util.arrayCopyNonAtomic(transSum, (short) 0, MF, (short) (rec + 5), (short) 4);
		MF[rec + 9] = type;
		Util.arrayCopyNonAtomic(terminal, (short) 0, MF, (short) (rec + 10), (short) 6);
		// Load data starts with the date and time. Purchase data has the 4-byte terminal sequence
		// number first, hence offset 4.
		Util.arrayCopyNonAtomic(data, (short) (type == 0x02 ? 0 : 4), MF, (short) (rec + 16), (short) 7);
	}

	// ---------------------------------------------------------------- 运算（经卡片操作系统）

	/** 8字节ECB加密，keyLen为8（DES）或16（3DES） */
	private void des(byte[] key, short keyOff, short keyLen, byte[] in, short inOff, byte[] out, short outOff) {
		// A new key object is built on every call: 8 bytes give single DES, and any other length
		// gives two-key 3DES.
		DESKey desKey = (DESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES,
				keyLen == 8 ? KeyBuilder.LENGTH_DES : KeyBuilder.LENGTH_DES3_2KEY, false);
		desKey.setKey(key, keyOff);
		cipher.init(desKey, Cipher.MODE_ENCRYPT);
		cipher.doFinal(in, inOff, (short) 8, out, outOff);
	}

	/** 单DES MAC：补80 00..，初始值0，取前4字节 */
	private void mac(byte[] key8, byte[] msg, short len, byte[] out, short outOff) {
		byte[] block = new byte[8];
		// Padding always adds at least the 80 byte: 15 bytes pad to 16, 16 bytes to 24, and 18 to
		// 24.
		byte[] padded = new byte[(len + 8) / 8 * 8];
		Util.arrayCopyNonAtomic(msg, (short) 0, padded, (short) 0, len);
		padded[len] = (byte) 0x80;
		for (short i = 0; i < padded.length; i += 8) {
			for (short j = 0; j < 8; j++) {
				block[j] ^= padded[i + j];
			}
			des(key8, (short) 0, (short) 8, block, (short) 0, block, (short) 0);
		}
		// Only the first 4 bytes of the last block form the MAC.
		Util.arrayCopyNonAtomic(block, (short) 0, out, outOff, (short) 4);
	}

	/** TAC：以DTK左右两半异或得到的单DES密钥计算MAC */
	private void tac(short key, byte[] msg, short len, byte[] out, short outOff) {
		byte[] k = new byte[8];
		for (short i = 0; i < 8; i++) {
			// Needs a 16-byte key, whose bytes 0-7 are XORed with bytes 8-15.
			k[i] = (byte) (MF[key + 7 + i] ^ MF[key + 15 + i]);
		}
		mac(k, msg, len, out, outOff);
	}

	private static boolean add(byte[] a, short aOff, byte[] b, byte[] out, short outOff) {
		int c = 0;
		for (short i = 3; i >= 0; i--) {
			// Adds right to left with carry. out may be the same array as a, as credit for load
			// uses it, because each byte is read before it is written.
			int s = (a[aOff + i] & 0xFF) + (b[i] & 0xFF) + c;
			out[outOff + i] = (byte) s;
			c = s >> 8;
		}
		// False when a carry leaves the top byte: FFFFFFFF + 00000001 gives 00000000 and false,
		// while 000000FF + 00000001 gives 00000100 and true.
		return c == 0;
	}

	private static void subtract(byte[] a, short aOff, byte[] b) {
		int c = 0;
		for (short i = 3; i >= 0; i--) {
			int s = (a[aOff + i] & 0xFF) - (b[i] & 0xFF) - c;
			a[aOff + i] = (byte) s;
			// A borrow out of the top byte is dropped, so callers keep a at least as large as b.
			c = s < 0 ? 1 : 0;
		}
	}

	private static boolean unsignedLess(byte[] a, short aOff, byte[] b) {
		for (short i = 0; i < 4; i++) {
			if ((a[aOff + i] & 0xFF) != (b[i] & 0xFF)) {
				// The first differing byte from the most significant end decides, and equal values
				// are not less.
				return (a[aOff + i] & 0xFF) < (b[i] & 0xFF);
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 卡片图像

	private short pos;

	private byte[] buildMF() {
		// The array starts zeroed, so every link field and the key file start at zero. With no key
		// records, commands that need a key fail until put key adds one.
		MF = new byte[MF_SIZE];
		pos = 0;
		// The MF takes bytes 0-72 and the application directory 73-145; the EFs follow back to
		// back and end at byte 847 of 1024.
		short mf = directory((short) 0x3F00, (short) 0, MF_NAME, (short) 0);
		short adf = directory((short) 0xDF10, (short) 0x0010, EDV3_AID, mf);
		Util.setShort(MF, (short) (mf + SON), adf);
		file(adf, (short) 0x0015, (byte) 0x15, BINARY, (short) 30, ISSUER, (byte) 0, (byte) 0);
		file(adf, (short) 0x0016, (byte) 0x16, BINARY, (short) 55, ISSUER, (byte) 0, (byte) 0);
		file(adf, (short) 0x0004, (byte) 0x04, BINARY, (short) 16, AUTH, (byte) 0, (byte) 0);
		file(adf, (short) 0x0005, (byte) 0x05, BINARY, (short) 32, AUTH, (byte) 0, (byte) 0);
		Util.setShort(MF, (short) (adf + PURSE), file(adf, (short) 0x0002, (byte) 0x02, WALLET, (short) 12, NEVER, (byte) 0, (byte) 0));
		// 10 records of 23 bytes fill the 230-byte body exactly.
		Util.setShort(MF, (short) (adf + DETAIL), file(adf, (short) 0x0018, (byte) 0x18, CYCLIC, (short) 230, NEVER, (byte) 23, (byte) 10));
		Util.setShort(MF, (short) (adf + KEYFILE), file(adf, (short) 0x0000, (byte) 0, KEYS, (short) 200, NEVER, (byte) 0, (byte) 0));
		return MF;
	}

	private short directory(short fid, short alias, byte[] name, short father) {
		short a = pos;
		Util.setShort(MF, a, fid);
		MF[a + TYPE] = DF;
		Util.setShort(MF, (short) (a + ALIAS), alias);
		// The sibling, child and EF links stay 0 until the caller or file() sets them.
		Util.setShort(MF, (short) (a + FATHER), father);
		// Names longer than 16 bytes would run past the 73-byte header.
		MF[a + NAME] = (byte) name.length;
		Util.arrayCopyNonAtomic(name, (short) 0, MF, (short) (a + NAME + 1), (short) name.length);
		pos += DF_HEAD;
		return a;
	}

	private short file(short df, short fid, byte sfi, byte type, short len, byte write, byte recLen, byte recMax) {
		short a = pos;
		Util.setShort(MF, a, fid);
		MF[a + TYPE] = type;
		Util.setShort(MF, (short) (a + LEN), len);
		MF[a + READ] = FREE;
		MF[a + WRITE] = write;
		MF[a + SFI] = sfi;
		MF[a + RECLEN] = recLen;
		MF[a + RECMAX] = recMax;
		short link = (short) (df + FIRST_EF);
		// link is the address of a 2-byte pointer: first the directory's FIRST_EF field, then each
		// EF's NEXT field, until an empty one is found. New EFs therefore join the end of the
		// chain.
		while (Util.getShort(MF, link) != 0) {
			link = (short) (Util.getShort(MF, link) + NEXT);
		}
		Util.setShort(MF, link, a);
		// The next file starts right after this header and body.
		pos += EF_HEAD + len;
		return a;
	}

	// ---------------------------------------------------------------- 数据库

	private DBManager db() {
		// Each call opens the database through a new helper, and closeDB closes it statically.
		DBManager.DBOpenCloseHelper helper = new DBManager.DBOpenCloseHelper();
		helper.openDB(context);
		return helper.getDBManager();
	}

	public byte[] queryData(String tag) {
		return db().queryData(tag);
	}

	public byte[] queryData(String tag, String tableName) {
		return db().queryData(tag, tableName);
	}

	public long insertData(String tag, int length, int offset, byte[] value, String type) {
		return db().insertData(tag, length, offset, value, type);
	}

	public long insertData(String tag, int length, int offset, byte[] value, String type, String tableName) {
		return db().insertData(tag, length, offset, value, type, tableName);
	}

	public boolean updateData(String tag, int length, int offset, byte[] value) {
		return db().updateData(tag, length, offset, value);
	}

	public boolean updateData(String tag, int length, int offset, byte[] value, String tableName) {
		return db().updateData(tag, length, offset, value, tableName);
	}

	/** 云卡号（大写16进制）与其所在表名 */
	public HashMap<String, String> queryTablesWithCloudNo() {
		return db().queryCloudNoWithTableName();
	}

	/** 把卡片图像存回数据库 */
	public void saveInEnd() {
		// Tries an update first and inserts when the update reports failure, for example when no
		// MF row exists yet.
		if (MF != null && !updateData("MF", 0, 0, MF)) {
			insertData("MF", 0, 0, MF, "byte[]");
		}
		dirty = false;
	}

	/** 上一次圈存已写入卡片时返回true（每次圈存只报告一次）并保存卡片 */
	public boolean AirProcess8052() {
		boolean done = loadDone;
		// Cleared on read, so each completed load is reported once.
		loadDone = false;
		if (done) {
			saveInEnd();
		}
		return done;
	}

	/** 与读卡方断开：保存卡片，会话状态保留到下一次选择 */
	public void onDeactivated(int reason) {
		if (MF != null) {
			saveInEnd();
		}
	}

	public void onDestroy() {
		// Saves the image before closing the database.
		onDeactivated(0);
		closeDB();
	}

	public void closeDB() {
		DBManager.closeDB();
	}
}
