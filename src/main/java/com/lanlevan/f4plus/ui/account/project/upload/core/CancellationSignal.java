/*
 * Cancellation flag passed to the storage upload SDK through UpCancellationSignal, which reads
 * isCancelled. After setCancel(true), isCancelled reports cancellation for the file whose database
 * id the signal carries.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import com.qiniu.android.storage.UpCancellationSignal;

/**
 * CancellationSignal 上传取消信号
 */
public class CancellationSignal implements UpCancellationSignal {

    private boolean cancel=false;
    private long id;
    CancellationSignal(long fileDbId, boolean cancel) {
        this.cancel = cancel;
        this.id=fileDbId;
    }
    public void setCancel(boolean cancel){
        this.cancel=cancel;
    }

    public long  getId(){
        return id;
    }
    @Override
    public boolean isCancelled() {
        return cancel;
    }
}
