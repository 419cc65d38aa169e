/*
 * Implements StatusDialog.ActionListener with an onAction that does nothing.
 */
package com.video.callscreen

import app.ui.dialog.StatusDialog

class EmptyActionListener : StatusDialog.ActionListener {
    override fun onAction() {

    }
}
