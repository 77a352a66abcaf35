package com.lanlevan.shareui;

import com.lanlevan.module.dialog.DTDialog;

/**
 * Told which entry of a share dialog was tapped: eventType is the share-channel or action code the
 * dialog passes, dialog the dialog itself.
 */
public interface IShareDialogEvent {
    void onDialogEvent(int eventType, DTDialog dialog);
}
