/*
 * Download states; books and chapters start at UNKNOW, pages at WAITING.
 */
package com.valrarex.app.service.dataobject.offline;

public enum OfflineState {
    UNKNOW, WAITING, DOWNLOADING, FINISH, PAUSE, ERROR
}
