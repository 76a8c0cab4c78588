// Stand-in for Google Play Games' InvitationBuffer: the pending invitations, oldest first.
package com.google.android.gms.games.multiplayer;

import java.util.List;

public class InvitationBuffer {

    private final List<Invitation> invitations;

    public InvitationBuffer(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    public int getCount() {
        return invitations.size();
    }

    public Invitation get(int index) {
        return invitations.get(index);
    }
}
