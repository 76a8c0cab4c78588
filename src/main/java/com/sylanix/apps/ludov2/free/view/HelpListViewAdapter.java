/*
 * Lists five fixed help topics, each a title row that expands to up to three step texts and three
 * images fetched by URL. getView binds a row through a cached ViewHolder, fills its steps with
 * setHelpItem and expands only the row whose index was given to the constructor. setHelpItem first
 * makes every optional step and image visible, and then each topic hides what it does not use, so
 * a recycled row never keeps another topic's layout. The shared ImageLoader takes this adapter's
 * settings only if nothing initialized it before.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sylanix.apps.ludov2.free.R;

public class HelpListViewAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    /**
     * The order of these titles fixes each topic's index in setHelpItem and in selectedHelpIndex.
     */
    private final String[] helpItemsTitles  = {
            "Board type",
            "Dice Roll Effect",
            "Multi-color Dices",
            "Real Dice",
            "Magic No to Enter Board",
    };
    /**
     * Fixed at construction; a value outside 0 to 4 leaves every row collapsed.
     */
    private int selectedHelpIndex;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public HelpListViewAdapter(Activity activity, int index) {
        // No data list is passed; rows come from helpItemsTitles through the overridden getCount.
        super(activity, R.layout.fragment_help);
        inflater = activity.getLayoutInflater();
        selectedHelpIndex = index;
        initializeImageLoader();
    }

    @Override
    public int getCount() {
        return helpItemsTitles.length;
    }

    @NonNull
    @Override
    public View getView(final int i, @Nullable View view, ViewGroup viewGroup) {
        // The holder is filled on first inflation and stored as the view's tag, so recycled views
        // skip the findViewById lookups.
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            // The view is not a recycled one, we need to inflate
            view = inflater.inflate(R.layout.fragment_help, viewGroup, false);
            viewHolder.itemTitle = (TextView) view.findViewById(R.id.txt_help_title);
            viewHolder.step1 = (TextView) view.findViewById(R.id.txt_step_1);
            viewHolder.step2 = (TextView) view.findViewById(R.id.txt_step_2);
            viewHolder.step3 = (TextView) view.findViewById(R.id.txt_step_3);
            viewHolder.image1 = (ImageView) view.findViewById(R.id.img_step_1);
            viewHolder.image2 = (ImageView) view.findViewById(R.id.img_step_2);
            viewHolder.image3 = (ImageView) view.findViewById(R.id.img_step_3);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.itemTitle.setText(helpItemsTitles[i]);
        setHelpItem(i, viewHolder);

        // Only the row at selectedHelpIndex is bound expanded; a recycled row is reset to its own
        // state.
        boolean expanded = (i == selectedHelpIndex);
        view.findViewById(R.id.container_help_item).setVisibility(expanded ? View.VISIBLE : View.GONE);
        ((ImageView) view.findViewById(R.id.img_drop_down_icon)).setImageResource(expanded ? R.drawable.drop_up : R.drawable.drop_down);


        return view;
    }

    private void setHelpItem(int helpIndex, ViewHolder viewHolder) {
        // A recycled row may come with views that another item hid.
        for (View stepView : new View[]{viewHolder.step2, viewHolder.step3, viewHolder.image1, viewHolder.image2, viewHolder.image3}) {
            stepView.setVisibility(View.VISIBLE);
        }
        // By topic: 0 shows all three steps and images, 1 and 2 show two steps and one image, 3
        // shows two steps and no image, and 4 shows one step only.
        switch (helpIndex) {
            // Help Item - 1 - Start
            case 0:
                viewHolder.step1.setText("1. There are three types of board you can choose from, Kids.");
                viewHolder.step2.setText("2. Trained");
                viewHolder.step3.setText("3. Pro");
                // Each image URL is a shared base folder plus a file name; this topic loads three
                // board images.
                imageLoader.displayImage(("http://help-images.example/ludo/help_images/" + "board1.jpg"), viewHolder.image1, displayImageOptions);
                imageLoader.displayImage(("http://help-images.example/ludo/help_images/" + "board2.jpg"), viewHolder.image2, displayImageOptions);
                imageLoader.displayImage(("http://help-images.example/ludo/help_images/" + "board3.jpg"), viewHolder.image3, displayImageOptions);
                break;
            // Help Item - 1 - End

            // Help Item - 2 - Start
            case 1:
                viewHolder.step1.setText("1. You have option to either throw / fling your dice or just have the touch effect.");
                viewHolder.step2.setText("2. In case of touch effect, the dice will not roll by moving across the board.");
                viewHolder.step3.setVisibility(View.GONE);
                imageLoader.displayImage(("http://help-images.example/ludo/help_images/" + "help_5_img_step_1.jpg"), viewHolder.image1, displayImageOptions);
                viewHolder.image2.setVisibility(View.GONE);
                viewHolder.image3.setVisibility(View.GONE);
                break;
            // Help Item - 2 - End

            // Help Item - 3 - Start
            case 2:
                viewHolder.step1.setText("1. You can decide if you want all the players to have a same color dice or different color dices to each of them.");
                viewHolder.step2.setText("2. Each player will have their dices on the same color as their coin color.");
                viewHolder.step3.setVisibility(View.GONE);
                imageLoader.displayImage(("http://help-images.example/ludo/help_images/" + "help_8_img_step_1.jpg"), viewHolder.image1, displayImageOptions);
                viewHolder.image2.setVisibility(View.GONE);
                viewHolder.image3.setVisibility(View.GONE);
                break;
            // Help Item - 3 - End

            // Help Item - 4 - Start
            case 3:
                viewHolder.step1.setText("1. You can have physical real dices at your hand and roll them on the floor. You can choose the real dice outcome on the game.");
                viewHolder.step2.setText("2. The virtual dice is android simulated dice. It’s outcome is completely random.");
                viewHolder.step3.setVisibility(View.GONE);
                viewHolder.image1.setVisibility(View.GONE);
                viewHolder.image2.setVisibility(View.GONE);
                viewHolder.image3.setVisibility(View.GONE);
                break;
            // Help Item - 4 - End

            // Help Item - 5 - Start
            case 4:
                viewHolder.step1.setText("If you want to enter the board (Square 1), you need to throw dice to get the magic no.");
                viewHolder.step2.setVisibility(View.GONE);
                viewHolder.step3.setVisibility(View.GONE);
                viewHolder.image1.setVisibility(View.GONE);
                viewHolder.image2.setVisibility(View.GONE);
                viewHolder.image3.setVisibility(View.GONE);
                break;
            // Help Item - 5 - End

            // Help Item - default - Start
            default:
                // Do nothing
                break;
            // Help Item - default - End
        }
    }

    /**
     * These settings apply only when this call is the first to initialize the shared loader;
     * otherwise the existing configuration stays and only the display options below are used.
     */
    private void initializeImageLoader() {
        // Thread priority is NORM_PRIORITY minus 2, which is 3, and the memory cache is an LRU of
        // 20 * 1024 * 1024 = 20,971,520 bytes. LIFO runs the latest requests first, so rows just
        // scrolled into view load before older ones.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(20 * 1024 * 1024)
                .memoryCache(new LruMemoryCache(20 * 1024 * 1024))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(imageLoaderConfiguration);
        }

        // The launcher icon stands in while loading, on failure and for an empty URI; images are
        // cached in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Holds a row's views, found once when the row is inflated.
     */
    private static class ViewHolder {
        TextView itemTitle;
        TextView step1;
        TextView step2;
        TextView step3;
        ImageView image1;
        ImageView image2;
        ImageView image3;
    }
}
