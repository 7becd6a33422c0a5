/*
 * Shows one row per cached video folder in a RecyclerView owned by RegularVideo. The adapter reads
 * the fragment's own albumList rather than a copy, so its rows follow whatever that list holds
 * when the fragment calls notifyDataSetChanged. Each row shows the folder name, its video count
 * and a thumbnail, and a tap hands the row position back to the fragment's showVideoListing, which
 * indexes that same list.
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
import com.zenlavex.insta.Fragments.RegularVideo;
import com.zenlavex.insta.Model.AlbumDetail;
import com.zenlavex.insta.R;

import io.realm.Realm;

import java.util.List;

public class DirectoryListAdapter extends RecyclerView.Adapter<DirectoryListAdapter.MyViewHolder> {

    /**
     * The list object the fragment fills from Realm; this adapter only reads it.
     */
    private List<AlbumDetail> albumList;
    private RegularVideo fragment;
    public Realm realm;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDirectoryName, tvDirectoryTotalVideo;
        public LinearLayout wrapperLL;
        public ImageView idIvDirectoryBitmap;

        public MyViewHolder(View view) {
            super(view);
            tvDirectoryName = view.findViewById(R.id.tvDirectoryName);
            wrapperLL = view.findViewById(R.id.wrapperLL);
            idIvDirectoryBitmap = view.findViewById(R.id.idIvDirectoryBitmap);
            tvDirectoryTotalVideo = view.findViewById(R.id.tvDirectoryTotalVideo);
        }
    }

    public DirectoryListAdapter(List<AlbumDetail> albumList, RegularVideo fragment) {
        this.albumList = albumList;
        this.fragment = fragment;
        realm = Realm.getDefaultInstance();
    }

    @Override
    public DirectoryListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_directory, parent, false);

        return new DirectoryListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DirectoryListAdapter.MyViewHolder holder, final int position) {
        final AlbumDetail album = albumList.get(position);
        holder.tvDirectoryName.setText(album.getFoldername());
        holder.wrapperLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is looked up in the fragment's albumList to
                // find the folder path.
                fragment.showVideoListing(position);
            }
        });
        // The count is the value the storage scan stored, so a folder holding three videos shows
        // 3.
        holder.tvDirectoryTotalVideo.setText("Local Videos: " + album.getTotalVideo());

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.video_placeholder);
        options.centerCrop();

        // The size field carries the path string from Utility.bitmapForDirectory, set during the
        // scan, not a byte count; Glide ties the load to the fragment's lifecycle, shows the
        // placeholder while loading and center-crops the result.
        Glide.with(fragment)
                .load(album.getSize())
                .apply(options)
                .into(holder.idIvDirectoryBitmap);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

}
