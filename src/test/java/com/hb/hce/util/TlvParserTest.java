package com.hb.hce.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TlvParserTest {
    @Test
    public void splitsLengthValuePairs() throws Exception {
        // length-prefixed pairs: 02 then AABB, 01 then CC, so the parser yields two entries
        byte[] data = HandleData.HexString2Bytes("02AABB01CC");
        List<?> list = TlvParser.parseTlvData(data);
        assertEquals(2, list.size());
    }
}
