// Stand-in for Google Play Games' LeaderboardScoreBuffer: the rows loaded so far, best first.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {

    /** Stand-in only: the leaderboard that LeaderboardsClient.loadMoreScores pages through. */
    public final String leaderboardId;
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(String leaderboardId, List<LeaderboardScore> scores) {
        this.leaderboardId = leaderboardId;
        this.scores = scores;
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int index) {
        return scores.get(index);
    }
}
