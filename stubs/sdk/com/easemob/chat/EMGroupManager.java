// Stand-in for the Easemob chat SDK (com.easemob.chat.EMGroupManager), written for this app; not the real SDK.
package com.easemob.chat;

/**
 * Groups are not used by the app: loading them does nothing.
 */
public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }
}
