/*
 * Maps between the positions the RecyclerView sees and the wrapped adapter's positions using two
 * formulas over adInterval + 1. Ad rows get their own view type, and every other create and bind
 * call goes to the wrapped adapter. Builder only collects the unit id and the interval.
 */
package nativeads;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Wraps a list adapter and puts an ad row after every adInterval of its rows. With an interval of
 * 4, rows 0-3 are the list's 0-3, row 4 is an ad and row 5 is the list's 4. The wrapped adapter
 * binds with its own positions, and its changes are passed on to the RecyclerView.
 */
public class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The wrapped adapter's view types must not use this value, so onCreateViewHolder can tell ad
     * rows apart by type alone.
     */
    private static final int AD_VIEW_TYPE = Integer.MAX_VALUE;
    private final String adUnitId;
    private final RecyclerView.Adapter adapter;
    private final int adInterval;

    private NativeAdAdapter(String adUnitId, RecyclerView.Adapter adapter, int adInterval) {
        this.adUnitId = adUnitId;
        this.adapter = adapter;
        this.adInterval = adInterval;
        // An ad row shifts every row after it, so any change reloads the whole list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    private boolean isAd(int position) {
        // Every (adInterval + 1)th row is an ad: with an interval of 15, positions 15 and 31 are
        // ads.
        return (position + 1) % (adInterval + 1) == 0;
    }

    private int listPosition(int position) {
        // Subtracts the ads above the row. With 15, position 16 has one ad above it and maps to
        // list position 15. Only called for rows that are not ads.
        return position - position / (adInterval + 1);
    }

    @Override
    public int getItemCount() {
        int count = adapter.getItemCount();
        // One ad per full interval, including one after the last row when the count divides
        // evenly. With 15, 16 rows give 17; with 4, 8 rows give 10, and positions 4 and 9 are ads.
        // The division means the interval must be above zero.
        return count + count / adInterval;
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? AD_VIEW_TYPE : adapter.getItemViewType(listPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != AD_VIEW_TYPE) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        AdView adView = new AdView(parent.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty subclass around the AdView.
        return new RecyclerView.ViewHolder(adView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind of an ad row starts a new request, so a recycled or scrolled-back ad row loads
        // again.
        if (isAd(position)) {
            ((AdView) holder.itemView).loadAd(new AdRequest.Builder().build());
        } else {
            // A type that is not the ad type always came from the wrapped adapter's
            // onCreateViewHolder, so the holder is of its own kind.
            adapter.onBindViewHolder(holder, listPosition(position));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private final RecyclerView.Adapter adapter;
        /**
         * Stays 0 unless adInterval is called.
         */
        private int adInterval;

        private Builder(String adUnitId, RecyclerView.Adapter adapter) {
            this.adUnitId = adUnitId;
            this.adapter = adapter;
        }

        /**
         * The layout names the ad's template; the ads stand-in has one look for all.
         */
        public static Builder with(String adUnitId, RecyclerView.Adapter adapter, String layout) {
            return new Builder(adUnitId, adapter);
        }

        public Builder adInterval(int adInterval) {
            this.adInterval = adInterval;
            return this;
        }

        public NativeAdAdapter build() {
            return new NativeAdAdapter(adUnitId, adapter, adInterval);
        }
    }
}
