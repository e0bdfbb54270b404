/*
 * Shows the ringtone list in a RecyclerView, loads it off the main thread, plays previews and
 * toggles favourites. onCreateView finds the views and registers the fragment in the
 * MyApplications singleton. onViewCreated sets the layout manager and starts RingtoneLoadTask,
 * which swaps the list for a spinner, fills MyApplications.ringtones in the background and then
 * shows the list. filterRingtones and the load task both build a RingtoneAdapter1 and wrap it in
 * NativeAdAdapter when ads are enabled. The adapter shares the static MainActivity.mediaPlayer:
 * startPlayback replaces it, onCompletion releases and nulls it, and ProgressUpdater polls it
 * every 100 ms.
 */
package com.torsanor.countryringtones.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.torsanor.countryringtones.MyApplications;
import com.torsanor.countryringtones.R;
import com.torsanor.countryringtones.activities.MainActivity;
import com.torsanor.countryringtones.activities.SetRingtoneActivity;

import java.util.ArrayList;

import data.RingtoneLoader;
import models.Ringtone;
import nativeads.NativeAdAdapter;
import utils.FavoriteStore;

import uk.bandev.xplosion.XplosionView;

public class RingtoneFragment extends Fragment {

    /**
     * recyclerView and loadingView are assigned in onCreateView, so filtering and loading need
     * that to have run first.
     */
    RecyclerView recyclerView;
    SpinKitView loadingView;
    /**
     * Holds the latest load task so that onDestroyView can cancel it.
     */
    private RingtoneLoadTask loadTask;

