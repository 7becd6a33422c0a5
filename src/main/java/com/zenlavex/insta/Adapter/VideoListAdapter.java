/*
 * Binds a list of VideoData to rows showing title, size, duration and a thumbnail for the
 * VideoList activity. The adapter keeps the caller's list and activity and does no loading,
 * filtering or sorting itself. Taps on a row and on its options icon call back into the activity
 * with the row position. The activity must therefore resolve that position against the same list
 * it passed in.
 */
package com.zenlavex.insta.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavex.insta.Activity.VideoList;
import com.zenlavex.insta.Model.VideoData;
import com.zenlavex.insta.R;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

    private List<VideoData> videoDataList;
    /**
     * Receives both click callbacks and scopes thumbnail loads to its lifecycle.
     */
    VideoList activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoListingName, tvVideoListingSize, tvVideoListingDuration;
        public ImageView idIvVideoOption, tvVideoListingThumbnail;
        public LinearLayout llVideoList;

        public MyViewHolder(View view) {
            super(view);
            tvVideoListingName = view.findViewById(R.id.tvVideoListingName);
            idIvVideoOption = view.findViewById(R.id.idIvVideoOption);
            llVideoList = view.findViewById(R.id.llVideoList);
            tvVideoListingThumbnail = view.findViewById(R.id.tvVideoListingThumbnail);
            tvVideoListingSize = view.findViewById(R.id.tvVideoListingSize);
            tvVideoListingDuration = view.findViewById(R.id.tvVideoListingDuration);
        }
    }

    public VideoListAdapter(List<VideoData> videoDataList, VideoList activity) {
        this.videoDataList = videoDataList;
        this.activity = activity;
    }

    @Override
    public VideoListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_video_listing, parent, false);

        return new VideoListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VideoListAdapter.MyViewHolder holder, final int position) {
        VideoData videoData = videoDataList.get(position);
        holder.tvVideoListingName.setText(videoData.getTitle());
        holder.tvVideoListingSize.setText(videoData.getSize());
        holder.tvVideoListingDuration.setText(videoData.getDuration());
        holder.idIvVideoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tapped icon view along with the row index, so the activity has both
                // the view and the item.
                activity.showVideoOption(position, holder.idIvVideoOption);
            }
        });

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.video_placeholder);
        options.centerCrop();

        // Glide is given the video file path itself and produces a frame from it as the thumbnail,
        // center-cropped, with the placeholder shown while it loads.
        Glide.with(activity)
                .load(videoData.getPath())
                .apply(options)
                .into(holder.tvVideoListingThumbnail);

        // A tap anywhere on the row plays the item at the position captured when this row was
        // bound.
        holder.llVideoList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playVideo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoDataList.size();
    }

}
