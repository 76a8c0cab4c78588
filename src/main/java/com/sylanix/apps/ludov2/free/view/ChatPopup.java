/*
 * Provides an in-game chat dialog that lists past messages and lets the user tick which of up to
 * three players receive the next message. Each message goes to the IChatPopup listener together
 * with the recipient flags. Calls must run in the order constructor, one init method, then show,
 * because init builds the adapter and flags that onCreate and the click handlers use. Guest popups
 * send a message picked from a fixed spinner list with its position; other popups send typed text
 * with index -1. The message list is shared with ChatAdapter, so queue appends to it and refreshes
 * the view.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.data.ChatData;
import com.sylanix.apps.ludov2.free.game.data.PlayerData;

import java.util.ArrayList;
import java.util.List;

public class ChatPopup extends Dialog {

    /**
     * Coin drawables in the order yellow, green, red, blue. A player's colour value is used
     * directly as the index here and in coinSelectedIds, so both arrays must keep this order.
     */
    private final int[] coinIds = {
            R.drawable.coin_yellow, R.drawable.coin_green,
            R.drawable.coin_red, R.drawable.coin_blue
    };

    private final int[] coinSelectedIds = {
            R.drawable.coin_yellow_tick, R.drawable.coin_green_tick,
            R.drawable.coin_red_tick, R.drawable.coin_blue_tick
    };

    /**
     * Holds one flag per recipient slot, in slot order 1 to 3. True means that slot receives the
     * next message, and the whole list goes to the listener on every send.
     */
    private ArrayList<Boolean> chattingPlayers;
    private int playerColor1;
    private int playerColor2;
    private int playerColor3;
    private String playerName1;
    private String playerName2;
    private String playerName3;
    private ImageLoader imageLoader;
    private DisplayImageOptions roundedCornerOption;
    private Activity activity;
    private ChatAdapter adapter;
    private Spinner chatSpinnerView;
    private String selectedChatMessage;
    /**
     * -1 means no spinner message is chosen; typed messages are also sent with -1.
     */
    private int selectedChatMessageIndex = -1;
    private IChatPopup chatPopupListener;
    private List<ChatData> chatDataList;
    private boolean isGuestPopup;

    public ChatPopup(Activity activity, IChatPopup chatPopupListener,
                     List<ChatData> chatDataList, boolean isGuestPopup) {
        super(activity);

        this.activity = activity;
        this.chatPopupListener = chatPopupListener;
        this.chatDataList = chatDataList;
        this.isGuestPopup = isGuestPopup;

        initImageLoader();
    }

    /**
     * Must run before the dialog is shown and before queue, because onCreate and queue both use
     * the adapter created here. A colour of -1 marks an empty slot.
     */
    public void init(String playerName1, int playerColor1,
                    String playerName2, int playerColor2,
                    String playerName3, int playerColor3) {

        this.setPlayerDetails(playerName1, playerColor1, playerName2, playerColor2,
                playerName3, playerColor3);

        adapter = new ChatAdapter(this.activity, this.chatDataList);

    }

    /**
     * A null player becomes an empty name with colour -1, so its slot is hidden and never
     * selected. For example, init(a, null, null) shows only slot 1.
     */
    public void init(PlayerData player1, PlayerData player2, PlayerData player3) {
        this.init(player1 != null? player1.name :"",
                player1 != null? player1.coinType.getValue(): -1,
                player2 != null? player2.name : "",
                player2 != null? player2.coinType.getValue() : -1,
                player3 != null? player3.name : "",
                player3 != null? player3.coinType.getValue() : -1);
    }

    private void setPlayerDetails(String playerName1, int playerColor1,
                                  String playerName2, int playerColor2,
                                  String playerName3, int playerColor3) {
        this.playerColor1 = playerColor1;
        this.playerColor2 = playerColor2;
        this.playerColor3 = playerColor3;
        this.playerName1 = playerName1;
        this.playerName2 = playerName2;
        this.playerName3 = playerName3;

        // A fresh list is built each time, so calling init again resets the selection. Every slot
        // with a real colour starts selected, matching the ticked coins drawn by
        // setPlayerSelection.
        this.chattingPlayers = new ArrayList<>();

        this.chattingPlayers.add(playerColor1 > -1);
        this.chattingPlayers.add(playerColor2 > -1);
        this.chattingPlayers.add(playerColor3 > -1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sizing is applied when the window gains focus, once its attributes exist. On a 1920 by
        // 1080 screen the popup becomes 1536 pixels high and 918 wide, centred.
        if (hasFocus) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = getWindow();

            if (window != null) {

                lp.copyFrom(window.getAttributes());

                lp.height = (int) ((this.getContext().getResources().getDisplayMetrics().heightPixels) * 0.8);
                lp.width = (int) ((this.getContext().getResources().getDisplayMetrics().widthPixels) * 0.85);
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features cannot be requested once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_popup_chat);

        // A transparent window background lets the rounded popup layout show without a dialog
        // background drawn behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (this.isGuestPopup) {

            findViewById(R.id.send_chat_panel_spinner).setVisibility(View.VISIBLE);
            findViewById(R.id.send_chat_panel_edit_text).setVisibility(View.GONE);

            chatSpinnerView = (Spinner) findViewById(R.id.chat_spinner);
            chatSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position and text are kept together so that a send can report both; the text
                    // comes from the spinner's adapter item at that position.
                    selectedChatMessageIndex = position;
                    selectedChatMessage = (String) parent.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedChatMessageIndex = -1;
                    selectedChatMessage = "";
                }
            });

            View.OnClickListener messageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedChatMessage.length() > 0) {
                        chatPopupListener.chatMessageSent(chattingPlayers, selectedChatMessage, selectedChatMessageIndex);
                        // Clearing and reattaching the adapter rebuilds the spinner from the
                        // message array after each send.
                        chatSpinnerView.setAdapter(null);
                        setSpinnerAdapter();
                    }
                }
            };

            findViewById(R.id.btn_send_chat_message_spinner).setOnClickListener(messageClickListener);

        } else {
            final EditText chatMessage = (EditText) findViewById(R.id.edt_chat_message);
            View.OnClickListener messageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Typed text is sent as it is, with no length check, and the field is cleared
                    // afterwards. Index -1 tells the listener this is not a predefined message.
                    chatPopupListener.chatMessageSent(chattingPlayers, chatMessage.getText().toString(), -1);
                    chatMessage.setText("");
                }
            };
            findViewById(R.id.btn_send_chat_message).setOnClickListener(messageClickListener);
        }


        ImageView imageView = (ImageView) findViewById(R.id.img_popup_bg);
        imageLoader.displayImage("drawable://" + R.drawable.horizontal_color_strip, imageView, roundedCornerOption);

        ListView listView = (ListView) findViewById(R.id.list_view_chat);
        listView.setAdapter(adapter);

        // Runs only after setContentView, because it looks up the coin and name views in the
        // inflated layout.
        setPlayerSelections();

        findViewById(R.id.btn_chat_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(v);
            }
        });

    }

    private void setSpinnerAdapter() {
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                this.getContext(), R.array.chat_messages,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chatSpinnerView.setAdapter(spinnerAdapter);
    }

    public void setPlayerSelections() {

        setPlayerSelection((ImageView) findViewById(R.id.img_coin_1),
                (TextView) findViewById(R.id.txt_player_name_label_1),
                playerColor1, playerName1);

        setPlayerSelection((ImageView) findViewById(R.id.img_coin_2),
                (TextView) findViewById(R.id.txt_player_name_label_2),
                playerColor2, playerName2);

        setPlayerSelection((ImageView) findViewById(R.id.img_coin_3),
                (TextView) findViewById(R.id.txt_player_name_label_3),
                playerColor3, playerName3);
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .build();

        imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }

        // Converts 17 dp to pixels for this screen, for example 34 at a density of 2.0. RGB_565
        // uses half the bitmap memory of ARGB_8888 but has no alpha channel.
        int radiusPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 17, getContext().getResources().getDisplayMetrics());

        roundedCornerOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radiusPixels))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The listener receives this popup only when the click animation ends, so the button feedback
     * plays out first; dismissing is left to the listener.
     */
    private void closeDialog(View view) {
        final Animation clickAnimation =
                AnimationUtils.loadAnimation(getContext(), R.anim.on_click);

        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                chatPopupListener.chatCloseButtonPressed(ChatPopup.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(clickAnimation);
    }

    /**
     * Appends to the list shared with the adapter, then redraws. Requires init to have run,
     * because init creates the adapter.
     */
    public void queue(ChatData chatData) {
        this.chatDataList.add(chatData);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Each coin click flips its slot's flag and swaps between the ticked and plain drawable for
     * that player's colour, so the image shows whether that player receives the next message.
     */
    private class PlayerSelectionEventListener implements View.OnClickListener {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.img_coin_1:
                    if (!chattingPlayers.get(0)) {
                        chattingPlayers.set(0, true);
                        ((ImageView) v).setImageResource(coinSelectedIds[playerColor1]);
                    } else {
                        chattingPlayers.set(0, false);
                        ((ImageView) v).setImageResource(coinIds[playerColor1]);
                    }
                    break;

                case R.id.img_coin_2:
                    if (!chattingPlayers.get(1)) {
                        chattingPlayers.set(1, true);
                        ((ImageView) v).setImageResource(coinSelectedIds[playerColor2]);
                    } else {
                        chattingPlayers.set(1, false);
                        ((ImageView) v).setImageResource(coinIds[playerColor2]);
                    }
                    break;

                case R.id.img_coin_3:
                    if (!chattingPlayers.get(2)) {
                        chattingPlayers.set(2, true);
                        ((ImageView) v).setImageResource(coinSelectedIds[playerColor3]);
                    } else {
                        chattingPlayers.set(2, false);
                        ((ImageView) v).setImageResource(coinIds[playerColor3]);
                    }
                    break;
            }
        }
    }

    private void setPlayerSelection(ImageView playerCoin, TextView playerNameLabel,
                                    int playerColor, String playerName) {
        // A colour of -1 hides both views with INVISIBLE rather than GONE, which keeps the row's
        // spacing. Such a coin gets no click listener, so its flag stays false.
        if (playerColor > -1) {
            playerCoin.setVisibility(View.VISIBLE);

            playerCoin.setImageResource(coinSelectedIds[playerColor]);
            playerCoin.setOnClickListener(new PlayerSelectionEventListener());

            playerNameLabel.setVisibility(View.VISIBLE);
            playerNameLabel.setText(playerName);
        } else {
            playerCoin.setVisibility(View.INVISIBLE);

            playerNameLabel.setVisibility(View.INVISIBLE);
        }
    }

}
