/*
 * Copies nine child views of a ringtone row into the matching fields of a RingtoneViewHolder, and
 * nulls them again on unbind. Its name is the holder's binary class name plus _ViewBinding, and
 * ButterKnife.bind in the holder's constructor finds the class by that name. It keeps the holder
 * in target so that unbind can clear the same fields.
 */
package com.torsanor.countryringtones.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torsanor.countryringtones.R;

import uk.bandev.xplosion.XplosionView;

public class RingtoneFragment$RingtoneAdapter1$RingtoneViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the holder whose fields the constructor filled. It becomes null in unbind, and a null
     * target is how unbind recognises a second call.
     */
    private RingtoneFragment.RingtoneAdapter1.RingtoneViewHolder target;

    /**
     * Each lookup searches the row view for the id and casts the result to the given class. The
     * quoted field name goes into the error message when the id is missing or has another type, so
     * a layout change fails here and not later.
     */
    public RingtoneFragment$RingtoneAdapter1$RingtoneViewHolder_ViewBinding(RingtoneFragment.RingtoneAdapter1.RingtoneViewHolder ringtoneViewHolder, View view) {
        this.target = ringtoneViewHolder;
        ringtoneViewHolder.tv_seconds = Utils.findRequiredViewAsType(view, R.id.tv_seconds, "field 'tv_seconds'", TextView.class);
        ringtoneViewHolder.relProgress = Utils.findRequiredViewAsType(view, R.id.rel_progress, "field 'relProgress'", RelativeLayout.class);
        ringtoneViewHolder.ivAbstract = Utils.findRequiredViewAsType(view, R.id.ivAbstract, "field 'ivAbstract'", ImageView.class);
        ringtoneViewHolder.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        ringtoneViewHolder.ivPlay = Utils.findRequiredViewAsType(view, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
        ringtoneViewHolder.ivPause = Utils.findRequiredViewAsType(view, R.id.ivPause, "field 'ivPause'", ImageView.class);
        ringtoneViewHolder.tvRingtoneName = Utils.findRequiredViewAsType(view, R.id.tvRingtoneName, "field 'tvRingtoneName'", TextView.class);
        ringtoneViewHolder.sbFavorite = Utils.findRequiredViewAsType(view, R.id.sbFavorite, "field 'sbFavorite'", XplosionView.class);
        ringtoneViewHolder.relativeLayout = Utils.findRequiredViewAsType(view, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    }

    /**
     * Clears the nine views from the holder. A second call finds no holder and throws.
     */
    @Override
    public void unbind() {
        RingtoneFragment.RingtoneAdapter1.RingtoneViewHolder ringtoneViewHolder = this.target;
        if (ringtoneViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is dropped before its fields are cleared, so this binding keeps
        // nothing alive after unbind.
        this.target = null;
        ringtoneViewHolder.tv_seconds = null;
        ringtoneViewHolder.relProgress = null;
        ringtoneViewHolder.ivAbstract = null;
        ringtoneViewHolder.progressBar = null;
        ringtoneViewHolder.ivPlay = null;
        ringtoneViewHolder.ivPause = null;
        ringtoneViewHolder.tvRingtoneName = null;
        ringtoneViewHolder.sbFavorite = null;
        ringtoneViewHolder.relativeLayout = null;
    }
}
