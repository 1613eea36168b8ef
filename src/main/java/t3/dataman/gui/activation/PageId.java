/*
 * BasePage.canFinish returns true only for pages that report Finish.
 */
package t3.dataman.gui.activation;

/**
 * What a wizard page is for; the final pages share Finish.
 */
public enum PageId {
    Eula,
    Start,
    LoginPage,
    Finish,
    Upgrade,
    Denied,
    Error
}
