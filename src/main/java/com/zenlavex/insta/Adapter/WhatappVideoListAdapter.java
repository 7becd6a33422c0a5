/*
 * Binds VideoData rows with the same layout and fields as the activity-based video adapter, but
 * reports to a WhatsappStatusVideo fragment instead. Title, size and duration come straight from
 * each item. A tap on the options icon calls the fragment's showVideoOption and a tap on the row
 * calls its playVideo, each with the row position. The fragment must keep its list in step with
 * the one passed in, because those positions index it.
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
import com.zenlavex.insta.Fragments.WhatsappStatusVideo;
import com.zenlavex.insta.Model.VideoData;
import com.zenlavex.insta.R;

import java.util.List;

public class WhatappVideoListAdapter extends RecyclerView.Adapter<WhatappVideoListAdapter.MyViewHolder> {

    private List<VideoData> videoDataList;
    /**
     * Target of both click callbacks and the lifecycle owner for thumbnail loads.
     */
    WhatsappStatusVideo fragment;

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

    public WhatappVideoListAdapter(List<VideoData> videoDataList, WhatsappStatusVideo fragment) {
        this.videoDataList = videoDataList;
        this.fragment = fragment;
    }

    @Override
    public WhatappVideoListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_video_listing, parent, false);

        // Uses the same row layout as the activity-based adapter, so the view ids found in
        // MyViewHolder must exist in it.
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WhatappVideoListAdapter.MyViewHolder holder, final int position) {
        VideoData videoData = videoDataList.get(position);
        holder.tvVideoListingName.setText(videoData.getTitle());
        holder.tvVideoListingSize.setText(videoData.getSize());
        holder.tvVideoListingDuration.setText(videoData.getDuration());
        holder.idIvVideoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon view is passed with the position, so the fragment receives the exact
                // view that was tapped.
                fragment.showVideoOption(position, holder.idIvVideoOption);
            }
        });

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.video_placeholder);
        options.centerCrop();

        // Loading through the fragment means Glide drops the request when the fragment's lifecycle
        // ends; the video path serves as the image source.
        Glide.with(fragment)
                .load(videoData.getPath())
                .apply(options)
                .into(holder.tvVideoListingThumbnail);

        holder.llVideoList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the item whose position was captured when this row was bound.
                fragment.playVideo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoDataList.size();
    }

}
