// Stand-in for Google Play Games' InvitationsClient: lists the invitations held in memory (see
// Games). Nothing in the app sends one; the host or a test delivers one with receiveInvitation,
// as another player's invitation reaching this device. The inbox it opens is an Intent that the
// host answers: RESULT_OK with Multiplayer.EXTRA_INVITATION, the chosen invitation's id.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class InvitationsClient {

    public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

    private final Games.Store store;

    InvitationsClient(Games.Store store) {
        this.store = store;
    }

    /** For the host or a test: an invitation from another player arrives. */
    public static void receiveInvitation(Context context, String invitationId) {
        Games.Store store = Games.store(context);
        synchronized (store) {
            store.invitations.add(new Invitation(invitationId));
        }
    }

    public Task<AnnotatedData<InvitationBuffer>> loadInvitations() {
        synchronized (store) {
            return Tasks.forResult(new AnnotatedData<>(new InvitationBuffer(new ArrayList<>(store.invitations))));
        }
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_INVITATIONS));
    }
}
