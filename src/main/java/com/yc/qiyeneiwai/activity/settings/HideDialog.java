/*
 * Single-method callback asking its implementer to hide a dialog.
 */
package com.yc.qiyeneiwai.activity.settings;

public interface HideDialog {
    void hideDialog();
}
