/*
 * Callbacks for player registration: choosing a custom avatar, registering with a name, flag id
 * and avatar id, and pressing back or close on a PlayerRegistrationPopup.
 */
package com.sylanix.apps.ludov2.free.view;

public interface IPlayerRegistration {
    void customAvatarSelected();

    void onRegistered(String name, int countryFlagId, int avatarImageId);

    void onBackButtonPressed(PlayerRegistrationPopup playerRegistrationPopup);

    void onCloseButtonClicked(PlayerRegistrationPopup playerRegistrationPopup);
}
