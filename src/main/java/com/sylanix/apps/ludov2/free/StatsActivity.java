/*
 * Shows the player's saved game statistics on one screen, with a banner ad below them. onCreate
 * makes the window full-screen and untitled, then inflates the stats layout. It asks the
 * application to reload its stats and copies each counter from the shared StatsData into a text
 * view: dice faces, match totals and wins per colour, both offline and online. Values are read
 * once, at creation, so later changes show only when the activity is created again.
 */
package com.sylanix.apps.ludov2.free;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.sylanix.apps.ludov2.free.data.StatsData;

public class StatsActivity extends Activity {

    /**
     * The offline summary lists played, won and lost counts on three lines. The online summary
     * lists played and the 1st, 2nd and 3rd place wins. Each colour's win count goes to its own
     * view, in one set for offline and one for online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestWindowFeature must be
        // called before content is set; calling it later throws.
        setActivityWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_stats);
        // Needs the inflated layout, because the banner is added to a container found in it.
        createAdView();

        ((SnlApplication) getApplication()).loadStatsData();
        // View ids read as dice_<face><column>. Column 0 takes the offline You counts, 1 the
        // offline And counts, 2 the online You counts and 3 the online Oppo counts. For example,
        // online Oppo face 4 lands in dice_43_count.
        StatsData statsData = ((SnlApplication) getApplication()).statsData;

        //OFFLINE DICE
        ((TextView) findViewById(R.id.dice_10_count)).setText(statsData.diceCountOfflineYou1 + "");
        ((TextView) findViewById(R.id.dice_20_count)).setText(statsData.diceCountOfflineYou2 + "");
        ((TextView) findViewById(R.id.dice_30_count)).setText(statsData.diceCountOfflineYou3 + "");
        ((TextView) findViewById(R.id.dice_40_count)).setText(statsData.diceCountOfflineYou4 + "");
        ((TextView) findViewById(R.id.dice_50_count)).setText(statsData.diceCountOfflineYou5 + "");
        ((TextView) findViewById(R.id.dice_60_count)).setText(statsData.diceCountOfflineYou6 + "");

        ((TextView) findViewById(R.id.dice_11_count)).setText(statsData.diceCountOfflineAnd1 + "");
        ((TextView) findViewById(R.id.dice_21_count)).setText(statsData.diceCountOfflineAnd2 + "");
        ((TextView) findViewById(R.id.dice_31_count)).setText(statsData.diceCountOfflineAnd3 + "");
        ((TextView) findViewById(R.id.dice_41_count)).setText(statsData.diceCountOfflineAnd4 + "");
        ((TextView) findViewById(R.id.dice_51_count)).setText(statsData.diceCountOfflineAnd5 + "");
        ((TextView) findViewById(R.id.dice_61_count)).setText(statsData.diceCountOfflineAnd6 + "");

        //ONLINE DICE
        ((TextView) findViewById(R.id.dice_12_count)).setText(statsData.diceCountOnlineYou1 + "");
        ((TextView) findViewById(R.id.dice_22_count)).setText(statsData.diceCountOnlineYou2 + "");
        ((TextView) findViewById(R.id.dice_32_count)).setText(statsData.diceCountOnlineYou3 + "");
        ((TextView) findViewById(R.id.dice_42_count)).setText(statsData.diceCountOnlineYou4 + "");
        ((TextView) findViewById(R.id.dice_52_count)).setText(statsData.diceCountOnlineYou5 + "");
        ((TextView) findViewById(R.id.dice_62_count)).setText(statsData.diceCountOnlineYou6 + "");

        ((TextView) findViewById(R.id.dice_13_count)).setText(statsData.diceCountOnlineOppo1 + "");
        ((TextView) findViewById(R.id.dice_23_count)).setText(statsData.diceCountOnlineOppo2 + "");
        ((TextView) findViewById(R.id.dice_33_count)).setText(statsData.diceCountOnlineOppo3 + "");
        ((TextView) findViewById(R.id.dice_43_count)).setText(statsData.diceCountOnlineOppo4 + "");
        ((TextView) findViewById(R.id.dice_53_count)).setText(statsData.diceCountOnlineOppo5 + "");
        ((TextView) findViewById(R.id.dice_63_count)).setText(statsData.diceCountOnlineOppo6 + "");

        //OFFLINE MATCHES
        String str_offline_summary = "Played - "+statsData.totalOfflineMatchesPlayed
                +"\nWon - "+statsData.totalOfflineMatchesWon+"\nLost - "
                +statsData.totalOfflineMatchesLost;
        ((TextView) findViewById(R.id.total_offline_matches)).setText(str_offline_summary);

        //ONLINE MATCHES
        String str_summary = "Played - "+statsData.totalOnlineMatchesPlayed+"\nWon 1st - "
                +statsData.totalOnlineMatchesWon1+"\nWon 2nd - "
                +statsData.totalOnlineMatchesWon2+"\nWon 3rd - "
                +statsData.totalOnlineMatchesWon3;
        ((TextView) findViewById(R.id.total_online_matches)).setText(str_summary);

        //OFFLINE WINNERS
        ((TextView) findViewById(R.id.green_won_offline)).setText(statsData.totalOfflineMatchesWonGreen+"");
        ((TextView) findViewById(R.id.red_won_offline)).setText(statsData.totalOfflineMatchesWonRed+"");
        ((TextView) findViewById(R.id.blue_won_offline)).setText(statsData.totalOfflineMatchesWonBlue+"");
        ((TextView) findViewById(R.id.yellow_won_offline)).setText(statsData.totalOfflineMatchesWonYellow+"");

        //ONLINE WINNERS
        ((TextView) findViewById(R.id.green_won_online)).setText(statsData.totalOnlineMatchesWonGreen+"");
        ((TextView) findViewById(R.id.red_won_online)).setText(statsData.totalOnlineMatchesWonRed+"");
        ((TextView) findViewById(R.id.blue_won_online)).setText(statsData.totalOnlineMatchesWonBlue+"");
        ((TextView) findViewById(R.id.yellow_won_online)).setText(statsData.totalOnlineMatchesWonYellow+"");
    }

    /**
     * Hides the title bar and sets the full-screen flag, then clears FLAG_FORCE_NOT_FULLSCREEN,
     * which would otherwise keep the status bar shown.
     */
    private void setActivityWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Builds the banner in code and adds it to admob_banner_stats, so it must run after
     * setContentView or the container lookup returns null.
     */
    private void createAdView() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_publisher_id));
        LinearLayout mAdviewLayout = (LinearLayout) findViewById(R.id.admob_banner_stats);
        AdView adView = new AdView(this);
        // SMART_BANNER sizes the ad to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ad_banner_id));

        // addTestDevice makes the one listed device receive test ads; every other device gets live
        // ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("21DDF7C1463D23679EFC28132EDA5B8D").build();
        adView.loadAd(adRequest);
        mAdviewLayout.addView(adView);
        adView.setBackgroundColor(Color.TRANSPARENT);
    }
}
