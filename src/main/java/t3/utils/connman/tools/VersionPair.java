/*
 * Carries the restore and dump versions from background detection; either may be null.
 */
package t3.utils.connman.tools;

import t3.utils.connman.version.MongoToolVersion;

class VersionPair {

    MongoToolVersion restoreTool;
    MongoToolVersion dumpTool;

    VersionPair(MongoToolVersion restoreTool, MongoToolVersion dumpTool) {
        this.restoreTool = restoreTool;
        this.dumpTool = dumpTool;
    }

}
