/*
 * Keeps a recent-opponent history in four parallel lists, where one index holds the ID, name,
 * avatar and flag of the same player. Strings joined with "~~" load the lists, and the getters
 * produce that same format back. Every change touches all four lists at one index so they stay
 * aligned.
 */
package com.sylanix.apps.ludov2.free.data;

import java.util.ArrayList;
import java.util.List;

public class NotifPlayers {
    public List<String> oppoIDs;
    public List<String> oppoNames;
    public List<String> oppoAvatars;
    public List<String> oppoFlags;

    public NotifPlayers() {
        oppoIDs = new ArrayList<>();
        oppoNames = new ArrayList<>();
        oppoAvatars = new ArrayList<>();
        oppoFlags = new ArrayList<>();
    }

    /**
     * Appends to the existing entries rather than replacing them. The names, avatars and flags
     * strings must be non-null and have at least as many fields as ids. Their -1 limit keeps
     * trailing empty fields, so "x~~" gives ["x", ""].
     */
    public void loadOpponentPlayers(String ids, String names, String avatars, String flags) {
        if (ids != null && ids.length() > 0) {
            String IDs[] = ids.split("~~");
            String nms[] = names.split("~~", -1);
            String avrs[] = avatars.split("~~", -1);
            String fls[] = flags.split("~~", -1);

            for (int i = 0; i < IDs.length; i++) {
                oppoIDs.add(IDs[i]);
                oppoNames.add(nms[i]);
                oppoAvatars.add(avrs[i]);
                oppoFlags.add(fls[i]);
            }
        }
    }

    public String getOpponentIDs() {
        return getOppoValuesString(oppoIDs);
    }

    public String getOpponentNames() {
        return getOppoValuesString(oppoNames);
    }

    public String getOpponentFlags() {
        return getOppoValuesString(oppoFlags);
    }

    public String getOpponentAvatars() {
        return getOppoValuesString(oppoAvatars);
    }

    /**
     * An ID already in the list is removed and then re-added at the end. Once the size passes 50,
     * the oldest entry at index 0 is dropped.
     */
    public void addOpponentPlayer(String oppoID, String oppoName, String avatar, String flag) {
        int idx = oppoIDs.indexOf(oppoID);
        if (idx > -1) {
            oppoIDs.remove(idx);
            oppoNames.remove(idx);
            oppoAvatars.remove(idx);
            oppoFlags.remove(idx);
        }
        oppoIDs.add(oppoID);
        oppoNames.add(oppoName);
        oppoAvatars.add(avatar);
        oppoFlags.add(flag);
        if (oppoIDs.size() > 50) {
            oppoIDs.remove(0);
            oppoNames.remove(0);
            oppoAvatars.remove(0);
            oppoFlags.remove(0);
        }
    }

    /**
     * Puts "~~" only between items, and an empty list gives "".
     */
    private String getOppoValuesString(List<String> data) {
        StringBuilder values = new StringBuilder("");
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {
                values.append(data.get(i));
            } else {
                values.append("~~");
                values.append(data.get(i));
            }
        }
        return values.toString();
    }
}
