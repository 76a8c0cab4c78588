/*
 * Builds a list of promotional entries (online play, rematches, country and player-group matches,
 * Bluetooth, and registration) and shows them in a ListView. For most picks it returns the choice
 * to the calling activity as a result Intent and finishes. onCreate chooses entries from flags and
 * player state on the shared SnlApplication, CustomAdapter renders each entry by its layout kind,
 * and onItemClick maps the entry's type to an outcome. Login entries instead open a registration
 * popup, which can be prefilled from a Facebook profile, and send the player to the server through
 * DOManager. Success finishes with an "online" result; failure shows an alert and leaves the list
 * open. Dialog handling and finishing after server callbacks go through runOnUiThread.
 */
package com.sylanix.apps.ludov2.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.math.MathUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.data.DOPlayer;
import com.sylanix.apps.ludov2.free.util.DOEditPlayerListener;
import com.sylanix.apps.ludov2.free.util.DOFindPlayerListener;
import com.sylanix.apps.ludov2.free.util.DOManager;
import com.sylanix.apps.ludov2.free.util.DOSaveNewPlayerListener;
import com.sylanix.apps.ludov2.free.view.CustomPopup;
import com.sylanix.apps.ludov2.free.view.IPlayerRegistration;
import com.sylanix.apps.ludov2.free.view.PlayerRegistrationPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list click listener, so every row tap reaches notificationSelected with the
 * row's adapter position.
 */
