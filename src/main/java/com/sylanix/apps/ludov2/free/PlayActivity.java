package com.sylanix.apps.ludov2.free;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.sylanix.apps.ludov2.free.data.PartStatsData;
import com.sylanix.apps.ludov2.free.data.StatsData;
import com.sylanix.apps.ludov2.free.game.data.GameData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;
import com.sylanix.apps.ludov2.free.game.game.SnlGame;
import com.sylanix.apps.ludov2.free.game.util.IGameListener;
import com.sylanix.apps.ludov2.free.view.CustomPopup;
import com.sylanix.apps.ludov2.free.view.ExitPopup;
import com.sylanix.apps.ludov2.free.view.StatsPopup;

/**
 * Hosts the libGDX game on snlApp.gameData, prepared and saved by the launching screen. The game
 * calls the listener on its render thread, so views are touched through runOnUiThread and game
 * calls go back through postRunnable. The online hosts extend this class: they decide
 * isOnlineGame, fill the players, post snlGame.allPlayersJoined() and override the online
 * callbacks, which do nothing here.
 */
public class PlayActivity extends AndroidApplication implements IGameListener {

    private static final String[] PROMO_APPS = {"com.sylanix.apps.ludoorg", "com.sylanix.apps.kcg.solitaire",
            "com.sylanix.apps.classic.snakes", "com.sylanix.games.spaceage"};

