/*
 * Holds one LogPair, created with the session, so every call returns the same logs.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogPair;

/**
 * One masking session of a tab: its logs (primary: masking runs, secondary: edits of the tree).
 */
public class MaskingSession {

    private final LogPair logPair = new LogPair();

    public LogPair getLogPair() {
        return logPair;
    }
}
