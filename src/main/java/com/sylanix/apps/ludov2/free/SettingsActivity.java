/*
 * Shows the settings screen as a ListView of fixed rows held in fragmentDataList and rendered by
 * the inner adapter. onCreate fills the list in a fixed order. The hard-coded indices in
 * itemSelected and buttonClicked depend on that order (0 sound, 1 avatars, 2 color, 3
 * notifications, 4 account, 5 to 9 links and mail), so inserting a row means renumbering both
 * switches. Toggle rows keep two copies of state, the cached booleans and each row's sliderValue,
 * and both row taps and slider callbacks save preferences through SnlApplication. Removing the
 * player ends the activity with a result.
 */
package com.sylanix.apps.ludov2.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.ludov2.free.util.ISliderButtonEvent;
import com.sylanix.apps.ludov2.free.view.CustomPopup;
import com.sylanix.apps.ludov2.free.view.SliderButton;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class SettingsActivity extends Activity implements ISliderButtonEvent {
    private SnlApplication snlApp;
    private LayoutInflater layoutInflater;
    private SettingsListViewAdapter viewAdapter;
    private List<FragmentData> fragmentDataList;
    /**
     * Cached copies of the stored preferences, read once in onCreate. Each toggle flips the cache
     * and writes it back, so the cache must stay in step with the stored value.
     */
    private boolean soundPreference;
    private boolean avatarPreference;
    private boolean notificationPreference;
    /**
     * Kept as fields so the click listeners below can dismiss the popup that created them.
     */
    private CustomPopup facebookPopup;
    private CustomPopup removePopup;
    private CustomPopup areYouSurePopup;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws;
        // setFeatureInt below then fills the custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.layout_settings);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        snlApp = (SnlApplication) getApplication();

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_custom_header);
        ((Button) findViewById(R.id.header_text)).setText("SETTINGS");
        // This listener and onTitleButtonClick both send the header's left button to
        // onBackPressed.
        findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragmentDataList = new ArrayList<>();

        soundPreference = snlApp.getSoundPreference();
        notificationPreference = snlApp.getNotificationPreference();
        // Row 1 removes avatars, so its slider is on while GAME_AVATARS_ON is off.
        avatarPreference = !snlApp.getAvatarsPreference();

        fragmentDataList.add(getFragment("Set game sound on / off",
                "You can also set this in the game board while playing matches.",
                true, soundPreference));

        fragmentDataList.add(getFragment("Remove player avatars from the board",
                "This will not show the player avatars & country flags on the board.",
                true, avatarPreference));

        String color = snlApp.getColorPreference();
        // With no stored color the title is the bare label; with "Red" it reads "Your favorite
        // game color: Red", the same format the color dialog writes later.
        fragmentDataList.add(getFragment("Your favorite game color"+(color == null?"":": "+color),
                "I will try my best to get you assigned your favorite color every time.",
                false, false));

        fragmentDataList.add(getFragment("Game Notifications",
                "Turn off to not notified about your country people / match opponents / top scorers waiting to join an online match.",
                true, notificationPreference));

        // The player is loaded before both the existence check and the profileID read, the same
        // order logoutFacebookAccount uses. A positive profileID picks the anonymous-account
        // wording, and anything else, including no stored player, picks the Facebook wording;
        // either way this row sits at index 4.
        snlApp.loadDOPlayer();
        if(snlApp.isSelfDOPlayerExisting()) {
            if(snlApp.selfDOPlayer.profileID > 0) {
                fragmentDataList.add(getFragment("Remove anonymous account",
                        "This will remove the anonymous account you created with this device, your game scores will permanently lost.",
                        false, false));
            }
            else {
                fragmentDataList.add(getFragment("Logout facebook account",
                        "You can always login back again and have your leaderboard score back.",
                        false, false));
            }
        }
        else {
            fragmentDataList.add(getFragment("Logout facebook account",
                    "You can always login back again and have your leaderboard score back.",
                    false, false));
        }

        fragmentDataList.add(getFragment("Game Rules",
                "Learn and understand the game better here.",
                false, false));

        fragmentDataList.add(getFragment("Help Center",
                "Find out what each game settings can do and cannot. Read here.",
                false, false));

        fragmentDataList.add(getFragment("Privacy Policy",
                "My game does not ask any of your private information. Read more here.",
                false, false));

        fragmentDataList.add(getFragment("Ads Policy",
                "I kept my ads the best to give you a great gaming experience. Read more here.",
                false, false));

        fragmentDataList.add(getFragment("Your opinion matters",
                "Write to me here. Always remember, I'm just a mail away.",
                false, false));

        ListView lstV_settings = ((ListView) findViewById(R.id.lst_view_settings));
        lstV_settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Fades the tapped row from 30% to full opacity over 600 ms as tap feedback.
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(600);
                view.setAnimation(anim);
                FragmentData fragData = fragmentDataList.get(i);
                // Slider rows flip sliderValue and redraw the slider before itemSelected flips and
                // saves the preference, so the row and the stored value change together.
                if(fragData.hasSlider && fragData.sliderButton != null){
                    fragData.sliderValue = !fragData.sliderValue;
                    fragData.sliderButton.setSliderEnabled(fragData.sliderValue);
                }
                itemSelected(i);
            }
        });

        viewAdapter = new SettingsListViewAdapter();
        lstV_settings.setAdapter(viewAdapter);
    }

    /**
     * Logs a SELECT_CONTENT event with the given string as its content type, so all settings
     * events share one event name and differ only in that parameter.
     */
    private void sendFirebaseEvent(String event){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void onTitleButtonClick(View view) {
        if(view.getId() == R.id.header_left_btn) {
            onBackPressed();
        }
    }

    /**
     * Slider callback. position is the viewIndex assigned in getView, and only rows 0, 1 and 3
     * react. The cached preference is inverted and persisted, and the row keeps the slider's new
     * value for its next bind.
     */
    @Override
    public void buttonClicked(View view, boolean value, int position) {
        fragmentDataList.get(position).sliderValue = value;
        switch (position) {
            case 0:
                soundPreference = !soundPreference;
                snlApp.setSoundPreference(soundPreference);
                break;
            case 1:
                avatarPreference = !avatarPreference;
                // Saved negated: with the slider on, avatarPreference is true and false is
                // written, which hides avatars.
                snlApp.setAvatarsPreference(!avatarPreference);
                break;
            case 3:
                notificationPreference = !notificationPreference;
                snlApp.setNotificationPreference(notificationPreference);
                break;
        }
    }

    /**
     * Receives row taps with the list position. Rows 0, 1 and 3 repeat the same flip-and-save as
     * buttonClicked. Row 2 opens the color picker and row 4 the account popups. Rows 5 to 9 leave
     * the screen for a browser page, the help screen or a mail app. Indices outside 0 to 9 do
     * nothing.
     */
    private void itemSelected(int index) {
        switch (index) {
            case 0:
                soundPreference = !soundPreference;
                snlApp.setSoundPreference(soundPreference);
                break;
            case 1:
                avatarPreference = !avatarPreference;
                snlApp.setAvatarsPreference(!avatarPreference);
                break;
            case 2:
                showDialogForFavoriteColor();
                break;
            case 3:
                notificationPreference = !notificationPreference;
                snlApp.setNotificationPreference(notificationPreference);
                break;
            case 4:
                logoutFacebookAccount();
                break;
            case 5:
            {
                sendFirebaseEvent("settings_rule");
                // Rows 5, 7 and 8 open a web page in whatever app handles ACTION_VIEW for the URI.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse("http://games.example/snl/html/snl-rules.html"));
                startActivity(viewIntent);
            }
                break;
            case 6:
            {
                Intent helpIntent = new Intent(this, HelpActivity.class);
                helpIntent.putExtra("SELECTED_HELP_INDEX", 0);
                startActivity(helpIntent);
            }
                break;
            case 7:
            {
                sendFirebaseEvent("settings_rule");
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse("http://games.example/ludo/html/privacy-policy.html"));
                startActivity(viewIntent);
            }
                break;
            case 8:
            {
                sendFirebaseEvent("settings_rule");
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse("http://games.example/ludo/html/ad-policy.html"));
                startActivity(viewIntent);
            }
                break;
            case 9:
            {
                sendFirebaseEvent("game_settings_mailus");
                // ACTION_SENDTO with a mailto URI limits handlers to mail apps, and the chooser
                // lets the user pick one with subject and body filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "developer@games.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ludo Parchis Android - Suggestions");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Developer, My suggestions for the game are");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
                break;
        }
    }

    /**
     * Chooses one of three popups from the stored player. With no player stored it shows a single
     * OK notice; with a positive profileID it asks to remove the anonymous account; otherwise it
     * asks to confirm the Facebook logout. Both YES buttons end in removePlayerAccount, while
     * close, NO and OK only dismiss.
     */
    private void logoutFacebookAccount() {
        snlApp.loadDOPlayer();
        if(!snlApp.isSelfDOPlayerExisting()) {
            facebookPopup = new CustomPopup(this, 1);
            facebookPopup.setTitle("You have not logged-in");
            facebookPopup.setMessage("You don't have facebook or anonymous account to bail out.");
            // Shown only while the activity is not finishing, since a dialog cannot attach to a
            // window that is going away; the buttons are wired after show.
            if(!isFinishing()) {
                facebookPopup.show();
                facebookPopup.setCloseButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        facebookPopup.dismiss();
                    }
                });
                facebookPopup.setPopupButton(0, "OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        facebookPopup.dismiss();
                    }
                });
            }
        }
        else if(snlApp.selfDOPlayer.profileID > 0) {
            removePopup = new CustomPopup(this, 2);
            removePopup.setTitle("Are you sure want to remove?");
            removePopup.setMessage("If you remove the anonymous account, you will not be able to login " +
                    "again and your game score will permanently be lost.");
            if(!isFinishing()) {
                removePopup.show();
                removePopup.setCloseButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removePopup.dismiss();
                    }
                });
                removePopup.setPopupButton(0, "YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissed before removePlayerAccount calls finish, so the popup is not
                        // left attached to a closing activity.
                        removePopup.dismiss();
                        removePlayerAccount();
                    }
                });
                removePopup.setPopupButton(1, "NO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removePopup.dismiss();
                    }
                });
            }
        }
        else {
            areYouSurePopup = new CustomPopup(this, 2);
            areYouSurePopup.setTitle("Are you sure?");
            areYouSurePopup.setMessage("You can anytime login back with your facebook account and access your game score.");
            if(!isFinishing()) {
                areYouSurePopup.show();
                areYouSurePopup.setCloseButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areYouSurePopup.dismiss();
                    }
                });
                areYouSurePopup.setPopupButton(0, "YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areYouSurePopup.dismiss();
                        removePlayerAccount();
                    }
                });
                areYouSurePopup.setPopupButton(1, "NO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areYouSurePopup.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Deletes the stored player, logs out of Facebook, returns "removed" = true with RESULT_OK so
     * the caller can react, and closes the screen.
     */
    private void removePlayerAccount() {
        snlApp.removeDOPlayer();
        // Clearing the SDK's current token and profile makes the Facebook session read as logged
        // out to later calls in this process.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Intent intent = new Intent();
        intent.putExtra("removed", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Offers four fixed color names. Picking one stores the name, rewrites the title of row 2 and
     * refreshes the list. A list pick also closes the dialog, and cancel closes it with nothing
     * saved.
     */
    private void showDialogForFavoriteColor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Select your favorite color");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(SettingsActivity.this,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Green");
        arrayAdapter.add("Red");
        arrayAdapter.add("Blue");
        arrayAdapter.add("Yellow");
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                snlApp.setColorPreference(strName);
                // Index 2 is hard-coded to the color row, matching the order in onCreate.
                fragmentDataList.get(2).title = "Your favorite game color: "+strName;
                viewAdapter.notifyDataSetChanged();
            }
        });
        builder.show();
    }

    /**
     * sliderButton starts null and is filled in by getView when a slider row is bound.
     */
    private FragmentData getFragment(String title, String desc, boolean hasSlider, boolean sliderValue) {
        FragmentData data = new FragmentData();
        data.title = title;
        data.desc = desc;
        data.hasSlider = hasSlider;
        data.sliderValue = sliderValue;
        data.sliderButton = null;
        return data;
    }

    /**
     * State for one settings row. sliderValue decides the slider's look and is reapplied on every
     * bind; sliderButton points at the view last bound to this row.
     */
    class FragmentData {
        String title;
        String desc;
        boolean hasSlider;
        boolean sliderValue;
        SliderButton sliderButton;
    }

    /**
     * Position and item id are the same index into fragmentDataList, which is also the index the
     * switch statements use.
     */
    class SettingsListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fragmentDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return fragmentDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FragmentData fragmentData = fragmentDataList.get(position);
            ViewHolder viewHolder;
            // New rows inflate fragment_settings and cache their child views in a ViewHolder
            // stored as the tag; recycled rows reuse that holder and skip findViewById.
            if(convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_settings, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.txt_settings_title);
                viewHolder.descTextView = (TextView) convertView.findViewById(R.id.txt_settings_desc);
                viewHolder.sliderView = convertView.findViewById(R.id.layout_slider);
                viewHolder.sliderButton = (SliderButton) convertView.findViewById(R.id.slider_settings);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleTextView.setText(fragmentData.title);
            viewHolder.descTextView.setText(fragmentData.desc);
            if(fragmentData.hasSlider) {
                viewHolder.sliderView.setVisibility(View.VISIBLE);
                // Listener, viewIndex and checked state are reset on every bind because a recycled
                // row may last have shown another position; viewIndex is what buttonClicked
                // receives as its position.
                fragmentData.sliderButton = viewHolder.sliderButton;
                fragmentData.sliderButton.sliderEventListener = SettingsActivity.this;
                fragmentData.sliderButton.viewIndex = position;
                fragmentData.sliderButton.setSliderEnabled(fragmentData.sliderValue);
            }
            else {
                // Non-slider rows hide the whole slider area, and their sliderButton field stays
                // null.
                viewHolder.sliderView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleTextView;
            TextView descTextView;
            View sliderView;
            SliderButton sliderButton;
        }
    }
}
