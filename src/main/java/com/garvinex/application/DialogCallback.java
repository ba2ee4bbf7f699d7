package com.garvinex.application;

/**
 * Tells the progress owner that a long task started (onConfirm) or ended (onCancel).
 */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
