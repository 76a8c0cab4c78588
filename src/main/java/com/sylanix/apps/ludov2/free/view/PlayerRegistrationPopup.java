/*
 * Collects a new player's name, country and profile picture in a dialog and reports each step to
 * an IPlayerRegistration listener. onCreate inflates the layout, wires the buttons, asks the
 * server for the avatar count and sets up the image loader. The other public methods use the views
 * and options that onCreate assigns, so they must run after it. A ViewFlipper switches between the
 * registration page (child 0) and the anonymous-login page (child 1). Choosing an avatar, setting
 * Facebook details or picking a country updates shared fields, which the submit handler validates
 * before it calls onRegistered.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.AppConstants;
import com.sylanix.apps.ludov2.free.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

// The popup to obtain player details, before creating new player.
public class PlayerRegistrationPopup extends Dialog
{
    /**
     * Used as the context for the animations, the country and avatar adapters, and the
     * image-loader configuration.
     */
    private Activity activity;

    /**
     * Public and assigned in onCreate, so it is null until the dialog has been created.
     */
    public LoginButton loginButton;

    private ImageView profileImage;

    private DisplayImageOptions displayImageOptions;
    private DisplayImageOptions displayRoundCornerImageOptions;

    private TextView inValidUserDetailAlert;

    private EditText playerName;

    private ViewFlipper viewFlipper;
    private LinearLayout anonymousDisclaimerLayout;

    /**
     * Receives the close, back, avatar-selected and registered events; the dialog never dismisses
     * itself, so closing is left to this listener.
     */
    private IPlayerRegistration listener;
    private ImageLoader imageLoader;

    /**
     * 0 means no server avatar has been chosen; otherwise it holds the 1-based avatar number that
     * selects the image file and is passed to onRegistered.
     */
    private int avatarImageId = 0;
    /**
     * 0 means no country has been chosen; validation accepts only values above 0.
     */
    private int countryFlagId = 0;

    /**
     * Number of cells in the avatar grid; it stays 310 until the server reply replaces it.
     */
    private int totalAvatars;

    private final String avatarImageURL = AppConstants.AVATAR_URL_KADAL_PURA;

    /**
     * A single instance reused by closeDialog, which replaces its listener on every close click.
     */
    private Animation onClickAnimation;

    /**
     * Set by setPlayerFBDetails so validation passes while avatarImageId is still 0; cleared again
     * in onCreate.
     */
    public boolean hasFBProfileSet = false;

    // Constructor

    public PlayerRegistrationPopup(Activity activity, IPlayerRegistration listener)
    {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        onClickAnimation = AnimationUtils.loadAnimation(activity, R.anim.on_click);
    }

    /**
     * Each time the dialog gains focus, its window is resized to 90% of the screen width and
     * centred, e.g. a 1080 px wide display gives 972 px.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            WindowManager.LayoutParams param = new WindowManager.LayoutParams();
            Window window = getWindow();
            if (window != null)
            {
                param.copyFrom(window.getAttributes());
                param.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
                param.gravity = Gravity.CENTER;
                window.setAttributes(param);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before any content is set, so this
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Cleared here so a re-created dialog does not keep a Facebook profile from an earlier
        // showing.
        hasFBProfileSet = false;
        setContentView(R.layout.layout_popup_registration);
        ColorDrawable dialogBackground = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(dialogBackground);

        loginButton = (LoginButton) findViewById(R.id.btn_login_fb);

        // Get the total avatars count
        totalAvatars = 310; // Default count

        AsyncHttpClient client = new AsyncHttpClient();
        // The request is asynchronous; when the JSON arrives, its "count" field replaces the
        // default. A missing or non-integer field throws JSONException and keeps the old value.
        // Only the success callback is overridden, so on a failed request the count stays 310.
        client.get(getContext(), AppConstants.DO_BOX_PUBLIC_URL + "getavatarscount", null, "application/json", new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    totalAvatars = response.getInt("count");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // region Show Registration Home

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper_player_registration);

        // region Set button event listeners.

        showRegistrationHome();
        // Close Button
        ImageView closeButton = (ImageView) findViewById(R.id.btn_player_registration_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeDialog(view);
            }
        });

        // Anonymous Login Button
        findViewById(R.id.btn_player_registration_anonymous).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                anonymousDisclaimerLayout.setVisibility(View.VISIBLE);
                anonymousDisclaimerLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.expand));
                handleAnonymousDisclaimerEvents();
            }
        });

        // One listener instance serves both the profile image and the submit button, and it
        // branches on the view id.
        RegistrationOnClickListener registrationClickListener = new RegistrationOnClickListener();
        // Profile Image Change Event
        profileImage = (ImageView) findViewById(R.id.img_player_registration_profile);
        profileImage.setOnClickListener(registrationClickListener);

        // Submit Button
        findViewById(R.id.btn_player_registration_submit).setOnClickListener(registrationClickListener);

        // Assigned after the anonymous button's handler is set, which works because that handler
        // reads it only when clicked.
        anonymousDisclaimerLayout = (LinearLayout) findViewById(R.id.container_anonymous_disclaimer);

        // endregion

        String[] countryArray = getContext().getResources().getStringArray(R.array.country_arrays);
        List<String> countryList = new ArrayList<>(Arrays.asList(countryArray));

        AutoCompleteTextView playerCountry = (AutoCompleteTextView) findViewById(R.id.edt_player_country_flag_id);
        playerCountry.setAdapter(new CountryNameAdapter(activity, R.layout.fragment_country_name, countryList));
        playerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                try
                {
                    // Looks up the flag code for the clicked suggestion position i in
                    // CountryNameAdapter.searchedCountryFlagCode, and the result becomes
                    // countryFlagId.
                    countryFlagId = CountryNameAdapter.searchedCountryFlagCode.get(i);
                } catch (NumberFormatException e)
                {

                }
            }
        });

        // endregion

        playerName = (EditText) findViewById(R.id.edt_player_name);
        inValidUserDetailAlert = (TextView) findViewById(R.id.txt_invalid_detail_alert);

        // Must run before the background load below, which needs imageLoader and
        // displayRoundCornerImageOptions.
        initImageLoader();

        ImageView bg = (ImageView) findViewById(R.id.img_player_registration_bg);
        imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, bg, displayRoundCornerImageOptions);
    }

    /**
     * Initializes the process-wide ImageLoader singleton only if no earlier caller did, so only
     * the first configuration takes effect. It builds two option sets: a 32.5 dp rounding with a
     * placeholder for the profile picture (65 px at density 2.0), and a 17 dp rounding with
     * RGB_565 bitmaps for the background strip (34 px at density 2.0).
     */
    private void initImageLoader()
    {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
        this.imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(config);

        int circularDimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.5f, getContext()
                .getResources().getDisplayMetrics());
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.player)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(circularDimensionInPixel))
                .build();

        int cornerCircularDimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, getContext()
                .getResources().getDisplayMetrics());

        displayRoundCornerImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(cornerCircularDimensionInPixel))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * When child 0 is already showing, as on the first call from onCreate, no in-animation is set
     * and the page appears without sliding in.
     */
    private void showRegistrationHome()
    {
        if (viewFlipper.getDisplayedChild() != 0)
            viewFlipper.setInAnimation(getContext(), R.anim.flip_in_right);
        viewFlipper.setOutAnimation(getContext(), R.anim.flip_out_left);
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Puts avatarURL into the profile picture and fills in the name. avatarImageId is left
     * unchanged, and that value, 0 if no server avatar was picked, is what onRegistered later
     * receives.
     */
    public void setPlayerFBDetails(String avatarURL, String playerName)
    {
        Log.d("WHILOGS", "Registration Popup - setPlayerFBDetails called with " + playerName + ", URI: " + avatarURL);

        this.hasFBProfileSet = true;

        imageLoader.displayImage(avatarURL, profileImage, displayImageOptions);
        this.playerName.setText(playerName);
    }

    /**
     * Shows and chooses server avatar avatarPos, e.g. 7 loads 7.png under avatarImageURL, then
     * notifies the listener. Call it only after onCreate has run.
     */
    public void setPlayerDetails(int avatarPos, String playerName)
    {
        avatarImageId = avatarPos;
        String avatarPath = avatarImageURL + String.valueOf(avatarPos) + ".png";
        imageLoader.displayImage(avatarPath, profileImage, displayImageOptions);

        listener.customAvatarSelected();

        this.playerName.setText(playerName);
    }

    /**
     * Hides any earlier validation message and slides to child 1; the disclaimer's accept button
     * calls it.
     */
    public void showPlayerAnonymousLogin()
    {
        inValidUserDetailAlert.setVisibility(View.INVISIBLE);

        viewFlipper.setInAnimation(getContext(), R.anim.flip_in_left);
        viewFlipper.setOutAnimation(getContext(), R.anim.flip_out_right);
        viewFlipper.setDisplayedChild(1);
    }

    /**
     * Plays the click animation on the pressed button and acts only when it ends. On the
     * registration page the listener is asked to close; on the anonymous page the dialog returns
     * to the registration page instead.
     */
    private void closeDialog(View button)
    {
        onClickAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (viewFlipper.getDisplayedChild() == 0)
                    listener.onCloseButtonClicked(PlayerRegistrationPopup.this);
                else
                    showRegistrationHome();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        button.startAnimation(onClickAnimation);
    }

    /**
     * super is not called, so Back does not dismiss the dialog; the listener decides what happens.
     */
    @Override
    public void onBackPressed()
    {
        listener.onBackButtonPressed(this);
    }

    // region region for form validation

    private boolean isValidRegistrationDetail()
    {
        // The checks run in the order name, picture, country, and only the first failing check
        // writes its message; a Facebook profile counts as a picture even when avatarImageId is 0.
        if (isValidPlayerName())
        {
            if (avatarImageId > 0 || hasFBProfileSet)
            {
                if (countryFlagId > 0)
                    return true;
                else
                {
                    inValidUserDetailAlert.setVisibility(View.VISIBLE);
                    inValidUserDetailAlert.setText("Choose a country to proceed registration.");
                }
            } else
            {
                inValidUserDetailAlert.setVisibility(View.VISIBLE);
                inValidUserDetailAlert.setText("Choose a profile image to proceed registration.");
            }
        }

        return false;
    }

    /**
     * Rejects an empty name and one shorter than 6 characters. Spaces count toward the length, so
     * "ab cdef" (7) passes even though submit later strips it to "abcdef".
     */
    private boolean isValidPlayerName()
    {
        String playerName = this.playerName.getText().toString();
        if (TextUtils.isEmpty(playerName))
        {
            this.inValidUserDetailAlert.setVisibility(View.VISIBLE);
            this.inValidUserDetailAlert.setText("Kindly provide name to create a new player.");
            return false;
        } else if (playerName.length() < 6)
        {
            this.inValidUserDetailAlert.setVisibility(View.VISIBLE);
            this.inValidUserDetailAlert.setText("Kindly make sure that the given player name should have minimum 6 characters length.");
            return false;
        }

        return true;
    }

    // endregion

    private int getRandomNo(int min, int max)
    {
        // max is exclusive: getRandomNo(10, 99) is nextInt(89) + 10, giving 10 to 98. max must
        // exceed min, or nextInt throws IllegalArgumentException.
        return new Random().nextInt((max - min)) + min;
    }

    private class RegistrationOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.btn_player_registration_submit:
                    // Hides the previous message first; a failing check makes it visible again
                    // with new text.
                    inValidUserDetailAlert.setVisibility(View.INVISIBLE);

                    if (isValidRegistrationDetail())
                    {
                        // Spaces are removed and a two-digit suffix is appended, e.g. "Ann Lee"
                        // becomes "AnnLee" and then "AnnLee42".
                        String playerDisplayName = playerName.getText().toString().replaceAll(" ", "")
                                + String.valueOf(getRandomNo(10, 99));
                        listener.onRegistered(playerDisplayName, countryFlagId, avatarImageId);
                    }
                    break;
                case R.id.img_player_registration_profile:
                    showAvatarToSelect();
                    break;
            }
        }
    }

    /**
     * Runs on every anonymous click; setOnClickListener replaces earlier handlers, so they do not
     * pile up. Accept hides the disclaimer and flips to the anonymous page, and decline plays the
     * shrink animation and hides it.
     */
    private void handleAnonymousDisclaimerEvents()
    {
        findViewById(R.id.btn_anonymous_disclaimer_accept).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                anonymousDisclaimerLayout.setVisibility(View.GONE);
                showPlayerAnonymousLogin();
            }
        });
        findViewById(R.id.btn_anonymous_disclaimer_decline).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                anonymousDisclaimerLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shrink));
                anonymousDisclaimerLayout.setVisibility(View.GONE);
            }
        });
    }

    public void showAvatarToSelect()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_avatar_selection_dialog, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        GridView selectionGrid = (GridView) view.findViewById(R.id.grid_avatar_selection);

        // Uses whatever count is held when the picker opens, which is 310 if the server reply has
        // not arrived yet.
        selectionGrid.setAdapter(new AvatarImageAdapter(activity, totalAvatars));

        // Set an item click listener for the gridview
        selectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Grid positions start at 0 but avatar files start at 1, so the first cell loads
                // 1.png.
                avatarImageId = position + 1;
                String avatarPath = avatarImageURL + String.valueOf(avatarImageId) + ".png";
                imageLoader.displayImage(avatarPath, profileImage, displayImageOptions);
                listener.customAvatarSelected();
                alertDialog.dismiss();
            }
        });

        Window window = alertDialog.getWindow();
        // The picker is shown only when its window is available.
        if (window != null)
        {
            ColorDrawable dialogBackground = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(dialogBackground);
            alertDialog.show();
        }
    }
}
