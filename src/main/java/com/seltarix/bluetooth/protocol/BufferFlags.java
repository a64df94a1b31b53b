/*
 * The PROP values are distinct single bits, and so are the PERM values, so each group can be
 * combined with bitwise OR.
 */
package com.seltarix.bluetooth.protocol;


public interface BufferFlags {

    public static int PROP_READ = 0x40;
    public static int PROP_WRITE = 0x80;
    public static int PROP_NOTIFY = 0x100;

    public static int PERM_NONE = 0;
    public static int PERM_READ = 0x01;
    public static int PERM_WRITE = 0x02;

    public static int BUFFER_SIZE = 0x00020000;
}
