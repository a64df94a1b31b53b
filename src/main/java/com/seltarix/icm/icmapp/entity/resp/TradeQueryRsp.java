/*
 * Reply bean for a trade query: a return code string plus a list of TradeInfoRsp records. Unlike
 * those records, it is not Serializable.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.util.List;

public class TradeQueryRsp {
    private String RETCODE;
    private List<TradeInfoRsp> RESLIST;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE) {
        RETCODE = rETCODE;
    }

    public List<TradeInfoRsp> getRESLIST() {
        return RESLIST;
    }

    public void setRESLIST(List<TradeInfoRsp> rESLIST) {
        RESLIST = rESLIST;
    }
}
