/*
 * Each constant is a key of IconLoader's EnumMap, so each name gets one cached image that is
 * shared by every caller asking for it.
 */
package t3.utils.gui.icons;

/**
 * The application's icons, by name. Loaded through IconLoader.
 */
public enum IconName {
    Bookmark,
    DocumentView,
    ExplainFull,
    FilePicker,
    GlobalToolBarCollection,
    GlobalToolBarIntelliShell,
    Info,
    InfoBlueBackground,
    LockLocked,
    LockUnlocked,
    OpenConnectionsTreeConnection,
    OpenConnectionsTreeFolder,
    OpenConnectionsTreeSQLConnection,
    Paste,
    Privilege,
    Profile,
    Purchase,
    Reactivate,
    RegistrationSuccessWithWarning,
    RegistrationWarningWithOk,
    Renew,
    Role,
    RoleCustom,
    Tasks,
    UserColor,
    Warning,
    WarningYellowBackground
}
