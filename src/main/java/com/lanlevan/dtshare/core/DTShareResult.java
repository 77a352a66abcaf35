package com.lanlevan.dtshare.core;

/**
 * Result kept on a DTShareContent; parcelled by ordinal.
 */
public enum DTShareResult {
    WAIT, SUCCESS, FAIL, CANCEL, NOTSUPPORT
}
