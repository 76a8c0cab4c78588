/*
 * Shows a match lounge dialog with up to four player seats and optional action buttons, and
 * forwards the button clicks to an ILoungePopup listener. Each seat shows an avatar, a flag, a
 * name and a wins text. The constructor stores the activity and then builds the shared ImageLoader
 * and two display options that later drawing uses. playerJoined records each player in
 * playerDetailList and draws that seat, and onCreate replays the list when the layout is built.
 * playerDropped removes a seat's entries and draws placeholder text. Each time the window gains
 * focus, it is resized and any frame animation on the status icons is started.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The public setters look up views in the layout set by onCreate, so they expect the dialog to
 * have been created already, for example by show().
 */
public class LoungePopup extends Dialog {

    /**
     * Used for player avatars; it shows avatar_pad while an image loads or if it fails.
     */
    private DisplayImageOptions    circleImageOption;
    /**
     * Used for the lounge background strip; it stores pixels as RGB_565.
     */
    private DisplayImageOptions    roundedCornerOption;

    /**
     * Fixed at construction; onCreate uses it to decide whether seats 3 and 4 are visible.
     */
    private boolean        isFourPlayersMatch;
    /**
     * Set by showButton or showButtons and read by LoungeButtonClickEventHandler to pick the
     * action for a click.
     */
    private boolean        isTwoButtonsVisible;

    private ILoungePopup   listener;

    private ImageLoader    imageLoader;
    /**
     * Entries are only appended, so the same seat index can appear more than once; onCreate
     * redraws them in order, so the last entry for a seat wins.
     */
    private List<PlayerDetail> playerDetailList;
    private Activity       activity;

