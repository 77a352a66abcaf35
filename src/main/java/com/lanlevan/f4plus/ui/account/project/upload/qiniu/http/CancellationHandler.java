/*
 * Lets an upload request poll for cancellation; CancellationException reports it as an
 * IOException.
 */
package com.lanlevan.f4plus.ui.account.project.upload.qiniu.http;

import java.io.IOException;

public interface CancellationHandler {
    static class CancellationException extends IOException {
    }

    boolean isCancelled();
}
