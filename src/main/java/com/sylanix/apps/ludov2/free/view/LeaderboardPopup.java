/*
 * Shows a Google Play Games leaderboard in a dialog. The top three players and the signed-in
 * player's own rank and wins sit in a list header, and the remaining rows fill a list below. For a
 * signed-in user, onCreate fetches the first 25 all-time public scores, onScoreboardResult turns
 * them into PlayerScore rows, and scrolling to the end of the list fetches 25 more through the
 * kept score buffer. Otherwise the spinner stays up until the caller passes rows to setScores. The
 * scores list is shared by the header builder, the paging code and the adapter, and it shrinks by
 * the rows moved into the header.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.SnlApplication;
import com.sylanix.apps.ludov2.free.data.PlayerScore;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardPopup extends Dialog {

    private ImageLoader imageLoader;
    private DisplayImageOptions circleCornerOption;

    /**
     * Null until the first result arrives. Whether it is null decides between loading the top
     * scores and loading more from it.
     */
    private LeaderboardScoreBuffer scoreBuffer;

    /**
     * Once the list is built, this holds only the rows below the header's top three. The adapter
     * reads it directly.
     */
    private List<PlayerScore> scores;
    private ProgressBar progressBar;
    private SnlApplication snlApp;

    private View headerView;

    /**
     * Null until initializeListView runs. onScoreboardResult also uses it to tell whether the top
     * three have already been taken out of scores.
     */
    private LeaderboardAdapter adapter;

    /**
     * Set by setScores or loadSelfPlayerScore. updateSelfPlayer needs it to be non-null.
     */
    private PlayerScore selfPlayerScore;

    private String leaderboardId;

    /**
     * Decides whether the popup fetches scores itself, and whether it loads the own-score row and
     * pages on scroll.
     */
    private boolean hasUserLoggedIn;


    /**
     * The Activity is used to read the leaderboard id resource. snlApp supplies the account for
     * every Games request.
     */
    public LeaderboardPopup(Activity context, SnlApplication snlApp, boolean hasUserLoggedIn) {
        super(context);
        this.snlApp = snlApp;
        leaderboardId = context.getString(R.string.leaderboard_snakes_n_ladders);

        scores = new ArrayList<>();
        this.hasUserLoggedIn = hasUserLoggedIn;

        initImageLoader();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Applied again on each focus gain: 95% of the display height and 90% of its width, so a
        // 1920 by 1080 display gives 1824 by 972 pixels.
        if (hasFocus) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            Window window = getWindow();

            if (window != null) {
                params.copyFrom(window.getAttributes());
                params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.95);
                params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, which is why it precedes super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_popup_leaderboard);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressBar = (ProgressBar) findViewById(R.id.progress_general_leader_board);

        // Add Close button handler
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(v);
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // Without a signed-in user nothing is requested here, and the spinner stays visible until
        // setScores hides it.
        if (hasUserLoggedIn) {
            loadScores();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after onCreate, because it uses the progress bar and the list view. The list is
     * kept, not copied, so moving the top three into the header removes them from the caller's
     * list, and that list must allow removal. initializeListView runs first because it creates the
     * header that updateSelfPlayer writes to.
     */
    public void setScores(PlayerScore selfPlayerScore, List<PlayerScore> scores) {
        Log.d("WHILOGS", "setScores invoked..");
        this.selfPlayerScore = selfPlayerScore;
        this.scores = scores;
        initializeListView();
        updateSelfPlayer();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Showing the spinner also stops the scroll listener from starting another request until a
     * result hides it. Only a success listener is attached, so after a failed request the spinner
     * stays visible here.
     */
    private void loadScores() {

        progressBar.setVisibility(View.VISIBLE);

        // The first call asks for the top 25 all-time public scores without forcing a reload.
        // Later calls pass the kept buffer to loadMoreScores for 25 more.
        if (scoreBuffer == null) {
            Games.getLeaderboardsClient(getContext(), snlApp.googleSignInAccount)
                    .loadTopScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25, false)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                            onScoreboardResult(leaderboardScoresAnnotatedData.get());
                        }
                    });
        } else {
            Games.getLeaderboardsClient(getContext(), snlApp.googleSignInAccount)
                    .loadMoreScores(scoreBuffer, 25, 0)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                            onScoreboardResult(leaderboardScoresAnnotatedData.get());
                        }
                    });
        }
    }

    /**
     * Replaces the kept buffer with the new one and appends only the rows not yet held. Example: a
     * first result of 25 rows is appended in full, then three of them move to the header, leaving
     * 22. A second result of 50 rows gives 22 + 3 = 25, so indexes 25 to 49 are appended.
     */
    public void onScoreboardResult(@NonNull LeaderboardsClient.LeaderboardScores leaderboardScores) {

        progressBar.setVisibility(View.GONE);

        scoreBuffer = leaderboardScores.getScores();

        // The header holds the top three once the list is built.
        int loadedItems = scores.size() + (adapter == null ? 0 : 3);

        // Rows already shown, in the header and the list, are skipped, and the rest are appended
        // in buffer order.
        for (int index = 0; index < scoreBuffer.getCount(); index++) {

            if (index >= loadedItems) {
                LeaderboardScore score = scoreBuffer.get(index);
                Player player = score.getScoreHolder();
                PlayerScore playerScore = new PlayerScore(player.getDisplayName(), score.getRawScore(), score.getRank(), player.getIconImageUrl());
                scores.add(playerScore);
            }
        }

        // The first result builds the header and list. Later results only refresh the adapter over
        // the grown list.
        if (adapter == null) {
            initializeListView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Takes ranks 1–3, those there are, off the front of the list and puts them in the header, so
     * list position 0 is rank 4.
     */
    private void initializeListView() {
        ListView listView =(ListView) findViewById(R.id.list_view_learder_board);

        // Inflated against the list view for its layout parameters but not attached here;
        // addHeaderView attaches it below.
        headerView = getLayoutInflater().inflate(R.layout.fragment_leaderboard_header, listView, false);

        // Starts an asynchronous own-score request that fills this header when it returns.
        if (hasUserLoggedIn) {
            loadSelfPlayerScore();
        }

        // Top 3 players

        PlayerScore playerScore;

        // Top1

        if (!scores.isEmpty()) {
            // Each of the three blocks takes the current front row, so they fill ranks 1, 2 and 3
            // in order. With fewer rows, the later header slots are left unset.
            playerScore = scores.remove(0);
            imageLoader.displayImage(playerScore.avatarURI, (ImageView)headerView.findViewById(R.id.img_view_top1), circleCornerOption);
            ((TextView)headerView.findViewById(R.id.txt_view_top1_name)).setText(playerScore.name);
            ((TextView)headerView.findViewById(R.id.txt_view_top1_wins)).setText(playerScore.wins + " wins");
        }

        // Top2

        if (!scores.isEmpty()) {
            playerScore = scores.remove(0);
            imageLoader.displayImage(playerScore.avatarURI, (ImageView)headerView.findViewById(R.id.img_view_top2), circleCornerOption);
            ((TextView)headerView.findViewById(R.id.txt_view_top2_name)).setText(playerScore.name);
            ((TextView)headerView.findViewById(R.id.txt_view_top2_wins)).setText(playerScore.wins + " wins");
        }

        // Top3

        if (!scores.isEmpty()) {
            playerScore = scores.remove(0);
            imageLoader.displayImage(playerScore.avatarURI, (ImageView)headerView.findViewById(R.id.img_view_top3), circleCornerOption);
            ((TextView)headerView.findViewById(R.id.txt_view_top3_name)).setText(playerScore.name);
            ((TextView)headerView.findViewById(R.id.txt_view_top3_wins)).setText(playerScore.wins + " wins");
        }

        // After a header is added, ListView passes adapter positions without counting it, so
        // adapter position 0 is the first row below the header.
        listView.addHeaderView(headerView);

        adapter = new LeaderboardAdapter(getContext());

        listView.setAdapter(adapter);

        if (hasUserLoggedIn) {
            // Paging on scroll happens only for a signed-in user, because loadScores uses the
            // stored account.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                private int currentVisibleItemCount;
                private int currentFirstVisibleItem;
                private int totalItem;
                private int currentScrollState;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    this.currentScrollState = scrollState;
                    checkScrollCompleted();
                }

                // Only records the latest visible window; the load decision waits for a
                // scroll-state change.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    this.totalItem = totalItemCount;
                }

                private void checkScrollCompleted() {
                    // Loads more only when the last visible row is the last item, scrolling has
                    // stopped, and the spinner is not showing. totalItem includes the header: with
                    // 22 rows it is 23, so a first visible item of 15 with 8 visible meets the
                    // test.
                    if((totalItem - currentFirstVisibleItem) == currentVisibleItemCount && (currentScrollState == SCROLL_STATE_IDLE) && (progressBar.getVisibility() != View.VISIBLE)) {
                        loadScores();
                    } else {
                        // Any other scroll-state change hides the spinner.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The result arrives asynchronously. A null score leaves the own-score row untouched.
     */
    private void loadSelfPlayerScore() {

        Games.getLeaderboardsClient(getContext(), snlApp.googleSignInAccount)
                .loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {

                        LeaderboardScore score = leaderboardScoreAnnotatedData.get();

                        if (score != null) {
                            Player player = score.getScoreHolder();
                            Log.d("WHILOGS", "loadSelfPlayerScore invoked with Rank: " + score.getRank() + ", Wins: " + score.getRawScore());

                            selfPlayerScore = new PlayerScore(player.getDisplayName(), score.getRawScore(), score.getRank(), player.getIconImageUrl());
                            Log.d("WHILOGS", "loadSelfPlayerScore invoked with Rank: " + selfPlayerScore.rank + ", Wins: " + selfPlayerScore.wins);

                            updateSelfPlayer();
                        }
                    }
                });
    }

    private void updateSelfPlayer() {
        // Writes into the most recently built header, and needs both selfPlayerScore and
        // headerView to be set.
        imageLoader.displayImage(selfPlayerScore.avatarURI, (ImageView) headerView.findViewById(R.id.img_view_self), circleCornerOption);

        // A rank of zero or less shows the fixed 100,000+ text instead of a number.
        if (selfPlayerScore.rank > 0) {
            ((TextView) headerView.findViewById(R.id.txt_view_self_rank)).setText("Rank - " + selfPlayerScore.rank);
        } else {
            ((TextView)headerView.findViewById(R.id.txt_view_self_rank)).setText("Rank - 100,000+");
        }

        ((TextView)headerView.findViewById(R.id.txt_view_self_wins)).setText(selfPlayerScore.wins + " wins");
    }

    /**
     * Uses the process-wide loader and initialises it only if that has not already happened.
     */
    private void initImageLoader() {

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext()).build();
        imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {
            imageLoader.init(configuration);
        }

        // Avatars use a fixed corner radius of 256 pixels, not scaled by density, and RGB_565
        // bitmaps, which take two bytes per pixel and have no alpha.
        circleCornerOption = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(256))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    /**
     * The dialog is dismissed only when the click animation on the pressed view ends, so the
     * animation plays before the window closes.
     */
    private void closeDialog(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.on_click);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }

    /**
     * Extends ArrayAdapter<String> but never stores strings in it. getCount and getView read the
     * outer scores list, so notifyDataSetChanged is enough to show rows appended there.
     */
    private class LeaderboardAdapter extends ArrayAdapter<String> {

        public LeaderboardAdapter(Context context) {
            super(context, R.layout.fragment_leaderboard_player);
        }

        @Override
        public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // The position excludes the header, so it indexes scores directly.
            PlayerScore score = scores.get(position);

            ViewHolder holder;

            // A recycled row reuses the child views cached in its tag; only a new row is inflated
            // and searched.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.fragment_leaderboard_player, parent, false);

                holder = new ViewHolder();

                holder.playerRankView = (TextView) convertView.findViewById(R.id.txt_view_player_rank);
                holder.playerNameView = (TextView) convertView.findViewById(R.id.txt_view_player_name);
                holder.playerWinsView = (TextView) convertView.findViewById(R.id.txt_view_player_wins);
                holder.playerAvatarView = (ImageView) convertView.findViewById(R.id.img_view_player_avatar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The rank label is the position plus the three header ranks, not the rank stored in
            // the score.
            holder.playerRankView.setText(String.valueOf(position+4));
            holder.playerNameView.setText(score.name);
            holder.playerWinsView.setText(score.wins + " total wins");

            imageLoader.displayImage(score.avatarURI, holder.playerAvatarView, circleCornerOption);

            return convertView;
        }

        @Override
        public int getCount() {
            return scores.size();
        }
    }

    /**
     * Caches one row's child views so that scrolling avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView playerRankView;
        TextView playerNameView;
        TextView playerWinsView;
        ImageView playerAvatarView;
    }
}
