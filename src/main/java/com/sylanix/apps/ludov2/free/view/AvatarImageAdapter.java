/*
 * Shows a fixed number of avatar images, set by the count given at construction rather than by any
 * backing array. Each position loads a PNG from a remote base URL through the shared Universal
 * Image Loader singleton. The default player drawable is shown until the download arrives, and
 * results are cached in memory and on disk.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylanix.apps.ludov2.free.AppConstants;
import com.sylanix.apps.ludov2.free.R;

public class AvatarImageAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private int totalAvatarImageCount;

    public AvatarImageAdapter(Activity activity, int totalAvatarImageCount) {
        super(activity, R.layout.fragment_profile_image);
        this.totalAvatarImageCount = totalAvatarImageCount;

        inflater = activity.getLayoutInflater();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .build();

        imageLoader = ImageLoader.getInstance();

        // The loader is a process-wide singleton that another adapter or popup may already have
        // initialised, so the first configuration stays in place.
        if (!imageLoader.isInited()) {

            imageLoader.init(config);
        }

        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.player)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public @NonNull
    View getView(int index, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_profile_image, parent, false);
        }
        // Positions start at zero but file names start at one, so position 0 loads "1.png" and
        // position 4 loads "5.png".
        imageLoader.displayImage(AppConstants.AVATAR_URL_KADAL_PURA + String.valueOf(index+1) + ".png",
                (ImageView) convertView.findViewById(R.id.img_player_avatar),
                displayImageOptions);
        return convertView;
    }


    /**
     * No strings are ever added to the underlying ArrayAdapter, so without this override the count
     * would be zero and nothing would be drawn.
     */
    @Override
    public int getCount() {
        return totalAvatarImageCount;
    }
}
