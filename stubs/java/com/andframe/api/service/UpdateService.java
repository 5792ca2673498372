// Stand-in for com.andframe (not served): checks the server for a newer app version.
package com.andframe.api.service;

public interface UpdateService {
    void checkUpdate();
    /** feedback: also tell the user when there is no update or the check failed */
    void checkUpdate(boolean feedback);
}
