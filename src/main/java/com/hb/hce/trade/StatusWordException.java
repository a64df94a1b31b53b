/*
 * Runtime exception for card responses that carries an optional data payload and a set of two-byte
 * ISO 7816 status words, each named by its hex value. Every instance builds its own copies of
 * these arrays, so code that reads a status word from a caught exception gets bytes belonging to
 * that instance.
 */
package com.hb.hce.trade;

public class StatusWordException extends RuntimeException {
    /**
     * Response bytes attached through setData; null until set. The array reference is stored as
     * given, not copied.
     */
    public byte[] data;
    public final byte[] sw6100;//返回数据长度(剩余字节长度)
    public final byte[] sw6200;//选择状态后(已被锁定)
    public final byte[] sw6300;//选择状态后（认证失败）
    public final byte[] sw6700;//长度错误
    public final byte[] sw6881;//应用程序被锁定
    public final byte[] sw6882;//请求的DF 名称无效
    public final byte[] sw6A80;//不支持的优先级/必须支持逻辑通道
    public final byte[] sw6A81;//记录溢出/请求的DF名称错误/必须支持逻辑通道
    public final byte[] sw6A82;//未找到文件或应用/进程结束
    public final byte[] sw6A83;//未找到记录
    public final byte[] sw6A84;//文件没有足够的空间
    public final byte[] sw6A86;//P1 P2 错误
    public final byte[] sw6B00;//参考数据错误
    public final byte[] sw6C00;//Le 错
    public final byte[] sw6D00;//INS 无效
    public final byte[] sw6E00;//CLA 不支持
    public final byte[] sw6F00;//无精确诊断/校验和错
    public final byte[] sw6982;//密码认证方法不满足
    public final byte[] sw6983;//不处理卡验证
    public final byte[] sw6984;//参考数据无效
    public final byte[] sw6985;//不满足使用条件
    public final byte[] sw6986;//命令不接受（无当前EF 文件）
    public final byte[] sw6999;//DF 名字冲突且原始AID 处于终止状态
    /**
     * 110 and 1 are 0x6E and 0x01, giving 6E 01.
     */
    public final byte[] sw6E01 = new byte[]{110, 1};
    /**
     * 106 is 0x6A, and -120 is 0x88 in two's complement (256 - 120 = 136).
     */
    public final byte[] sw6A88 = new byte[]{106, -120};//应用标识符没有查找到,已选文件的状态没有改变，仍为空，同时，返回的应用列表为空

    {
        // This instance initializer runs on every construction and assigns each blank final status
        // word declared above.
        this.sw6300 = new byte[]{0x63, 0x00};
        this.sw6100 = new byte[]{0x61, 0x00};
        this.sw6700 = new byte[]{0x67, 0x00};


        // Negative literals are the two's-complement bytes above 0x7F: -126 is 0x82, so this array
        // is 69 82.
        this.sw6982 = new byte[]{0x69, -126};
        this.sw6983 = new byte[]{0x69, -125};
        this.sw6984 = new byte[]{0x69, -124};
        this.sw6985 = new byte[]{0x69, -123};
        this.sw6986 = new byte[]{0x69, -122};
        this.sw6999 = new byte[]{0x69, -103};

        this.sw6A80 = new byte[]{0x6A, -128};
        this.sw6A81 = new byte[]{0x6A, -127};
        this.sw6A82 = new byte[]{0x6A, -126};
        this.sw6A83 = new byte[]{0x6A, -125};
        this.sw6A86 = new byte[]{0x6A, -122};

        this.sw6B00 = new byte[]{0x6B, 0x00};

        this.sw6881 = new byte[]{0x68, -127};
        this.sw6882 = new byte[]{0x68, -126};

        this.sw6200 = new byte[]{0x62, 0x00};
        this.sw6C00 = new byte[]{0x6C, 0x00};
        this.sw6D00 = new byte[]{0x6D, 0x00};
        this.sw6E00 = new byte[]{0x6E, 0x00};
        this.sw6F00 = new byte[]{0x6F, 0x00};
        this.sw6A84 = new byte[]{0x6A, -124};
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
