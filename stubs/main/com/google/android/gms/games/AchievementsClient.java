// Stand-in for Google Play Games' AchievementsClient: unlocks and steps are kept in memory (see
// Games). The achievements screen it opens is an Intent that carries that state in its extras.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** ArrayList of the unlocked achievement ids. */
    public static final String EXTRA_UNLOCKED = "games.UNLOCKED";
    /** HashMap from achievement id to the steps added so far. */
    public static final String EXTRA_STEPS = "games.STEPS";

    private final Games.Store store;

    AchievementsClient(Games.Store store) {
        this.store = store;
    }

    public void unlock(String id) {
        synchronized (store) {
            store.unlockedAchievements.add(id);
        }
    }

    /**
     * Steps are summed without limit and never unlock the achievement; Play Games stops at the
     * achievement's total and unlocks it then.
     */
    public void increment(String id, int numSteps) {
        synchronized (store) {
            Integer steps = store.achievementSteps.get(id);
            store.achievementSteps.put(id, (steps == null ? 0 : steps) + numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (store) {
            return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
                    .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(store.unlockedAchievements))
                    .putExtra(EXTRA_STEPS, new HashMap<>(store.achievementSteps)));
        }
    }
}
