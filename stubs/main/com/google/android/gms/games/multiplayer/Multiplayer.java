// Stand-in for Google Play Games' Multiplayer: the extra by which the invitation inbox (see
// InvitationsClient.getInvitationInboxIntent) returns the chosen invitation; here it holds the
// invitation's id.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {

    public static final String EXTRA_INVITATION = "games.INVITATION";

    private Multiplayer() {
    }
}
