/*
 * Plain holder of counters over all matches ever played, kept apart for offline and online play.
 * It counts the dice faces rolled by player one and by the other players, the matches played and
 * won, and the wins by board colour. All fields start at zero and are public, so the code that
 * updates them is responsible for keeping the totals consistent with each other.
 */
package com.sylanix.apps.ludov2.free.data;

public class StatsData {
    // Offline Stats
    // Ever played

    // Player 1
    public int diceCountOfflineYou6 = 0;
    public int diceCountOfflineYou5 = 0;
    public int diceCountOfflineYou4 = 0;
    public int diceCountOfflineYou3 = 0;
    public int diceCountOfflineYou2 = 0;
    public int diceCountOfflineYou1 = 0;

    // Player 2/3/4
    public int diceCountOfflineAnd6 = 0;
    public int diceCountOfflineAnd5 = 0;
    public int diceCountOfflineAnd4 = 0;
    public int diceCountOfflineAnd3 = 0;
    public int diceCountOfflineAnd2 = 0;
    public int diceCountOfflineAnd1 = 0;

    // Online Stats
    // Ever played
    // Player 1
    public int diceCountOnlineYou6 = 0;
    public int diceCountOnlineYou5 = 0;
    public int diceCountOnlineYou4 = 0;
    public int diceCountOnlineYou3 = 0;
    public int diceCountOnlineYou2 = 0;
    public int diceCountOnlineYou1 = 0;

    // Player 2/3/4
    public int diceCountOnlineOppo6 = 0;
    public int diceCountOnlineOppo5 = 0;
    public int diceCountOnlineOppo4 = 0;
    public int diceCountOnlineOppo3 = 0;
    public int diceCountOnlineOppo2 = 0;
    public int diceCountOnlineOppo1 = 0;

    /**
     * Played, won and lost are separate counters, and none of them is computed from the others
     * here.
     */
    public int totalOfflineMatchesPlayed = 0;
    public int totalOfflineMatchesWon = 0;
    public int totalOfflineMatchesLost = 0;

    public int totalOnlineMatchesPlayed = 0;
    /**
     * Online wins are split across three numbered counters rather than kept as a single total.
     */
    public int totalOnlineMatchesWon1 = 0;
    public int totalOnlineMatchesWon2 = 0;
    public int totalOnlineMatchesWon3 = 0;

    public int totalOfflineMatchesWonGreen = 0;
    public int totalOfflineMatchesWonRed = 0;
    public int totalOfflineMatchesWonBlue = 0;
    public int totalOfflineMatchesWonYellow = 0;

    /**
     * These colour wins mirror the offline set above.
     */
    public int totalOnlineMatchesWonGreen = 0;
    public int totalOnlineMatchesWonRed = 0;
    public int totalOnlineMatchesWonBlue = 0;
    public int totalOnlineMatchesWonYellow = 0;
}
