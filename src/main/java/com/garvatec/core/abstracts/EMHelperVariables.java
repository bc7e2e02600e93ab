package com.garvatec.core.abstracts;

import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.util.EMLog;

import java.util.ArrayList;

public class EMHelperVariables {
    protected EMCoreControllerInterface mCoreContext;

    /**
     * Logs to be sent to the server after they are gathered. These get cleared out after the send method is called.
     */
    protected ArrayList<String> mLogs;


    /**
     * Returns the live buffer itself. It stays null until logMessage first buffers a message.
     */
    public ArrayList<String> getLogs() {
        return mLogs;
    }


    EMHelperVariables(EMCoreControllerInterface aCoreContext) {
        mCoreContext = aCoreContext;
    }

    public void clearLogs() {
        if (mLogs == null) {
            return;
        }
        mLogs.clear();
        EMLog.d("logMessage, logs cleared");
    }


}