    public LoungePopup(Activity activity, ILoungePopup listener,
            boolean isFourPlayersMatch) {
        super(activity);

        this.isFourPlayersMatch = isFourPlayersMatch;
        this.activity = activity;
        this.listener = listener;

        // This must come after activity is assigned, because the loader configuration is built
        // from that activity.
        initImageLoader();

        playerDetailList = new ArrayList<LoungePopup.PlayerDetail>();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, for example after another window over the dialog closes,
        // so the resize and the blink start can repeat; startFrameAnimation skips animations that
        // are already running.
        if (hasFocus) {
            // Size the dialog to 90% of the screen width, centered
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = getWindow();
            if (window != null) {
                lp.copyFrom(window.getAttributes());
                // For example, a screen 1080 px wide gives (int)(1080 * 0.90) = 972 px; the cast
                // drops any fraction.
                lp.width = (int) (getContext().getResources()
                        .getDisplayMetrics().widthPixels * 0.90);
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
                // Blink the Online Status between online and offline
                startOnlineBlinkAnimation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added; calling this after
        // setContentView makes Android throw.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popup_lounge);
        // A transparent window background, so only the layout's rounded background image shows
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // set the lounge background
        ImageView loungeBackground = (ImageView) findViewById(R.id.img_lounge_bg);
        imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, loungeBackground,
                roundedCornerOption);

        // Set the Close button
        findViewById(R.id.btn_lounge_close).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        // The listener is notified only after the click animation ends; see
                        // closeDialog.
                        closeDialog(view);
                    }
                });

        // Set the Share button
        findViewById(R.id.btn_lounge_share).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        // This is forwarded straight to the listener, with no animation and no
                        // dismiss.
                        listener.loungeShareRoomNo();
                    }
                });

        // Set all the players details on the lounge
        if (playerDetailList.size() > 0) {
            // This redraws every seat that playerJoined stored before the layout existed, in the
            // order the players joined.
            for (PlayerDetail playerDetail : playerDetailList) {
                displayPlayerDetails(playerDetail);
            }
        }

        // Seats 1 and 2 are shown in every match; only seats 3 and 4 depend on the match size.
        findViewById(R.id.lounge_player_1).setVisibility(View.VISIBLE);
        findViewById(R.id.lounge_player_2).setVisibility(View.VISIBLE);
        if (isFourPlayersMatch) {
            findViewById(R.id.lounge_player_3).setVisibility(View.VISIBLE);
            findViewById(R.id.lounge_player_4).setVisibility(View.VISIBLE);
        }
        else {
            // In a two player match, the 3rd and 4th players imageviews needs
            // to be set to invisible in order to keep the other players
            // imageviews in proper alignment in the lounge
            findViewById(R.id.lounge_player_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.lounge_player_4).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show a single button text on the lounge dialog
     * 
     * @param buttonText
     */
    public void showButton(String buttonText) {

        // In single-button mode the click handler ignores the view id and always asks to share the
        // room number.
        isTwoButtonsVisible = false;
        Button loungeButtonOne = (Button) findViewById(R.id.btn_lounge_one);
        loungeButtonOne.setVisibility(View.VISIBLE);
        loungeButtonOne.setText(buttonText);
        // Each call attaches a new handler; the handler reads isTwoButtonsVisible at click time,
        // not when it was created.
        loungeButtonOne.setOnClickListener(new LoungeButtonClickEventHandler());
    }

    /**
     * Show a two button, Play and Share, on the lounge dialog
     * 
     * @param buttonOneText
     * @param buttonTwoText
     */
    public void showButtons(String buttonOneText, String buttonTwoText) {

        // Both buttons share one handler, which tells them apart by view id: btn_lounge_one starts
        // the match and btn_lounge_two shares the room number.
        isTwoButtonsVisible = true;
        Button loungePlayButton = (Button) findViewById(R.id.btn_lounge_one);
        loungePlayButton.setVisibility(View.VISIBLE);
        loungePlayButton.setText(buttonOneText);

        Button loungeShareButton = (Button) findViewById(R.id.btn_lounge_two);
        loungeShareButton.setVisibility(View.VISIBLE);
        loungeShareButton.setText(buttonTwoText);

        LoungeButtonClickEventHandler buttonClickHandler = new LoungeButtonClickEventHandler();
        loungePlayButton.setOnClickListener(buttonClickHandler);
        loungeShareButton.setOnClickListener(buttonClickHandler);
    }

    public void showShareButton() {
        // btn_lounge_share already got its click listener in onCreate; this only reveals it.
        findViewById(R.id.btn_lounge_share).setVisibility(View.VISIBLE);
    }

    private void initImageLoader() {
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(
                activity).build();
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(loaderConfiguration);
        }

        DisplayMetrics metric = getContext().getResources()
                .getDisplayMetrics();
        // A radius of 32.5 dp is converted to pixels. At density 2.0 that is 65 px; at density 1.5
        // it is 48.75, which the cast truncates to 48.
        int cornerRadius = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 32.5f, metric);

        circleImageOption = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.avatar_pad)
                .showImageOnLoading(R.drawable.avatar_pad).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius)).build();

        // This reads the same display metrics again; 17 dp becomes 25 px at density 1.5 (25.5
        // truncated).
        metric = getContext().getResources().getDisplayMetrics();
        cornerRadius = ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 17, metric));
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        roundedCornerOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void closeDialog(View view) {

        // The on_click animation runs on the pressed view. The dialog is not dismissed here; the
        // listener receives the popup and decides what to do with it.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.on_click);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs only when the animation completes, so the press animation is visible
                // before the listener acts.
                listener.loungeCloseButtonPressed(LoungePopup.this);
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Set the lounge message to be displayed
     * 
     * @param message
     */
    public void setLoungeMessage(String message) {

        // Setting a message also reveals the message view, which may have been hidden.
        TextView loungeMessage = (TextView) findViewById(R.id.txt_lounge_message);
        loungeMessage.setVisibility(View.VISIBLE);
        loungeMessage.setText(message);
    }

    private void hideLoungeMessage() {
        // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift.
        findViewById(R.id.txt_lounge_message).setVisibility(View.INVISIBLE);
    }

    public void setLoungeTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.txt_lounge_title);
        titleTextView.setText(title);
    }

    public void displayPlayerDetails(PlayerDetail playerDetail) {

        // The seat number is playerIndex + 1. An index outside 0 to 3 matches no case, so nothing
        // is drawn.
        switch (playerDetail.playerIndex) {
        case 0:
            // Player 1
            imageLoader.displayImage(playerDetail.profileURL,
                    (ImageView) findViewById(R.id.img_avatar_player_1),
                    circleImageOption);
            // The flag is loaded without display options, so it gets the loader's defaults: no
            // rounding and no placeholder.
            imageLoader.displayImage(playerDetail.flagImageURL,
                    (ImageView) findViewById(R.id.img_flag_player_1));
            ((TextView) findViewById(R.id.txt_name_player_1))
                    .setText(playerDetail.playerName);
            ((TextView) findViewById(R.id.txt_wins_player_1))
                    .setText(playerDetail.totalWins);
            break;
        case 1:
            // Player 2
            imageLoader.displayImage(playerDetail.profileURL,
                    (ImageView) findViewById(R.id.img_avatar_player_2),
                    circleImageOption);
            imageLoader.displayImage(playerDetail.flagImageURL,
                    (ImageView) findViewById(R.id.img_flag_player_2));
            ((TextView) findViewById(R.id.txt_name_player_2))
                    .setText(playerDetail.playerName);
            ((TextView) findViewById(R.id.txt_wins_player_2))
                    .setText(playerDetail.totalWins);
            break;
        case 2:
            // Player 3
            imageLoader.displayImage(playerDetail.profileURL,
                    (ImageView) findViewById(R.id.img_avatar_player_3),
                    circleImageOption);
            imageLoader.displayImage(playerDetail.flagImageURL,
                    (ImageView) findViewById(R.id.img_flag_player_3));
            ((TextView) findViewById(R.id.txt_name_player_3))
                    .setText(playerDetail.playerName);
            ((TextView) findViewById(R.id.txt_wins_player_3))
                    .setText(playerDetail.totalWins);
            break;
        case 3:
            // Player 4
            imageLoader.displayImage(playerDetail.profileURL,
                    (ImageView) findViewById(R.id.img_avatar_player_4),
                    circleImageOption);
            imageLoader.displayImage(playerDetail.flagImageURL,
                    (ImageView) findViewById(R.id.img_flag_player_4));
            ((TextView) findViewById(R.id.txt_name_player_4))
                    .setText(playerDetail.playerName);
            ((TextView) findViewById(R.id.txt_wins_player_4))
                    .setText(playerDetail.totalWins);
            break;
        }
    }

    /**
     * Set player detail to the lounge dialog
     * 
     * @param playerIndex
     *            range from 0 - 3
     * @param playerName
     * @param profileImageUrl
     * @param flagImageUrl
     * @param totalWins
     */
    public void playerJoined(int playerIndex, String playerName,
            String profileImageUrl, String flagImageUrl, String totalWins) {

        PlayerDetail playerDetail = new PlayerDetail();
        playerDetail.playerIndex = playerIndex;
        playerDetail.playerName = playerName;
        playerDetail.profileURL = profileImageUrl;
        playerDetail.flagImageURL = flagImageUrl;
        playerDetail.totalWins = totalWins;

        // The entry is stored before drawing so that a later onCreate can redraw this seat from
        // playerDetailList.
        playerDetailList.add(playerDetail);
        displayPlayerDetails(playerDetail);

        // The seat's status icon is replaced with the online drawable; an index outside 0 to 3
        // leaves every icon unchanged.
        switch (playerIndex) {
        case 0:
            ((ImageView) findViewById(R.id.img_online_status_player_1))
                    .setImageResource(R.drawable.online);
            break;
        case 1:
            ((ImageView) findViewById(R.id.img_online_status_player_2))
                    .setImageResource(R.drawable.online);
            break;
        case 2:
            ((ImageView) findViewById(R.id.img_online_status_player_3))
                    .setImageResource(R.drawable.online);
            break;
        case 3:
            ((ImageView) findViewById(R.id.img_online_status_player_4))
                    .setImageResource(R.drawable.online);
            break;
        }
    }

    /**
     * A player has dropped from the game, reset his details in the game lounge
     * 
     * @param playerIndex
     *            range from 0 - 3
     */
    public void playerDropped(int playerIndex) {

        // This removes the seat's stored entries so that onCreate no longer redraws the dropped
        // player.
        for (int count = 0; count < playerDetailList.size(); count++) {
            if (playerDetailList.get(count).playerIndex == playerIndex) {
                // The post-decrement makes the next pass re-check the same position after the list
                // shifts. For example, with seat indexes [0, 2, 2] and seat 2 dropped, count 1 is
                // removed and becomes 0, then 1 again, so the second 2 is also found and removed.
                playerDetailList.remove(count--);
            }
        }

        // The placeholder is drawn but not stored, so onCreate will leave this seat as the layout
        // defines it.
        resetDroppedPlayerDetail(playerIndex);

        switch (playerIndex) {
        case 0:
            ((ImageView) findViewById(R.id.img_online_status_player_1))
                    .setImageResource(R.drawable.offline);
            break;
        case 1:
            ((ImageView) findViewById(R.id.img_online_status_player_2))
                    .setImageResource(R.drawable.offline);
            break;
        case 2:
            ((ImageView) findViewById(R.id.img_online_status_player_3))
                    .setImageResource(R.drawable.offline);
            break;
        case 3:
            ((ImageView) findViewById(R.id.img_online_status_player_4))
                    .setImageResource(R.drawable.offline);
            break;
        }
    }

    private void resetDroppedPlayerDetail(int index) {
        PlayerDetail playerDetail = new PlayerDetail();
        playerDetail.playerIndex = index;
        // These placeholder values occupy the seat until a new playerJoined call for the same
        // index overwrites them.
        playerDetail.playerName = "Opponent";
        playerDetail.profileURL = "";
        playerDetail.flagImageURL = "";
        playerDetail.totalWins = "Connecting";

        displayPlayerDetails(playerDetail);
    }

    /**
     * A single handler serves both action buttons; isTwoButtonsVisible decides whether the view id
     * matters.
     */
    private class LoungeButtonClickEventHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // In two-button mode, a click from any view other than the two button ids falls
            // through the switch and does nothing.
            if (isTwoButtonsVisible) {
                switch (view.getId()) {
                case R.id.btn_lounge_one:
                    listener.loungeStartMatchPressed(LoungePopup.this);
                    break;
                case R.id.btn_lounge_two:
                    listener.loungeShareRoomNo();
                    break;
                }
            }
            else {
                // Only one button is shown, and it shares the room number
                listener.loungeShareRoomNo();
            }
        }
    }

    private void startOnlineBlinkAnimation() {

        // All four status icons are tried even in a two-player match; startFrameAnimation checks
        // each icon's drawable.
        ImageView onlinePlayer1 = (ImageView) findViewById(R.id.img_online_status_player_1);
        startFrameAnimation(onlinePlayer1);
        ImageView onlinePlayer2 = (ImageView) findViewById(R.id.img_online_status_player_2);
        startFrameAnimation(onlinePlayer2);
        ImageView onlinePlayer3 = (ImageView) findViewById(R.id.img_online_status_player_3);
        startFrameAnimation(onlinePlayer3);
        ImageView onlinePlayer4 = (ImageView) findViewById(R.id.img_online_status_player_4);
        startFrameAnimation(onlinePlayer4);
    }

    private void startFrameAnimation(ImageView imageView) {

        // Only an AnimationDrawable is started; a static status image is left as it is.
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) imageView
                    .getDrawable();
            // This check stops repeated focus gains from restarting a running blink at its first
            // frame.
            if (!animation.isRunning()) {
                animation.start();
            }
        }
    }

    /**
     * A plain holder for one seat's values; totalWins is kept as display text, not as a number.
     */
    private class PlayerDetail {
        int     playerIndex;
        String  playerName;
        String  profileURL;
        String  flagImageURL;
        String  totalWins;
    }
}
