/*
 * Renders the chat history as a list in which the local player's messages and other players'
 * messages use different row layouts. Rows are read directly from the ChatData list passed in. The
 * caller keeps that list and appends to it, so new entries appear after notifyDataSetChanged. Each
 * row loads the sender's avatar through the shared image loader with rounded corners. A view
 * holder kept in each row's tag avoids repeating view lookups.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sylanix.apps.ludov2.free.R;
import com.sylanix.apps.ludov2.free.data.ChatData;

import java.util.List;

/**
 * ArrayAdapter's own String items are never used; the count and the rows come from chatDataList.
 */
public class ChatAdapter extends ArrayAdapter<String> {

    private List<ChatData> chatDataList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public ChatAdapter(Activity activity, List<ChatData> chatDataList) {
        super(activity, R.layout.fragment_chat_profile);

        inflater = activity.getLayoutInflater();
        this.chatDataList = chatDataList;

        initImageLoader();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .build();

        imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {

            imageLoader.init(config);

        }
        // Converts 12 dp to pixels for the current screen, for example 24 pixels at a density of
        // 2.0, so the corner rounding looks the same across devices.
        int radiusPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());

        // The player drawable covers loading, failure and an empty profile URI, so the avatar slot
        // falls back to the default picture in all three cases.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.player)
                .showImageOnFail(R.drawable.player)
                .showImageForEmptyUri(R.drawable.player)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radiusPixels))
                .build();
    }

    @Override
    public int getCount() {
        return chatDataList.size();
    }

    /**
     * Two view types make the ListView recycle self rows only into self rows, and opponent rows
     * only into opponent rows. Without this, a recycled view could carry the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the local player's messages and 1 for everyone else's, matching the two
        // layouts chosen in getView.
        return this.chatDataList.get(position).isSelfPlayer ? 0 : 1;
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        ChatData item = this.chatDataList.get(position);

        // The layout is chosen only when inflating a new row. A recycled view already has the
        // right layout, because recycling follows getItemViewType.
        if (convertView == null) {
            convertView = inflater.inflate(
                    item.isSelfPlayer ? R.layout.fragment_chat_self : R.layout.fragment_chat_opponents,
                    parent, false);
            viewHolder = new ViewHolder();

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_player_avatar);
            viewHolder.messageTextView = (TextView) convertView.findViewById(R.id.txt_chat_message);
            viewHolder.playerNameTextView = (TextView) convertView.findViewById(R.id.txt_chat_player_name);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.txt_chat_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        imageLoader.displayImage(item.profileURI, viewHolder.imageView, displayImageOptions);

        viewHolder.messageTextView.setText(item.message);
        viewHolder.playerNameTextView.setText(item.playerName);
        viewHolder.timeTextView.setText(item.time);

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView messageTextView;
        TextView playerNameTextView;
        TextView timeTextView;
    }


}
