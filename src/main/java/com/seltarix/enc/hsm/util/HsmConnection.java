/*
 * Lazily builds one shared CardIssue client from the encHsmTassConn.properties classpath resource
 * and returns it, typed as Object, on every later call.
 */
package com.seltarix.enc.hsm.util;

import cn.tass.exceptions.TAException;
import cn.tass.hsmApi.financial.CardIssue;

import java.io.File;

public class HsmConnection {

    private static CardIssue api = null;

    private HsmConnection(){

    }
    public static Object getConnection() throws TAException{
        if(api==null){
            try{
                // The resource must resolve to a plain file URI, not a jar entry, because it is
                // turned into a File path.
                api = new CardIssue(new File(HsmConnection.class.getResource("/encHsmTassConn.properties").toURI()).getPath());
            }catch(Exception e){
                // On failure api stays null, so the next call tries again.
                throw new TAException("encHsmTassConn.properties", e);
            }
            if(api==null){
                api = new CardIssue(
                    "{[LOGGER];logsw=error;logPath=D:\\dp\\tass;[HOST 1];hsmModel=SJJ1310;host=192.168.110.242;port=8018;}");
            }
        }
        return api;
    }
}
