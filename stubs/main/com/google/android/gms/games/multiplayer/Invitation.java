// Stand-in for Google Play Games' Invitation: a pending match invitation (see InvitationsClient).
package com.google.android.gms.games.multiplayer;

public class Invitation {

    private final String invitationId;

    public Invitation(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getInvitationId() {
        return invitationId;
    }
}
