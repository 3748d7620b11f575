/*
 * Callback that receives download progress as an integer percent.
 */
package com.ut.eld.api;

public interface OnAttachmentDownloadListener {
    void onAttachmentDownloadUpdate(int percent);
}
