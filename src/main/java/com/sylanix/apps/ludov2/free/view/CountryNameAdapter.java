/*
 * Shows country names with flag images and narrows them by prefix as the user types. The filter
 * scans the full name list kept at construction and pairs each match with a flag code, which is
 * its 1-based position in that list. publishResults installs both lists, and getCount, getView and
 * getItem read them by the same index. The row count comes from the flag-code list, which starts
 * empty, so no row shows until a filter result is published. The shared ImageLoader is initialized
 * here only if nothing has initialized it yet.
 */
package com.sylanix.apps.ludov2.free.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylanix.apps.ludov2.free.AppConstants;
import com.sylanix.apps.ludov2.free.R;

import java.util.ArrayList;
import java.util.List;

public class CountryNameAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private List<String> searchedCountry;
    private List<String> countryNamesCopy;
    /**
     * Static, so every instance shares this list, and each new adapter resets it to empty.
     */
    public static List<Integer> searchedCountryFlagCode;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    /**
     * Returned by getFilter; the values it publishes are a two-element array with names at index 0
     * and flag codes at index 1.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            if (charSequence != null) {
                // This runs on a worker thread, so the matches go to new lists, and publishResults
                // puts them in place on the UI thread, where getView and getCount read them.
                List<String> countries = new ArrayList<>();
                List<Integer> flagCodes = new ArrayList<>();
                for (String country : countryNamesCopy) {
                    // The match is a case-insensitive prefix test, so "in" matches "India" but not
                    // "China".
                    if (country.toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        countries.add(country);
                        // indexOf finds the first equal name, so with ["Albania", "Algeria"]
                        // typing "al" gives codes 1 and 2, and a repeated name gets the code of
                        // its first occurrence.
                        flagCodes.add(countryNamesCopy.indexOf(country) + 1);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = new Object[]{countries, flagCodes};
                filterResults.count = countries.size();
                return filterResults;
            } else {
                // A null constraint yields results with null values, which publishResults leaves
                // untouched.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Both lists are replaced whenever values exist, even for an empty match, so getCount
            // drops to zero when nothing matches.
            if (filterResults.values != null) {
                searchedCountry = (List<String>) ((Object[]) filterResults.values)[0];
                searchedCountryFlagCode = (List<Integer>) ((Object[]) filterResults.values)[1];
            }
            // The ArrayAdapter's own list is rebuilt only for a non-empty match; the rows
            // themselves come from searchedCountry.
            if (filterResults != null && filterResults.count > 0) {
                clear();
                for (String s : searchedCountry) {
                    add(s);
                    notifyDataSetChanged();
                }
            }
        }
    };

    public CountryNameAdapter(Activity activity, int resourceId, List<String> countryNames) {
        super(activity, resourceId, countryNames);
        inflater = activity.getLayoutInflater();
        searchedCountry = new ArrayList<>();
        searchedCountryFlagCode = new ArrayList<>();
        // The filter searches this copy, so clearing and refilling the adapter's list never
        // narrows later searches.
        countryNamesCopy = new ArrayList<>(countryNames);
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(activity).build();
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(imageLoaderConfiguration);
        }
        displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return searchedCountryFlagCode.size();
    }

    @NonNull
    @Override
    public View getView(final int i, @Nullable View view, ViewGroup viewGroup) {
        if (view == null) {
            // The view is not a recycled one, we need to inflate
            view = inflater.inflate(R.layout.fragment_country_name, viewGroup, false);
        }

        TextView countryName = (TextView) view.findViewById(R.id.txt_cntry_name);
        final ImageView countryImage = (ImageView) view.findViewById(R.id.img_cntry_name);

        countryName.setText(searchedCountry.get(i));

        // The URL is the base constant, then the flag code, then ".png", so code 12 ends in
        // "12.png"; the image is cached in memory and on disk.
        imageLoader.displayImage((AppConstants.FLAG_URL_KADAL_PURA + String.valueOf(searchedCountryFlagCode.get(i)) + ".png"), countryImage, displayImageOptions);

        return view;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public String getItem(int i) {
        return searchedCountry.get(i);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
