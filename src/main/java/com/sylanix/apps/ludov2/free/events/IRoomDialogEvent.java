/*
 * Callback pair fired by a room dialog's share and close buttons.
 */
package com.sylanix.apps.ludov2.free.events;

public interface IRoomDialogEvent {
    public void dialogShareButtonClicked();

    public void dialogCloseButtonClicked();
}
