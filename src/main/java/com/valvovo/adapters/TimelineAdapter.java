package com.valvovo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;
import com.github.vipulasri.timelineview.TimelineView;
import com.valvovo.session.TimelineItem;
import com.valvovo.util.AppUtils;
import com.valvovo.util.DrawableUtils;

import java.util.List;

/**
 * Binds history entries to a vertical timeline, one row per TimelineItem. Each row's marker image
 * depends on the item's state, its title is shown without quotes, and its timestamp is formatted
 * as a date and time. Because the adapter does not override getItemViewType, every row is created
 * with view type 0.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    private static final String TAG = TimelineAdapter.class.getSimpleName();
    private final List<? extends TimelineItem> timelineItems;
    private final Context context;

    public TimelineAdapter(Context context, List<? extends TimelineItem> timelineItems) {
        this.timelineItems = timelineItems;
        this.context = context;
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timeline_history, parent, false);

        return new TimelineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {

        // State 1 gets the active marker and state 0 the inactive one. Any other value sets no
        // marker, so a recycled row keeps whichever marker it was last given.
        int state = timelineItems.get(position).getState();
        if (state == 1) {
            holder.timelineMarker.setMarker(DrawableUtils.getTintedDrawable(context, R.drawable.ic_marker, R.color.colorLiginSuccInnerCircle));
        } else if (state == 0) {
            holder.timelineMarker.setMarker(DrawableUtils.getTintedDrawable(context, R.drawable.ic_marker_inactive, R.color.colorLiginNotSuccInnerCircle));
        }
        holder.titleView.setText(timelineItems.get(position).getTitle().replace("\"", ""));

        // getTimestamp must be epoch milliseconds as a decimal string; otherwise parseLong throws
        // during binding.
        holder.dateView.setText(AppUtils.formatDateTime(Long.parseLong(timelineItems.get(position).getTimestamp())));

    }

    @Override
    public int getItemCount() {
        return timelineItems.size();
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView titleView;
        final TextView dateView;
        TimelineView timelineMarker;

        TimelineViewHolder(View view, int viewType) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.text_timeline_title);
            dateView = view.findViewById(R.id.text_timeline_date);
            timelineMarker = view.findViewById(R.id.time_marker);
            // The line drawing is set up once per holder from viewType, which is always 0 here, so
            // every row's line is the same.
            timelineMarker.initLine(viewType);
        }

    }

}
