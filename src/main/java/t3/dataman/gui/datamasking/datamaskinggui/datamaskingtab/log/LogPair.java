/*
 * Gives a session two separate message logs; adding child fields writes to the secondary one.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log;

public class LogPair {
    private final MessageLog primaryLog = new MessageLog();
    private final MessageLog secondaryLog = new MessageLog();
    
    public MessageLog getPrimaryLog() {
        return primaryLog;
    }
    
    public MessageLog getSecondaryLog() {
        return secondaryLog;
    }
}