public class NotificationActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Application-wide state read by onCreate to pick entries and changed by the registration and
     * Facebook lookup callbacks.
     */
    private SnlApplication snlApp;
    /**
     * The library's process-wide singleton, configured in initializeImageLoader;
     * displayImageOptions holds the rounded-corner options that every getView call passes.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private LayoutInflater layoutInflater;

    /**
     * Filled once in onCreate before the adapter is attached; its order is the display order, and
     * click positions index straight into it.
     */
    private List<NotifData> notifDataList;

    /**
     * Non-null only while a registration dialog is live; the success and failure handlers dismiss
     * it and set it back to null, and facebookResulted checks it before marking the Facebook
     * profile as set.
     */
    private PlayerRegistrationPopup registrationPopup = null;
    private CustomPopup customPopup;
    /**
     * Not cancelable, so the user cannot back out of it while the Facebook player lookup runs;
     * each handler dismisses it when it is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null until facebookInitialization runs, so onActivityResult forwards nothing before a
     * registration popup has been opened.
     */
    private CallbackManager fbCallbackManager;
    private Profile fbProfile;
    /**
     * Starts empty, so the registration JSON sends an empty "profileUri" when no Facebook profile
     * was resolved; facebookResulted replaces it with the profile ID.
     */
    private String fbProfileURI = "";

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView; the header layout
        // itself is applied later with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.layout_notification);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        snlApp = (SnlApplication) getApplication();
        // Runs before the isSelfDOPlayerExisting checks below, which read the player state held on
        // snlApp.
        snlApp.loadDOPlayer();

        layoutInflater = getLayoutInflater();

        // Shared by the Facebook lookup and by the success and failure handlers, which dismiss it
        // only when it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Must run before the adapter is set, because getView uses both imageLoader and
        // displayImageOptions.
        initializeImageLoader();

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_custom_header);

        Button headerText = (Button)findViewById(R.id.header_text);
        headerText.setText("NOTIFICATIONS");

        Button backButn = (Button)findViewById(R.id.header_left_btn);
        backButn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Entries are appended in a fixed order: login or online promotions first, Bluetooth last.
        notifDataList = new ArrayList<NotifData>();

        // Check if device is online
        boolean isOnline = SnlApplication.isDeviceOnline(this);

        // Check if Self DO Player is not existing.
        if(!snlApp.isSelfDOPlayerExisting())
        {
            // Without a self player, the login entry is the only online item (Bluetooth may still
            // follow). Every other online promotion needs both an existing player and a
            // connection.
            NotifData notifData = new NotifData(NotifType.N1, NotifLayout.L4, "Online Matches", "Login with your facebook account, or create an anonymous account to play with millions of player on live matches.", "drawable://" + R.drawable.ing_online_multiplayer, "");
            notifDataList.add(notifData);
        }
        else
        {
            // If self player is a registered player, then go for other internet related promotions.
            if(isOnline)
            {
                // Add public 4 player notification
                if(!snlApp.hasPublic4PlayersPlayedOnce())
                {
                    NotifData notifData = new NotifData(NotifType.N6, NotifLayout.L4, "4 Players Online Match", "Have you played a grand 4 players online match? It is one hell of interesting, play now.", "drawable://" + R.drawable.ing_online_multiplayer, "");
                    notifDataList.add(notifData);
                }

                // Add wanna play again notification.
                if(snlApp.showNotifOppoPlayers)
                {
                    // The chance of a rematch entry grows with the size of the opponent history.
                    // Above 20 it always appears; 11 to 20 gives one in two; 6 to 10 gives one in
                    // four, since random(0,3) is inclusive and must equal 2; 2 to 5 gives one in
                    // six, since random(0,5) must equal 3. At 0 or 1 the value stays -1 and no
                    // entry appears. For example, 8 previous opponents gives a 25% chance.
                    int pickOppoPlayer = -1;
                    int previousMatches = snlApp.notifPlayers.oppoIDs.size();
                    if(previousMatches > 20)
                    {
                        pickOppoPlayer = 1;
                    }
                    else if(previousMatches > 10)
                    {
                        pickOppoPlayer = MathUtils.randomBoolean()? 1:0;
                    }
                    else if(previousMatches > 5)
                    {
                        pickOppoPlayer = MathUtils.random(0,3) == 2? 1:0;
                    }
                    else if(previousMatches > 1)
                    {
                        pickOppoPlayer = MathUtils.random(0,5) == 3? 1:0;
                    }

                    if(pickOppoPlayer == 1)
                    {
                        // The inclusive bounds cover indexes 0 to size-1. The same index reads
                        // oppoIDs, oppoNames, oppoAvatars and oppoFlags, so these four lists must
                        // stay the same length and aligned.
                        int selectedPlayerIndex = MathUtils.random(0,snlApp.notifPlayers.oppoIDs.size() - 1);
                        String playerID = snlApp.notifPlayers.oppoIDs.get(selectedPlayerIndex);
                        String playerName = snlApp.notifPlayers.oppoNames.get(selectedPlayerIndex);
                        String playerAvatarImgId = snlApp.notifPlayers.oppoAvatars.get(selectedPlayerIndex);
                        String playerCountryImgId = snlApp.notifPlayers.oppoFlags.get(selectedPlayerIndex);

                        // Layout L1 shows both images: the opponent's avatar as the title image
                        // and the flag as the description image. oppoPlayerId is returned as the
                        // "player" extra when the entry is tapped.
                        NotifData notifData = new NotifData(NotifType.N4, NotifLayout.L1, playerName +" is live!..", "One of your previous match opponent is live now, do you wanna play again with him / her?", snlApp.getAvatarImageURI(playerAvatarImgId), snlApp.getFlagImageURI(playerCountryImgId));
                        notifData.oppoPlayerId = playerID;
                        notifDataList.add(notifData);
                    }
                }

                // Add country specific players notification
                if(snlApp.showNotifSelfCountryPlayers)
                {
                    boolean isPopCountry = false;
                    // Linear search of AppConstants.pop_countries; only a self country found in
                    // that array produces the self-country entry.
                    for(int popCountry: AppConstants.pop_countries)
                    {
                        if(snlApp.selfDOPlayer.countryID == popCountry)
                        {
                            isPopCountry = true;
                            break;
                        }
                    }

                    if(isPopCountry)
                    {
                        NotifData notifData = new NotifData(NotifType.N7, NotifLayout.L2, "Your country players are live", "There are many players from your favorite country are waiting to join online matches. Do you want to play with them?", "", snlApp.getFlagImageURI(snlApp.selfDOPlayer.countryID));
                        notifData.oppoCountryId = snlApp.selfDOPlayer.countryID;
                        notifDataList.add(notifData);
                    }
                }

                // Only these three country IDs get cross-country entries, and each one gets two
                // entries, one for each of the other two IDs. For example, self country 104 yields
                // entries for 19 and 169. Any other country gets none.
                if(snlApp.showNotifOppoCountryPlayers)
                {
                    // Add opponent country specific players notification
                    if(snlApp.selfDOPlayer.countryID == 19)
                    {
                        addOpponentCountryNotification("India", 104);
                        addOpponentCountryNotification("Pakistan", 169);
                    }
                    else if(snlApp.selfDOPlayer.countryID == 104)
                    {
                        addOpponentCountryNotification("Bangladesh", 19);
                        addOpponentCountryNotification("Pakistan", 169);
                    }
                    else if(snlApp.selfDOPlayer.countryID == 169)
                    {
                        addOpponentCountryNotification("India", 104);
                        addOpponentCountryNotification("Bangladesh", 19);
                    }
                }

                // Add top players notification
                if(snlApp.showNotifTopPlayers)
                {
                    // Top-player and new-player entries carry no images of their own beyond the
                    // shared drawable, and no IDs; their result is a fixed numeric extra chosen in
                    // notificationSelected.
                    NotifData notifData = new NotifData(NotifType.N9, NotifLayout.L4, "Top Players are live", "There are few of the top 1% players are live, do you wanna play with them?", "drawable://" + R.drawable.ing_online_multiplayer, "");
                    notifDataList.add(notifData);
                }

                // Add new players notification
                if(snlApp.showNotifNewPlayers)
                {
                    NotifData notifData = new NotifData(NotifType.N10, NotifLayout.L4, "New Players are live", "There are plenty of newly joined players are live, do you wanna play with them?", "drawable://" + R.drawable.ing_online_multiplayer, "");
                    notifDataList.add(notifData);
                }
            }
        }

        // Added whether or not the device is online or a player exists, as long as Bluetooth has
        // not been played once.
        if(!snlApp.hasBluetoothPlayedOnce())
        {
            NotifData notifData = new NotifData(NotifType.N3, NotifLayout.L4, "Bluetooth", "Have you played multi player matches using bluetooth? Try it now, it is more fun.", "drawable://" + R.drawable.ing_bluetooth_multiplayer, "");
            notifDataList.add(notifData);
        }

        // The adapter reads notifDataList directly and notifyDataSetChanged is never called, so
        // the list must be complete before setAdapter.
        CustomAdapter adapter = new CustomAdapter();
        ListView listView = (ListView)findViewById(R.id.lst_view_notification);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        AppEventsLogger.activateApp(getApplication());
    }

    /**
     * Adds an N8 entry with layout L2, which shows no title image and uses the country's flag as
     * the description image. countryID becomes the "country" extra when the entry is tapped.
     */
    private void addOpponentCountryNotification(String countryName, int countryID)
    {
        NotifData notifData = new NotifData(NotifType.N8, NotifLayout.L2, "Players from "+ countryName, "There are many players from "+ countryName +" are waiting to join online matches. Do you want to play with them?", "", snlApp.getFlagImageURI(countryID));
        notifData.oppoCountryId = countryID;
        notifDataList.add(notifData);
    }

    /**
     * Every tap is logged under the single SELECT_CONTENT event, with the given string as the
     * CONTENT_TYPE parameter to tell the taps apart.
     */
    private void sendFirebaseEvent(String event)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Fades the tapped row from 30% to full opacity over 600 ms as touch feedback before the
        // selection is handled.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
        alphaAnim.setDuration(600);
        view.setAnimation(alphaAnim);

        notificationSelected(position);
    }

    /**
     * Login types open registration and leave the activity running. Every other handled type sets
     * RESULT_OK with one extra and finishes: "bluetooth" true, "player" ID, "public4" true,
     * "country" ID (shared by N7 and N8), "rank" 1, or "wins" 0.
     */
    private void notificationSelected(int position)
    {
        NotifData notifData = notifDataList.get(position);

        switch (notifData.notifType)
        {
            case N1:
            case N2:
                // Login to players account.
                sendFirebaseEvent("notif_login");
                // Does not finish here; the activity ends only through
                // handlePlayerCreationSuccessEvent.
                createPlayer();
                break;

            case N3:
                sendFirebaseEvent("notif_bluetooth");
                Intent bluetoothResult = new Intent();
                bluetoothResult.putExtra("bluetooth", true);
                setResult(Activity.RESULT_OK, bluetoothResult);
                finish();
                break;

            case N4:
            case N5:
                sendFirebaseEvent("notif_opponent_match");
                Intent playerResult = new Intent();
                playerResult.putExtra("player", notifData.oppoPlayerId);
                setResult(Activity.RESULT_OK, playerResult);
                finish();
                break;

            case N6:
                sendFirebaseEvent("notif_public_4_players");
                Intent public4Result = new Intent();
                public4Result.putExtra("public4", true);
                setResult(Activity.RESULT_OK, public4Result);
                finish();
                break;

            case N7:
                sendFirebaseEvent("notif_self_country_match");
                Intent selfCountryResult = new Intent();
                // N7 and N8 put their country ID under the same "country" key, so the result alone
                // does not say whether it was the player's own country.
                selfCountryResult.putExtra("country", notifData.oppoCountryId);
                setResult(Activity.RESULT_OK, selfCountryResult);
                finish();
                break;

            case N8:
                sendFirebaseEvent("notif_oppo_country_match");
                Intent oppoCountryResult = new Intent();
                oppoCountryResult.putExtra("country", notifData.oppoCountryId);
                setResult(Activity.RESULT_OK, oppoCountryResult);
                finish();
                break;

            case N9:
                sendFirebaseEvent("notif_top_players_match");
                Intent topPlayersResult = new Intent();
                // Top players are returned as "rank" set to 1, and new players as "wins" set to 0,
                // in the branch below.
                topPlayersResult.putExtra("rank", 1);
                setResult(Activity.RESULT_OK, topPlayersResult);
                finish();
                break;

            case N10:
                sendFirebaseEvent("notif_new_players_match");
                Intent newPlayersResult = new Intent();
                newPlayersResult.putExtra("wins", 0);
                setResult(Activity.RESULT_OK, newPlayersResult);
                finish();
                break;
        }
    }

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, used both as the configured cache size and as the
     * LruMemoryCache capacity. LIFO ordering loads the most recently requested images first. The
     * thread priority works out to NORM_PRIORITY - 2 = 3.
     */
    private void initializeImageLoader()
    {
        // 20 MB memory cache.
        int memoryCacheSize = 20 * 1024 * 1024;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        imageLoader = ImageLoader.getInstance();
        // init runs only when the singleton is not yet configured, so recreating this activity
        // keeps the first configuration.
        if (!imageLoader.isInited())
        {
            imageLoader.init(config);
        }

        //Options to display images with rounded edges.
        displayImageOptions = new
                DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(256))
                .showImageOnFail(R.drawable.player).showImageForEmptyUri(R.drawable.player).
                        showImageOnLoading(R.drawable.player).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Chooses the click action in notificationSelected; each entry created in onCreate takes one
     * of these values.
     */
    private enum NotifType
    {N1, N2, N3, N4, N5, N6, N7, N8, N9, N10}

    /**
     * Chooses which row layout getView inflates and which image views it fills: L1 fills both
     * images, L2 the description image, L4 the title image, and L3 none.
     */
    private enum NotifLayout
    {L1, L2, L3, L4}

    class NotifData
    {
        NotifType notifType;
        NotifLayout notifLayout;
        String titleImg;
        String descImg;
        String titleText;
        String oppoPlayerId;
        int oppoCountryId;
        String descText;

        public NotifData(NotifType notifType, NotifLayout notifLayout, String titleText, String descText, String titleImg, String descImg)
        {
            this.notifType = notifType;
            this.notifLayout = notifLayout;
            this.titleText = titleText;
            this.descText = descText;
            this.titleImg = titleImg;
            this.descImg = descImg;
        }
    }

    /**
     * Wraps notifDataList directly; getItemId returns the position, so IDs match list indexes.
     */
    class CustomAdapter extends BaseAdapter
    {
        public CustomAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return notifDataList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return notifDataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * A fresh row is inflated on every call and convertView is never reused, because rows
         * differ by layout and no view types are declared. Every layout must contain
         * text_view_notif_title and text_view_notif_desc, since both are set after the switch.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflate the layout matching the notification type.
            NotifData notifData = notifDataList.get(position);

            switch (notifData.notifLayout)
            {
                case L1:
                    convertView = layoutInflater.inflate(R.layout.fragment_notification_1, parent, false);

                    ImageView imgView1 = (ImageView)convertView.findViewById(R.id.img_view_notification_title);
                    imageLoader.displayImage(notifData.titleImg, imgView1, displayImageOptions);

                    ImageView imgView2 = (ImageView)convertView.findViewById(R.id.img_view_notification_desc);
                    imageLoader.displayImage(notifData.descImg, imgView2, displayImageOptions);
                    break;

                case L2:
                    convertView = layoutInflater.inflate(R.layout.fragment_notification_2, parent, false);

                    ImageView imgView3 = (ImageView)convertView.findViewById(R.id.img_view_notification_desc);
                    imageLoader.displayImage(notifData.descImg, imgView3, displayImageOptions);
                    break;

                // L3 rows fill no images, only the two texts below.
                case L3:
                    convertView = layoutInflater.inflate(R.layout.fragment_notification_3, parent, false);
                    break;

                case L4:
                    convertView = layoutInflater.inflate(R.layout.fragment_notification_4, parent, false);

                    ImageView imgView4 = (ImageView)convertView.findViewById(R.id.img_view_notification_title);
                    imageLoader.displayImage(notifData.titleImg, imgView4, displayImageOptions);
                    break;
            }

            TextView textView1 = (TextView)convertView.findViewById(R.id.text_view_notif_title);
            textView1.setText(notifData.titleText);

            TextView textView2 = (TextView)convertView.findViewById(R.id.text_view_notif_desc);
            textView2.setText(notifData.descText);

            //finally return the convertview.
            return convertView;
        }
    }

    /**
     * Passes activity results to the Facebook CallbackManager so the LoginButton callback
     * registered in facebookInitialization receives the login outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(fbCallbackManager != null)
        {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reacts only to header_left_btn, with the same back behaviour as the listener set in
     * onCreate; any other view ID is ignored.
     */
    public void onTitleButtonClick(View v)
    {
        if(v.getId() == R.id.header_left_btn)
        {
            onBackPressed();
        }
    }

    /**
     * When offline, shows the network alert and opens no popup. Otherwise the popup is shown
     * before facebookInitialization, because that method uses the popup's loginButton and may call
     * facebookResulted at once, which checks isShowing.
     */
    private void createPlayer()
    {
        // Check if there is no proper network.
        if(!SnlApplication.isDeviceOnline(this))
        {
            serverProblem();
            return;
        }

        registrationPopup = new PlayerRegistrationPopup(this, new IPlayerRegistration()
        {
            @Override
            public void onRegistered(final String playerName, final int countryFlagId, final int avatarImageId)
            {
                // Create the player details json to be passed on to the server.
                try
                {
                    // "type" 1 and "isIOS" false are fixed. "wins" comes from the local total, and
                    // "profileUri" is the Facebook profile ID or empty.
                    JSONObject jsonObj = new JSONObject();

                    jsonObj.put("name", playerName);
                    jsonObj.put("country", countryFlagId);
                    jsonObj.put("profile", avatarImageId);
                    jsonObj.put("wins", snlApp.getTotalWins());
                    jsonObj.put("gpgsId", snlApp.selfGPGSPlayer.id);
                    jsonObj.put("type", 1);
                    jsonObj.put("profileUri", fbProfileURI);
                    jsonObj.put("isIOS", false);

                    final DOManager doManager = new DOManager(NotificationActivity.this);

                    // Check if does object already exist in the server, so edit the existing player.
                    if(snlApp.isSelfDOPlayerExisting())
                    {
                        // Add player object id.
                        jsonObj.put("playerId", snlApp.selfDOPlayer.objectID);

                        // Request the server to edit an existing player.
                        doManager.editPlayer(jsonObj, new DOEditPlayerListener()
                        {
                            @Override
                            public void playerEdited()
                            {
                                // The local self player is updated only after the server confirms
                                // the edit, using the same values that were sent.
                                snlApp.selfDOPlayer.playerName = playerName;
                                snlApp.selfDOPlayer.countryID = countryFlagId;
                                snlApp.selfDOPlayer.profileID = avatarImageId;
                                snlApp.selfDOPlayer.profileURI = fbProfileURI;

                                // Trigger player creation success event.
                                handlePlayerCreationSuccessEvent();
                            }

                            @Override
                            public void playerEditFailed()
                            {
                                // Trigger player creation failed event.
                                handlePlayerCreationFailEvent(true);
                            }
                        });
                    }
                    else
                    {
                        // Request the server to create a new player.
                        doManager.saveNewPlayer(jsonObj, new DOSaveNewPlayerListener()
                        {
                            @Override
                            public void playerCreated(DOPlayer player)
                            {
                                // Replaces the stored player with the one returned by the server;
                                // handlePlayerCreationSuccessEvent then persists it with
                                // saveDOPlayer.
                                snlApp.removeDOPlayer();
                                snlApp.selfDOPlayer = player;

                                // Trigger player creation success event.
                                handlePlayerCreationSuccessEvent();
                            }

                            @Override
                            public void playerCreateFailed()
                            {
                                // Trigger player creation failed event.
                                handlePlayerCreationFailEvent(true);
                            }
                        });
                    }
                }
                catch (JSONException e)
                {
                    // A JSON error is only logged: no request is sent, no success or failure
                    // handler runs, and the popup stays open.
                    e.printStackTrace();
                }
            }

            // Closing or backing out of the popup is reported with isServerProblem false, which
            // shows the "Registration Failed" alert.
            @Override
            public void onCloseButtonClicked(PlayerRegistrationPopup playerRegistrationPop)
            {
                // Trigger player creation failed event.
                handlePlayerCreationFailEvent(false);
            }

            @Override
            public void onBackButtonPressed(PlayerRegistrationPopup playerRegistrationPopup)
            {
                // Trigger player creation failed event.
                handlePlayerCreationFailEvent(false);
            }

            @Override
            public void customAvatarSelected()
            {
                // Sets the opposite of the true value that setFacebookProfileDetails sets when
                // Facebook details fill the popup.
                snlApp.setDOAvatarType(false);
            }
        });
        registrationPopup.show();

        facebookInitialization();
    }

    private void facebookInitialization()
    {
        // Add facebook permission to get email.
        registrationPopup.loginButton.setReadPermissions("email");

        // Facebook profile tracker.
        final ProfileTracker profileTracker = new ProfileTracker()
        {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile)
            {
                // Get the facebook profile.
                fbProfile = newProfile;

                // If login got success, initialize with FB details.
                facebookResulted();
            }
        };

        profileTracker.startTracking();
        // Tracking stops when the popup is dismissed, so profile changes after that no longer
        // reach this activity.
        registrationPopup.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                profileTracker.stopTracking();
            }
        });

        // Already logged in to facebook, look up the existing FB player.
        if(AccessToken.getCurrentAccessToken() != null)
        {
            fbProfile = Profile.getCurrentProfile();
            facebookResulted();
        }

        // Initialize the FB Callback.
        fbCallbackManager = CallbackManager.Factory.create();

        registrationPopup.loginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
            }

            @Override
            public void onCancel()
            {
                String title = "Facebook Login";
                String message = "Please register with your facebook account, so that you can play in multiple devices and maintain your score with the same account.";

                alertUser(title, message);
            }

            @Override
            public void onError(FacebookException exception)
            {
                Log.e("WHILOGS", "FACEBOOK LOGIN EXCEPTION", exception);

                String title = "Error";
                String message = "Sorry, there was a problem connecting to facebook, please ensure with proper internet connection and try again.";

                alertUser(title, message);
            }
        });
    }

    /**
     * First stores the profile ID and marks the popup as having a Facebook profile. Then it either
     * fills the popup directly, when the stored self player is already linked to this ID, or asks
     * the server for a player with that facebookId.
     */
    private void facebookResulted()
    {
        // If a profile is there.
        if(fbProfile != null)
        {
            fbProfileURI = fbProfile.getId();

            if(registrationPopup != null && registrationPopup.isShowing())
            {
                registrationPopup.hasFBProfileSet = true;
            }

            if(snlApp.isSelfDOPlayerExisting() && snlApp.selfDOPlayer.profileURI.equals(fbProfileURI))
            {
                // Profile url already set.
                setFacebookProfileDetails();
            }
            else
            {
                // Find a existing player who have used this facebook profile.
                try
                {
                    progressDialog.show();

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("facebookId", fbProfileURI);

                    DOManager doManager = new DOManager(this);
                    // The found and failed callbacks switch to the UI thread with runOnUiThread
                    // before touching dialogs or the popup.
                    doManager.findFBPlayer(jsonObj, new DOFindPlayerListener()
                    {
                        @Override
                        public void playerFound(final DOPlayer doPlayer)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The dismiss is skipped when the activity is finishing.
                                    if (!isFinishing())
                                    {
                                        progressDialog.dismiss();
                                    }

                                    // Adopts the server player as the self player and keeps the
                                    // higher win count. For example, server 12 and local 30 gives
                                    // setTotalWins(30), and the player is then saved.
                                    snlApp.removeDOPlayer();
                                    snlApp.selfDOPlayer = doPlayer;

                                    int highestWins = Math.max(snlApp.selfDOPlayer.totalWins, snlApp.getTotalWins());
                                    snlApp.setTotalWins(highestWins);
                                    snlApp.saveDOPlayer();

                                    setFacebookProfileDetails();
                                }
                            });
                        }

                        @Override
                        public void playerNotFound()
                        {
                            // Treated the same as a failed lookup: the stored player is left
                            // unchanged and the popup is still filled from the Facebook profile.
                            playerFindFailed();
                        }

                        @Override
                        public void playerFindFailed()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!isFinishing())
                                    {
                                        progressDialog.dismiss();
                                    }

                                    // Set previous profile to this popup.
                                    setFacebookProfileDetails();
                                }
                            });
                        }
                    });
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // No facebook profile available.
            String title = "Facebook Login";
            String message = "Please register with your facebook account, so that you can play in multiple devices and maintain your score with the same account.";
            alertUser(title, message);
        }
    }

    /**
     * Requires fbProfile to be non-null; callers reach here only after checking it. Spaces are
     * removed, the name is cut to 14 characters if longer, and a random two-digit number from 10
     * to 99 is appended, so the name is at most 16 characters. For example, "Ab Cd" becomes "AbCd"
     * plus a suffix such as 42, giving "AbCd42".
     */
    private void setFacebookProfileDetails()
    {
        String playerName = fbProfile.getName();
        playerName = playerName.replaceAll(" ", "");

        if(playerName.length() > 14)
        {
            playerName = playerName.substring(0, 14);
            playerName = playerName + MathUtils.random(10, 99);
        }
        else
        {
            playerName = playerName + MathUtils.random(10, 99);
        }

        // Initialize the detail selection panel group.
        registrationPopup.showPlayerAnonymousLogin();

        // Set player name and profile image.
        registrationPopup.setPlayerFBDetails(fbProfile.getProfilePictureUri(100, 100).toString(), playerName);

        snlApp.setDOAvatarType(true);
    }

    /**
     * Persists the self player, closes any open dialogs, returns RESULT_OK with "online" true, and
     * finishes, all on the UI thread.
     */
    private void handlePlayerCreationSuccessEvent()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                snlApp.saveDOPlayer();

                if (registrationPopup != null && registrationPopup.isShowing())
                {
                    registrationPopup.dismiss();
                    registrationPopup = null;
                }

                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                Intent intent = new Intent();
                intent.putExtra("online", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Closes both dialogs, then shows "Network Problem" when isServerProblem is true and
     * "Registration Failed" otherwise. The activity stays open so the list can be tapped again.
     */
    private void handlePlayerCreationFailEvent(final boolean isServerProblem)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (registrationPopup != null && registrationPopup.isShowing())
                {
                    registrationPopup.dismiss();
                    registrationPopup = null;
                }

                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                if (isServerProblem)
                {
                    serverProblem();
                }
                else
                {
                    String title = "Registration Failed";
                    String message = "Please try again with proper network.";
                    alertUser(title, message);
                }
            }
        });
    }

    private void serverProblem()
    {
        String title = "Network Problem";
        String message = "Please ensure proper internet connectivity and try again.";
        alertUser(title, message);
    }

    /**
     * Each call replaces the customPopup field, and the OK listener dismisses whichever popup that
     * field holds at click time.
     */
    private void alertUser(String title, String message)
    {
        customPopup = new CustomPopup(this, 1);
        customPopup.setTitle(title);
        customPopup.setMessage(message);

        customPopup.show();
        customPopup.setPopupButton(0, "OK", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customPopup.dismiss();
            }
        });

        // Cancelling the popup, for example with back, simply dismisses it.
        customPopup.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
    }
}
