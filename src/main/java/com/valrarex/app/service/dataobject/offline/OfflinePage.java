/*
 * Holds one page of an offline chapter: its URL and referer, index, file MD5 and size, and a state
 * that starts at WAITING and is set under the object lock.
 */
package com.valrarex.app.service.dataobject.offline;

public class OfflinePage {

    public OfflineChapter chapter;
    public String url;
    public String referer;
    public int index;
    public String fileMD5;
    public long fileSize;

    private OfflineState state = OfflineState.WAITING;

    public OfflineState getState() {
        return state;
    }

    public void setState(OfflineState state) {
        synchronized (this) {
            this.state = state;
        }
    }

}
