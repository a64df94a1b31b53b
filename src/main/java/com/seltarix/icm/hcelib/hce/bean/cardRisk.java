/*
 * Holds four online LUK risk parameters, all as strings, so any numeric limit or flag in them must
 * be parsed by the code that reads them.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class cardRisk {
    /**
     * OL_LUKUPCYCLEBEFOREEXPIRY
     * LUK update cycle before expiry.
     */
    private String OL_LUKUPCYCLEBEFOREEXPIRY;

    /**
     * OL_LUKMAXTHRESHOLD
     * Maximum number of LUKs to be stored.
     */
    private String OL_LUKMAXTHRESHOLD;

    /**
     * OL_LUKUPDTHRESHOLD
     * LUK update threshold.
     */
    private String OL_LUKUPDTHRESHOLD;

    /**
     * OL_ALLOWTERMINATED
     * Whether termination is allowed.
     */
    private String OL_ALLOWTERMINATED;

    public String getOL_LUKUPCYCLEBEFOREEXPIRY() {
        return OL_LUKUPCYCLEBEFOREEXPIRY;
    }

    public void setOL_LUKUPCYCLEBEFOREEXPIRY(String OL_LUKUPCYCLEBEFOREEXPIRY) {
        this.OL_LUKUPCYCLEBEFOREEXPIRY = OL_LUKUPCYCLEBEFOREEXPIRY;
    }

    /**
     * OL_LUKMAXTHRESHOLD and OL_LUKUPDTHRESHOLD are separate strings; nothing here checks that one
     * is below the other or that either is numeric.
     */
    public String getOL_LUKMAXTHRESHOLD() {
        return OL_LUKMAXTHRESHOLD;
    }

    public void setOL_LUKMAXTHRESHOLD(String OL_LUKMAXTHRESHOLD) {
        this.OL_LUKMAXTHRESHOLD = OL_LUKMAXTHRESHOLD;
    }

    public String getOL_LUKUPDTHRESHOLD() {
        return OL_LUKUPDTHRESHOLD;
    }

    public void setOL_LUKUPDTHRESHOLD(String OL_LUKUPDTHRESHOLD) {
        this.OL_LUKUPDTHRESHOLD = OL_LUKUPDTHRESHOLD;
    }

    /**
     * OL_ALLOWTERMINATED is a string, not a boolean, so its true and false forms are decided
     * outside this class.
     */
    public String getOL_ALLOWTERMINATED() {
        return OL_ALLOWTERMINATED;
    }

    public void setOL_ALLOWTERMINATED(String OL_ALLOWTERMINATED) {
        this.OL_ALLOWTERMINATED = OL_ALLOWTERMINATED;
    }
}
