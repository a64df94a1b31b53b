/*
 * Frames commands for the watch and runs one request/reply exchange over BLEWapper. test_senddata1
 * numbers each frame with the next sequence byte and writes it. It then collects notification
 * packets until the length given in the reply header is reached. The reply is accepted only if its
 * length, echoed sequence and CRC all match, and the whole frame, header and CRC included, goes
 * back to the caller.
 */
package com.seltarix.icm.blelib.proltrol;

import com.seltarix.icm.blelib.exception.BLException;
import com.seltarix.icm.blelib.wapper.BLEWapper;
import com.seltarix.icm.icmlib.utils.CRC_Cal;

import java.io.ByteArrayOutputStream;

/**
 * 手环数据帧：A5 序号 00 长度(2字节,高位在前) 数据 CRC16(2字节,高位在前，CRC_Cal.CrcCompute算帧头与数据)；
 * 应答同样成帧，数据为状态字(2字节)+返回数据
 */
public class LepaoProtocalImpl {
    public static final byte FRAME_HEAD = (byte) 0xA5;
    private static final int HEAD_LEN = 5;
    private static final long REPLY_TIME_OUT = 5000;
    /**
     * Pre-incremented from 0, so the first frame carries 1; as a signed byte it wraps from 127 to
     * -128.
     */
    private byte mSeq = 0;

    public static byte[] pack(byte seq, byte[] data) {
        byte[] frame = new byte[HEAD_LEN + data.length + 2];
        frame[0] = FRAME_HEAD;
        frame[1] = seq;
        frame[2] = 0x00;
        frame[3] = (byte) (data.length >> 8);
        frame[4] = (byte) data.length;
        System.arraycopy(data, 0, frame, HEAD_LEN, data.length);
        short crc = CRC_Cal.CrcCompute(frame, HEAD_LEN + data.length);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }

    // 整帧长度，头不全时为-1
    public static int frameLength(byte[] buf, int len) {
        if (len < HEAD_LEN) {
            return -1;
        }
        // Example: length bytes 00 0A give 5 + 10 + 2 = 17 bytes in the frame.
        return HEAD_LEN + (((buf[3] & 0xff) << 8) | (buf[4] & 0xff)) + 2;
    }

    public static boolean checkCrc(byte[] frame) {
        short crc = CRC_Cal.CrcCompute(frame, frame.length - 2);
        return frame[frame.length - 2] == (byte) (crc >> 8) && frame[frame.length - 1] == (byte) crc;
    }

    // 发一条指令并等待应答帧
    public synchronized byte[] test_senddata1(byte[] data) throws BLException, LPException {
        // The method is synchronized, so exchanges through this instance run one at a time and
        // each waits for its own reply before the sequence moves on.
        byte seq = ++mSeq;
        BLEWapper wapper = BLEWapper.getInstence();
        wapper.write(pack(seq, data));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int total = -1;
        while (total < 0 || reply.size() < total) {
            // Each packet gets its own 5-second timeout, so a reply split over many packets can
            // take longer than that in total.
            byte[] packet = wapper.read(REPLY_TIME_OUT);
            if (packet == null) {
                throw new LPException("手环应答超时");
            }
            // Only the first packet must start with the frame head; later packets carry
            // continuation bytes.
            if (reply.size() == 0 && (packet.length == 0 || packet[0] != FRAME_HEAD)) {
                throw new LPException("应答帧头错误");
            }
            reply.write(packet, 0, packet.length);
            // Stays -1 until five header bytes have arrived; after that the loop runs until at
            // least that many bytes are in.
            total = frameLength(reply.toByteArray(), reply.size());
        }
        byte[] frame = reply.toByteArray();
        // A last packet carrying more bytes than the header announced fails the exact-length test.
        if (frame.length != total || frame[1] != seq || !checkCrc(frame)) {
            throw new LPException("应答帧校验错误");
        }
        return frame;
    }
}