    protected SnlApplication snlApp;
    protected SnlGame snlGame;
    protected PartStatsData partStatsData = new PartStatsData();
    protected int onlineGameMode;
    protected String onlineInvitation;
    private TextView messageView;
    private float screenHeight;
    private int matchWins = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snlApp = (SnlApplication) getApplication();
        snlApp.loadStatsData();
        onlineGameMode = getIntent().getIntExtra("ONLINE_GAMEMODE", 0);
        onlineInvitation = getIntent().getStringExtra("ONLINE_INVITATION");
        partStatsData.isOnlineMatch = isOnlineGame();
        snlGame = new SnlGame(snlApp.gameData, isOnlineGame(), this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        FrameLayout layout = new FrameLayout(this);
        layout.addView(initializeForView(snlGame, config));
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setBackgroundColor(0x99000000);
        layout.addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * The one place that decides whether this host plays online; hosts that only play online
     * return true.
     */
    protected boolean isOnlineGame() {
        return getIntent().getBooleanExtra("IS_ONLINE_GAME", false);
    }

    protected PlayerData getPlayerData(GameData.CoinType coinType) {
        switch (coinType) {
            case GREEN:
                return snlApp.gameData.greenPlayerData;
            case RED:
                return snlApp.gameData.redPlayerData;
            case BLUE:
                return snlApp.gameData.bluePlayerData;
            default:
                return snlApp.gameData.yellowPlayerData;
        }
    }

    @Override
    public void onBackPressed() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                snlGame.backPressedByUser();
            }
        });
    }

    /**
     * The first to reach home wins the match; a win by the computer counts as a lost match.
     */
    @Override
    public void playerHasWon(GameData.CoinType coinType, boolean isComputer, boolean isOnlineSelf) {
        if (getPlayerData(coinType).coinPosition != 0)
            return;
        StatsData stats = snlApp.statsData;
        boolean online = isOnlineGame();
        switch (coinType) {
            case GREEN:
                if (online) stats.totalOnlineMatchesWonGreen++; else stats.totalOfflineMatchesWonGreen++;
                break;
            case RED:
                if (online) stats.totalOnlineMatchesWonRed++; else stats.totalOfflineMatchesWonRed++;
                break;
            case BLUE:
                if (online) stats.totalOnlineMatchesWonBlue++; else stats.totalOfflineMatchesWonBlue++;
                break;
            case YELLOW:
                if (online) stats.totalOnlineMatchesWonYellow++; else stats.totalOfflineMatchesWonYellow++;
                break;
        }
        snlApp.saveCoinWinningStatsData();
        if (!online) {
            if (isComputer) {
                stats.totalOfflineMatchesLost++;
            } else {
                stats.totalOfflineMatchesWon++;
                matchWins++;
            }
            snlApp.saveMatchWinningStatsData();
        }
    }

    /**
     * An offline match ends with its coins back on the launch pad, so no game is left to resume.
     */
    @Override
    public void gameOver() {
        if (!isOnlineGame())
            snlApp.saveGameOverData(matchWins);
    }

    @Override
    public void diceIsThrown(int diceValue, boolean isSelfPlayer) {
        StatsData s = snlApp.statsData;
        PartStatsData p = partStatsData;
        boolean online = isOnlineGame();
        switch (diceValue) {
            case 1:
                if (isSelfPlayer) { p.diceCountYou1++; if (online) s.diceCountOnlineYou1++; else s.diceCountOfflineYou1++; }
                else { p.diceCountOppo1++; if (online) s.diceCountOnlineOppo1++; else s.diceCountOfflineAnd1++; }
                break;
            case 2:
                if (isSelfPlayer) { p.diceCountYou2++; if (online) s.diceCountOnlineYou2++; else s.diceCountOfflineYou2++; }
                else { p.diceCountOppo2++; if (online) s.diceCountOnlineOppo2++; else s.diceCountOfflineAnd2++; }
                break;
            case 3:
                if (isSelfPlayer) { p.diceCountYou3++; if (online) s.diceCountOnlineYou3++; else s.diceCountOfflineYou3++; }
                else { p.diceCountOppo3++; if (online) s.diceCountOnlineOppo3++; else s.diceCountOfflineAnd3++; }
                break;
            case 4:
                if (isSelfPlayer) { p.diceCountYou4++; if (online) s.diceCountOnlineYou4++; else s.diceCountOfflineYou4++; }
                else { p.diceCountOppo4++; if (online) s.diceCountOnlineOppo4++; else s.diceCountOfflineAnd4++; }
                break;
            case 5:
                if (isSelfPlayer) { p.diceCountYou5++; if (online) s.diceCountOnlineYou5++; else s.diceCountOfflineYou5++; }
                else { p.diceCountOppo5++; if (online) s.diceCountOnlineOppo5++; else s.diceCountOfflineAnd5++; }
                break;
            case 6:
                if (isSelfPlayer) { p.diceCountYou6++; if (online) s.diceCountOnlineYou6++; else s.diceCountOfflineYou6++; }
                else { p.diceCountOppo6++; if (online) s.diceCountOnlineOppo6++; else s.diceCountOfflineAnd6++; }
                break;
        }
        if (online)
            snlApp.saveDiceOutcomesOnlineStatsData();
        else
            snlApp.saveDiceOutcomesOfflineStatsData();
    }

    @Override
    public void gameStarted() {
        if (isOnlineGame())
            snlApp.statsData.totalOnlineMatchesPlayed++;
        else
            snlApp.statsData.totalOfflineMatchesPlayed++;
        snlApp.saveMatchWinningStatsData();
    }

    @Override
    public void opponentToRollDice(GameData.CoinType coinType) {
    }

    @Override
    public void selfPlayerToRollDice() {
    }

    @Override
    public void onlineEventDiceIsThrown(int diceValue, float startX, float startY, float endX, float endY) {
    }

    @Override
    public void onlinePlayerSelfHasWon(int playersStillPlaying) {
    }

    @Override
    public void showChatDialog() {
    }

    @Override
    public void showExitPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ExitPopup exitPopup = new ExitPopup(PlayActivity.this);
                View.OnClickListener stay = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitPopup.dismiss();
                        answerExitPopup(false);
                    }
                };
                exitPopup.setCloseButton(stay);
                exitPopup.show();
                exitPopup.setNoButton(stay);
                exitPopup.setYesButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitPopup.dismiss();
                        answerExitPopup(true);
                    }
                });
                for (int i = 0; i < PROMO_APPS.length; i++) {
                    final String app = PROMO_APPS[i];
                    exitPopup.setPromoAppButton(i, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                        }
                    });
                }
            }
        });
    }

    private void answerExitPopup(final boolean isYes) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                snlGame.popupExitPressed(isYes);
            }
        });
    }

    @Override
    public void showLastOpponentDropPopup(int totalOpponentsDropped) {
        showDropPopup("Opponents Dropped!..", "All your opponents got dropped from match, Do you want to continue with Android?", true);
    }

    @Override
    public void showSelfPlayerDropPopup() {
        showDropPopup("Disconnected!..", "You got disconnected from the match, Do you want to continue the same match with Android?", false);
    }

    private void showDropPopup(final String title, final String message, final boolean isOpponentDrop) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomPopup dropPopup = new CustomPopup(PlayActivity.this, 2);
                dropPopup.setCancelable(false);
                dropPopup.setTitle(title);
                dropPopup.setMessage(message);
                dropPopup.show();
                dropPopup.setPopupButton(0, "Continue", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropPopup.dismiss();
                        answerDropPopup(isOpponentDrop, true);
                    }
                });
                dropPopup.setPopupButton(1, "Exit", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropPopup.dismiss();
                        answerDropPopup(isOpponentDrop, false);
                    }
                });
            }
        });
    }

    private void answerDropPopup(final boolean isOpponentDrop, final boolean isContinue) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (isOpponentDrop)
                    snlGame.popupLastOpponentDropPressed(isContinue);
                else
                    snlGame.popupSelfPlayerDropPressed(isContinue);
            }
        });
    }

    @Override
    public void exitPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void displayMessage(final String message, final MessageLocation messagePosition) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                params.gravity = messagePosition == MessageLocation.TOP ? Gravity.TOP : messagePosition == MessageLocation.MIDDLE ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
                // The board's top edge is 6.25 % of the height down, just below the button row.
                params.topMargin = messagePosition == MessageLocation.TOP ? (int) (screenHeight * 0.0625f) : 0;
                messageView.setLayoutParams(params);
                messageView.setText(message);
            }
        });
    }

    @Override
    public void screenDimensionsSet(float width, float height) {
        screenHeight = height;
    }

    @Override
    public void ratingButtonPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                snlApp.setUserRated();
            }
        });
    }

    @Override
    public void statsButtonPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new StatsPopup(PlayActivity.this, partStatsData).show();
            }
        });
    }

    /**
     * Saves the cells after each move, so an unfinished offline match can be resumed.
     */
    @Override
    public void scoreUpdated() {
        if (!isOnlineGame())
            snlApp.saveGameScoreAndStatus();
    }
}
