// Stand-in for Google Play Games' InvitationsClient: lists the invitations held in memory (see
// Games). Nothing in the app sends one; the host or a test delivers one with receiveInvitation,
// as another player's invitation reaching this device.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class InvitationsClient {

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
}
