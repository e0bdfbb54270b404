/*
 * Robolectric tests of NativeAdAdapter, which wraps another RecyclerView adapter and inserts ad
 * rows at a fixed interval. bindAll creates and binds a holder for every wrapper position and
 * records, in binding order, each wrapped row position Rows sees and -1 for each AdView holder.
 * That order shows both where ads fall and that wrapped rows keep their own indices. The second
 * test checks that notifications from the wrapped adapter reach observers of the wrapper with the
 * recomputed count.
 */
package nativeads;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdAdapterTest {
    /** A list of plain rows that records the positions it is asked to bind. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<Integer> bound = new ArrayList<>();
        /**
         * Not final, so a test can shrink the list before sending a removal.
         */
        int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /** Binds every row of the wrapper; an ad row records -1. */
    private List<Integer> bindAll(Rows rows, int interval) {
        NativeAdAdapter ads = NativeAdAdapter.Builder.with("unit", rows, "medium").adInterval(interval).build();
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int position = 0; position < ads.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = ads.onCreateViewHolder(parent, ads.getItemViewType(position));
            ads.onBindViewHolder(holder, position);
            // Ad rows never reach Rows.onBindViewHolder, so -1 is added to the same list here,
            // keeping it in interleaved order.
            if (holder.itemView instanceof AdView) {
                rows.bound.add(-1);
            }
        }
        return rows.bound;
    }

    @Test
    public void anAdFollowsEveryIntervalOfRowsAndRowsKeepTheirPositions() {
        // Nine rows at interval 4 give 0–3, ad, 4–7, ad, 8: 11 items. With 8 rows an ad still
        // follows the last full group, 3 rows form no full group and get none, and 0 rows give an
        // empty list.
        assertEquals(List.of(0, 1, 2, 3, -1, 4, 5, 6, 7, -1, 8), bindAll(new Rows(9), 4));
        assertEquals(List.of(0, 1, 2, 3, -1, 4, 5, 6, 7, -1), bindAll(new Rows(8), 4));
        assertEquals(List.of(0, 1, 2), bindAll(new Rows(3), 4));
        assertEquals(List.of(), bindAll(new Rows(0), 4));
    }

    @Test
    public void changesOfTheWrappedListReachTheRecyclerView() {
        Rows rows = new Rows(5);
        NativeAdAdapter ads = NativeAdAdapter.Builder.with("unit", rows, "medium").adInterval(4).build();
        List<String> seen = new ArrayList<>();
        ads.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seen.add("changed, " + ads.getItemCount() + " rows");
            }
        });
        rows.notifyDataSetChanged();
        rows.count = 4;
        rows.notifyItemRemoved(4);
        // Five rows make 6 items with one ad; after shrinking to 4 the removal arrives as a whole
        // change with 4 + 1 = 5, not as a range removal.
        assertEquals(List.of("changed, 6 rows", "changed, 5 rows"), seen);
    }
}