    /**
     * Keeps ringtones whose lowercased title contains the lowercased query, so "road" matches
     * "Country Road" and an empty query keeps every ringtone. Titles shorter than the query are
     * skipped first. A null query throws at length(), and the loop needs MyApplications ringtones
     * to be non-null.
     */
    public void filterRingtones(String query) {
        int queryLength = query.length();
        // A new list is made on each call, so an adapter built earlier keeps its own list.
        MyApplications.getInstance().filteredRingtones = new ArrayList<>();
        for (Ringtone ringtone : MyApplications.getInstance().ringtones) {
            if (queryLength <= ringtone.getTitle().length() &&
                    ringtone.getTitle().toLowerCase().contains(query.toLowerCase())) {
                MyApplications.getInstance().filteredRingtones.add(ringtone);
            }
        }
        // fromFavorite is false, so unfavouriting a filtered row leaves it in place. The ad
        // interval is 4 here and 15 for the full list.
        RecyclerView.Adapter adapter = new RingtoneAdapter1(requireContext(), MyApplications.getInstance().filteredRingtones, false);
        if (MyApplications.getInstance().adSettings.isAdsEnabled()) {
            adapter = NativeAdAdapter.Builder.with(getString(R.string.banner_ad_unit_id), adapter, "medium").adInterval(4).build();
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call creates a new task because an AsyncTask instance can be executed only once. The
     * older task is replaced without being cancelled.
     */
    public void loadRingtones() {
        (loadTask = new RingtoneLoadTask()).execute(new Void[0]);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Loading starts only after the layout manager is set, so the adapter set in onPostExecute
        // has a layout to use.
        loadRingtones();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_ringtone, viewGroup, false);
        recyclerView = view.findViewById(R.id.rv_ringtones);
        loadingView = view.findViewById(R.id.loadingView);
        // The fragment registers itself in the singleton so other code can reach it, and
        // onDestroyView clears the entry.
        MyApplications.getInstance().ringtoneFragment = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        // A load still running would need this fragment's context after it is gone.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        MyApplications.getInstance().ringtoneFragment = null;
        super.onDestroyView();
    }

    /**
     * The raw AsyncTask calls doInBackground(Object[]) on a worker thread and
     * onPostExecute(Object) on the main thread. Both forward to the typed Void methods below.
     */
    class RingtoneLoadTask extends AsyncTask {

        /**
         * A task cancelled in onDestroyView gets onCancelled instead of this method, so
         * requireContext is not reached after the view is gone.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // This adapter always gets the full list, never filteredRingtones.
            RecyclerView.Adapter adapter = new RingtoneAdapter1(requireContext(), MyApplications.getInstance().ringtones, false);
            if (MyApplications.getInstance().adSettings.isAdsEnabled()) {
                adapter = NativeAdAdapter.Builder.with(getString(R.string.banner_ad_unit_id), adapter, "medium").adInterval(15).build();
            }
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        protected Void loadInBackground(Void... voidArr) {
            // The result is written to the singleton from the worker thread. cancel(false) does
            // not interrupt this call, and requireContext throws if the fragment has been detached
            // meanwhile.
            MyApplications.getInstance().ringtones = new RingtoneLoader().load(requireContext());
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast succeeds because loadRingtones passes a Void[] as the whole varargs array.
            return loadInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            // AsyncTask calls this erased overload, and the cast selects the Void version above.
            onPostExecute((Void) object);
        }
    }

    /**
     * Keeps a reference to the list it is given. removeItem therefore also shrinks that shared
     * list. playingPosition NO_POSITION means nothing is playing.
     */
    public class RingtoneAdapter1 extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<Ringtone> items;
        /**
         * One updater serves the whole adapter and is repointed at whichever row is playing.
         */
        private ProgressUpdater progressUpdater;
        private boolean fromFavorite;
        /**
         * Index in items of the row that is playing.
         */
        private int playingPosition;
        private FavoriteStore favoriteStore;

        // Keeps the progress bar of the playing item in sync with the media player
        private class ProgressUpdater implements Runnable {
            RingtoneViewHolder holder;
            private int position;

            private ProgressUpdater() {
            }

            @Override
            public void run() {
                // Re-posts itself every 100 ms while the shared player exists and its position
                // still equals playingPosition. When onCompletion sets NO_POSITION or the player
                // is nulled, the next tick stops.
                if (MainActivity.mediaPlayer != null && this.position == playingPosition) {
                    // The maximum is refreshed on every tick from the player's duration.
                    this.holder.progressBar.setMax(MainActivity.mediaPlayer.getDuration());
                    this.holder.progressBar.setProgress(MainActivity.mediaPlayer.getCurrentPosition());
                    this.holder.progressBar.postDelayed(this, 100);
                    return;
                }
                // Removes any other pending post of this runnable so that no second loop keeps
                // running.
                this.holder.progressBar.removeCallbacks(progressUpdater);
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }

        private void removeItem(Ringtone ringtone) {
            // indexOf matches by equals and takes the first match. A ringtone that is not in the
            // list gives -1, and remove then throws.
            int index = items.indexOf(ringtone);
            items.remove(index);
            notifyItemRemoved(index);
            // Rows below move up: rebind them so their listeners hold their new positions.
            notifyItemRangeChanged(index, items.size() - index);
        }

        private void playRingtone(Ringtone ringtone) {
            // MediaPlayer.create returns a prepared player for the raw resource, or null if that
            // fails, in which case the next line throws. The static field makes the player visible
            // to other screens.
            MainActivity.mediaPlayer = MediaPlayer.create(context, ringtone.getRawResId());
            MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stops the progress loop and resets the bar, then releases and nulls the
                    // shared player. Clearing playingPosition and the playing flag lets the full
                    // rebind show the play icon again.
                    progressUpdater.holder.progressBar.removeCallbacks(progressUpdater);
                    progressUpdater.holder.progressBar.setProgress(0);
                    MainActivity.mediaPlayer.release();
                    MainActivity.mediaPlayer = null;
                    playingPosition = RecyclerView.NO_POSITION;
                    ringtone.setPlaying(false);
                    notifyDataSetChanged();
                }
            });
            MainActivity.mediaPlayer.start();
        }

