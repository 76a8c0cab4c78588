// Stand-in for Google Play Games' LeaderboardsClient: keeps each player's best submitted score
// per leaderboard in memory (see Games) and ranks them highest first. There is one table per
// leaderboard: the time span and collection asked for are not told apart.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class LeaderboardsClient {

    public static class LeaderboardScores {

        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    private final Games.Store store;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Games.Store store, GoogleSignInAccount account) {
        this.store = store;
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (store) {
            LinkedHashMap<String, LeaderboardScore> table = store.scores.get(leaderboardId);
            if (table == null) {
                table = new LinkedHashMap<>();
                store.scores.put(leaderboardId, table);
            }
            LeaderboardScore best = table.get(account.getId());
            // Only a higher score replaces the kept one; Play Games leaderboards set to rank
            // smaller scores first keep the lower score instead.
            if (best == null || score > best.getRawScore()) {
                table.put(account.getId(), new LeaderboardScore(new Player(account), score, 0));
            }
        }
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        LeaderboardScore own = null;
        for (LeaderboardScore score : ranked(leaderboardId)) {
            if (score.getScoreHolder().getPlayerId().equals(account.getId())) {
                own = score;
            }
        }
        return Tasks.forResult(new AnnotatedData<>(own));
    }

    /**
     * maxResults is not limited here; Play Games accepts only 1 to 25 per page.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        return page(leaderboardId, maxResults);
    }

    /** The new buffer holds the rows of the given one followed by up to maxResults more. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        return page(buffer.leaderboardId, buffer.getCount() + maxResults);
    }

    private Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int count) {
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        List<LeaderboardScore> rows = ranked.subList(0, Math.min(count, ranked.size()));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(leaderboardId, rows))));
    }

    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<LeaderboardScore> scores = new ArrayList<>();
        synchronized (store) {
            if (store.scores.containsKey(leaderboardId)) {
                scores.addAll(store.scores.get(leaderboardId).values());
            }
        }
        Collections.sort(scores, new Comparator<LeaderboardScore>() {
            @Override
            public int compare(LeaderboardScore a, LeaderboardScore b) {
                return Long.compare(b.getRawScore(), a.getRawScore());
            }
        });
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (LeaderboardScore score : scores) {
            ranked.add(new LeaderboardScore(score.getScoreHolder(), score.getRawScore(), ranked.size() + 1));
        }
        return ranked;
    }
}
