/*
 * Callbacks for a LoungePopup: sharing the room number, closing it and starting the match.
 */
package com.sylanix.apps.ludov2.free.view;

public interface ILoungePopup {
    void loungeShareRoomNo();

    void loungeCloseButtonPressed(LoungePopup loungePopup);

    void loungeStartMatchPressed(LoungePopup loungePopup);
}
