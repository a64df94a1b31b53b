/*
 * Encrypts or decrypts whole files by passing a key, a padding type and source and output file
 * names to a FileHsm implementation from EncFactory. Both methods return nothing, so results
 * appear only in the output file and failures only as exceptions.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.inte.FileHsm;
import com.seltarix.enc.hsm.util.EncFactory;

public class FileEncHsmUtil {

    /**
     * The file names are handed over as plain strings with no existence or overwrite checks in
     * this class.
     */
    public static void  encrypt(Object key, PaddingType sxandPaddingMode,String  srcFileName, String outFileName) throws Exception {
        FileHsm util = EncFactory.<FileHsm>getInstance(FileHsm.class);
        util.encrypt(key,sxandPaddingMode,srcFileName, outFileName);
    }


    public static void  decrypt(Object key,PaddingType sxandPaddingMode,String  srcFileName, String outFileName) throws Exception {
        FileHsm util = EncFactory.<FileHsm>getInstance(FileHsm.class);
        util.decrypt(key,sxandPaddingMode,srcFileName, outFileName);
    }





}