        public void bindRingtone(RingtoneViewHolder ringtoneHolder, int position) {
            Ringtone ringtone = items.get(position);
            // When the playing row is rebound into a recycled holder, the updater moves to that
            // holder so progress keeps showing. Every other row has its bar reset to 0.
            if (position == playingPosition) {
                progressUpdater.holder = ringtoneHolder;
                ringtoneHolder.progressBar.post(progressUpdater);
            } else {
                ringtoneHolder.progressBar.removeCallbacks(progressUpdater);
                ringtoneHolder.progressBar.setProgress(0);
            }
            ringtoneHolder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.custom_progress_bg));
            // Cycles through four artwork and background pairs by position. Position 6 gives 6 % 4
            // = 2, so abs3 and progress_bg3. Removing a row therefore shifts the colours of the
            // rows below it.
            switch (position % 4) {
                case 0:
                    ringtoneHolder.ivAbstract.setImageResource(R.drawable.abs1);
                    ringtoneHolder.relProgress.setBackground(ContextCompat.getDrawable(context, R.drawable.progress_bg1));
                    break;
                case 1:
                    ringtoneHolder.ivAbstract.setImageResource(R.drawable.abs2);
                    ringtoneHolder.relProgress.setBackground(ContextCompat.getDrawable(context, R.drawable.progress_bg2));
                    break;
                case 2:
                    ringtoneHolder.ivAbstract.setImageResource(R.drawable.abs3);
                    ringtoneHolder.relProgress.setBackground(ContextCompat.getDrawable(context, R.drawable.progress_bg3));
                    break;
                case 3:
                    ringtoneHolder.ivAbstract.setImageResource(R.drawable.abs4);
                    ringtoneHolder.relProgress.setBackground(ContextCompat.getDrawable(context, R.drawable.progress_bg4));
                    break;
            }
            ringtoneHolder.tvRingtoneName.setText(ringtone.getTitle());
            // Turned into a String so that setText displays the number itself.
            ringtoneHolder.tv_seconds.setText(ringtone.getSeconds() + "");
            // The icons follow the model's playing flag, which startPlayback sets on exactly one
            // ringtone.
            if (!ringtone.isPlaying()) {
                ringtoneHolder.ivPlay.setVisibility(View.VISIBLE);
                ringtoneHolder.ivPause.setVisibility(View.GONE);
            } else {
                ringtoneHolder.ivPlay.setVisibility(View.GONE);
                ringtoneHolder.ivPause.setVisibility(View.VISIBLE);
            }
            if (ringtone.isFavorite()) {
                ringtoneHolder.sbFavorite.setSelected(true);
            } else {
                ringtoneHolder.sbFavorite.setSelected(false);
            }
            // Updates the view, the Ringtone object and the FavoriteStore entry by file name
            // together. In the favourites list, unfavouriting also drops the row.
            ringtoneHolder.sbFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's selected state decides which way the toggle goes.
                    if (ringtoneHolder.sbFavorite.isSelected()) {
                        ringtoneHolder.sbFavorite.setSelected(false);
                        ringtone.setFavorite(false);
                        favoriteStore.saveFavorite(ringtone.getFileName(), false);
                        if (fromFavorite) {
                            removeItem(ringtone);
                            return;
                        }
                        return;
                    }
                    ringtoneHolder.sbFavorite.setSelected(true);
                    ringtone.setFavorite(true);
                    favoriteStore.saveFavorite(ringtone.getFileName(), true);
                    // Only favouriting plays the like animation, and its listener adds no
                    // behaviour.
                    ringtoneHolder.sbFavorite.likeAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                        }
                    });
                }
            });
            // Both the row and its progress bar open the set-ringtone screen with the position
            // captured at bind time.
            ringtoneHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSetRingtone(position);
                }
            });
            ringtoneHolder.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSetRingtone(position);
                }
            });
            ringtoneHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // startPlayback creates the new player first, so mediaPlayer is non-null when
                    // getDuration is read. The post starts the progress loop.
                    startPlayback(position, ringtoneHolder);
                    ringtoneHolder.ivPlay.setVisibility(View.GONE);
                    ringtoneHolder.ivPause.setVisibility(View.VISIBLE);
                    ringtoneHolder.progressBar.setMax(MainActivity.mediaPlayer.getDuration());
                    ringtoneHolder.progressBar.post(progressUpdater);
                }
            });
            ringtoneHolder.ivPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // stopRingtone also triggers a full rebind, which makes the icons agree with
                    // the model flags.
                    stopRingtone(position);
                    ringtoneHolder.ivPlay.setVisibility(View.VISIBLE);
                    ringtoneHolder.ivPause.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public RingtoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mylayout_ringtone_item, viewGroup, false);
            return new RingtoneViewHolder(view);
        }

        void stopRingtone(int stopPosition) {
            Ringtone stopRingtone = items.get(stopPosition);
            // Nothing happens to the player unless the model says this row is playing. stop()
            // leaves the player unreleased, and the next startPlayback releases it.
            if (stopRingtone.isPlaying()) {
                stopRingtone.setPlaying(false);
                if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.stop();
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Stops any current playback, clears the playing flag on all other ringtones, marks this
         * one and records its position, releases the old player and resets the old bar. It then
         * points the updater at the new row and starts a fresh player. Example: row 1 is playing
         * and row 3 is tapped: row 1's flag and bar go to false and 0, playingPosition becomes 3,
         * and a new player starts for row 3.
         */
        void startPlayback(int startPosition, RingtoneViewHolder startHolder) {
            Ringtone startRingtone = items.get(startPosition);
            if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
                MainActivity.mediaPlayer.stop();
                MainActivity.mediaPlayer.reset();
            }
            for (int i = 0; i < items.size(); i++) {
                // Comparison is by identity, so only the tapped object keeps its flag.
                if (items.get(i) != startRingtone) {
                    items.get(i).setPlaying(false);
                }
            }
            startRingtone.setPlaying(true);
            playingPosition = startPosition;
            // The old player is released even if it was only stopped, before playRingtone replaces
            // the static reference.
            if (MainActivity.mediaPlayer != null) {
                if (progressUpdater.holder != null) {
                    progressUpdater.holder.progressBar.removeCallbacks(progressUpdater);
                    progressUpdater.holder.progressBar.setProgress(0);
                }
                MainActivity.mediaPlayer.release();
            }
            progressUpdater.holder = startHolder;
            progressUpdater.setPosition(startPosition);
            playRingtone(startRingtone);
            notifyDataSetChanged();
        }

        /**
         * Passes this adapter's position and the fromFavorite flag as extras, and notifies the
         * host after starting the activity.
         */
        void openSetRingtone(int startPosition) {
            Intent setRingtoneIntent = new Intent(context, SetRingtoneActivity.class);
            setRingtoneIntent.putExtra("position", startPosition);
            setRingtoneIntent.putExtra("isFromFavorite", fromFavorite);
            context.startActivity(setRingtoneIntent);
            MyApplications.getInstance().host.onRingtoneOpened();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindRingtone((RingtoneViewHolder) viewHolder, position);
        }

        /**
         * Each new adapter, from a load or a filter, starts with no playing row. A shared player
         * that is still playing is stopped and reset, but not released or nulled.
         */
        public RingtoneAdapter1(Context context, ArrayList<Ringtone> items, boolean fromFavorite) {
            this.context = context;
            this.items = items;
            this.fromFavorite = fromFavorite;
            favoriteStore = new FavoriteStore(context);
            playingPosition = RecyclerView.NO_POSITION;
            progressUpdater = new ProgressUpdater();
            if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
                MainActivity.mediaPlayer.stop();
                MainActivity.mediaPlayer.reset();
            }
        }

        class RingtoneViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ivAbstract)
            ImageView ivAbstract;
            @BindView(R.id.ivPause)
            ImageView ivPause;
            @BindView(R.id.ivPlay)
            ImageView ivPlay;
            @BindView(R.id.progressBar)
            ProgressBar progressBar;
            @BindView(R.id.rel_progress)
            RelativeLayout relProgress;
            @BindView(R.id.relativeLayout)
            RelativeLayout relativeLayout;
            @BindView(R.id.sbFavorite)
            XplosionView sbFavorite;
            @BindView(R.id.tvRingtoneName)
            TextView tvRingtoneName;
            @BindView(R.id.tv_seconds)
            TextView tv_seconds;


            /**
             * ButterKnife.bind fills the annotated fields through the matching _ViewBinding class.
             * The row view is then tagged with itself.
             */
            RingtoneViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setTag(itemView);
            }
        }
    }
}
