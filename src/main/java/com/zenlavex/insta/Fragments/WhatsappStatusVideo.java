/*
 * Lists the video files found under the directory in path, keeps them as VideoData rows in Realm,
 * and offers share, delete and details actions on each row. On view creation it opens Realm, wires
 * up the list and the menu, shows the rows already stored for the directory, then starts a
 * background scan. Pull-to-refresh and the try-again button start the same scan. The scan reads
 * files on a worker thread. Back on the main thread it replaces the stored rows for the directory
 * with what it found and reloads vdList. The adapter holds vdList itself, so each change to it is
 * followed by notifyDataSetChanged.
 */
package com.zenlavex.insta.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.zenlavex.insta.Activity.VideoPlay;
import com.zenlavex.insta.Adapter.WhatappVideoListAdapter;
import com.zenlavex.insta.Model.VideoData;
import com.zenlavex.insta.R;
import com.zenlavex.insta.Utility.ConnectionDetector;
import com.zenlavex.insta.Utility.Utility;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhatsappStatusVideo extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout swipe_refresh_layout_whatsapp;
    RecyclerView rvVideoList;
    WhatappVideoListAdapter mAdapter;
    /**
     * Backing list handed to the adapter in initViews; it is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same object.
     */
    ArrayList<VideoData> vdList = new ArrayList<VideoData>();
    /**
     * Serves both as the directory the scan walks and as the substring that Realm queries match
     * stored paths against, so a row shows on this screen when its path contains this text.
     */
    String path = android.os.Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";
    Button idBtnWhatsappTryAgain, contentNotFound;
    PowerMenu powerMenu;
    Realm realm;

    /**
     * Requests a banner only when ConnectionDetector reports a connection, and hides the view
     * outright when offline. The view is made visible once an ad loads; the failure, open, leave
     * and close callbacks do nothing, so a failed load leaves the view as the layout set it.
     */
    public void GoogleBannerAd(View view) {
        final AdView mAdView = view.findViewById(R.id.adView);
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }
            });
        }else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_whatsapp_status_video, container, false);
        // Realm must be open before initViews, because initViews ends in fillOfflineData, which
        // queries it.
        realm = Realm.getDefaultInstance();
        initViews(rootView);
        GoogleBannerAd(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        swipe_refresh_layout_whatsapp = rootView.findViewById(R.id.swipe_refresh_layout_whatsapp);
        contentNotFound = rootView.findViewById(R.id.contentNotFound);
        idBtnWhatsappTryAgain = rootView.findViewById(R.id.idBtnWhatsappTryAgain);
        // recycler view
        rvVideoList = rootView.findViewById(R.id.rvWhatsappStatusVideoList);
        // The adapter receives vdList itself and this fragment, so later in-place edits of vdList
        // reach the screen after notifyDataSetChanged.
        mAdapter = new WhatappVideoListAdapter(vdList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvVideoList.setLayoutManager(mLayoutManager);
        rvVideoList.setItemAnimator(new DefaultItemAnimator());
        rvVideoList.setAdapter(mAdapter);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(rvVideoList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        rvVideoList.addItemDecoration(itemDecorator);

        // Item order fixes the positions that onItemClick tests: 0 is Share, 1 is Delete and 2 is
        // Details.
        powerMenu = new PowerMenu.Builder(getActivity())
                .addItem(new PowerMenuItem("Share", false))
                .addItem(new PowerMenuItem("Delete", false))
                .addItem(new PowerMenuItem("Details", false))
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(getResources().getColor(R.color.white))
                .setSelectedTextColor(getResources().getColor(R.color.white))
                .setMenuColor(getResources().getColor(R.color.colorPrimary))
                .setSelectedMenuColor(getResources().getColor(R.color.colorPrimary))
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build();

        swipe_refresh_layout_whatsapp.setOnRefreshListener(this);
        idBtnWhatsappTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                async_FetchVideosListFromDirectory asyncVideo = new async_FetchVideosListFromDirectory();
                asyncVideo.execute(path);
            }
        });
        // Shows the stored rows at once and then starts a scan, so a list appears before the disk
        // has been read.
        fillOfflineData(path);
    }

    /**
     * Row whose menu is open; -1 means none, and every menu action is skipped while it stays -1.
     */
    int selectedPos = -1;

    /**
     * Records the row before showing the menu, because the menu's click callback reports only the
     * item position, not the row.
     */
    public void showVideoOption(int pos, ImageView view) {
        selectedPos = pos;
        powerMenu.showAsAnchorRightTop(view);
    }

    private OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            powerMenu.setSelectedPosition(position);
            powerMenu.dismiss();
            // Share sends the stored file as a content URI, readable by the chosen app, with a
            // generic video MIME type.
            if (position == 0) {
                if (selectedPos > -1) {
                    Intent iShare = new Intent(Intent.ACTION_SEND);
                    Uri videoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(vdList.get(selectedPos).getPath()));
                    iShare.setType("video/*");
                    iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    iShare.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(Intent.createChooser(iShare, "Share video using"));
                }
            }
            if (position == 1) {
                if (selectedPos > -1) {
                    // The file is removed first, and only when File.delete succeeds are the Realm
                    // row and the list entry removed, so a failed delete leaves the file, the row
                    // and the list as they were.
                    File file = new File(vdList.get(selectedPos).getPath());
                    if (file.delete()) {
                        // Finds the row by exact path, unlike the substring queries used to list
                        // rows.
                        VideoData vd = realm.where(VideoData.class).equalTo("path",vdList.get(selectedPos).getPath()).findFirst();
                        realm.beginTransaction();
                        vd.deleteFromRealm();
                        realm.commitTransaction();
                        vdList.remove(selectedPos);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Details shows the same dialog as VideoList: path, title and size.
            if (position == 2) {
                if (selectedPos > -1) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                            .setMessage(vdList.get(selectedPos).toString())
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        async_FetchVideosListFromDirectory asyncVideo = new async_FetchVideosListFromDirectory();
        asyncVideo.execute(path);
    }

    /**
     * Fills the list from Realm without touching the disk, taking every row whose path contains
     * directoryPath, ignoring case. An empty result hides the list and shows contentNotFound. The
     * scan that follows is given the path field, not directoryPath.
     */
    private void fillOfflineData(String directoryPath) {
        vdList.clear();
        vdList.addAll(realm.where(VideoData.class).contains("path", directoryPath, Case.INSENSITIVE).findAll());
        mAdapter.notifyDataSetChanged();
        if (vdList.isEmpty()) {
            swipe_refresh_layout_whatsapp.setVisibility(View.GONE);
            contentNotFound.setVisibility(View.VISIBLE);
        } else {
            swipe_refresh_layout_whatsapp.setVisibility(View.VISIBLE);
            contentNotFound.setVisibility(View.GONE);
        }
        async_FetchVideosListFromDirectory asyncVideo = new async_FetchVideosListFromDirectory();
        asyncVideo.execute(path);
    }

    /**
     * Plays the row's stored path, since the query may also list rows whose directory is spelt in
     * another case or lies below this one.
     */
    public void playVideo(int pos) {
        Intent i = new Intent(getActivity(), VideoPlay.class);
        i.putExtra("video_path", vdList.get(pos).getPath());
        startActivity(i);
    }

    class async_FetchVideosListFromDirectory extends AsyncTask<String, String, String> {
        /**
         * Next id to assign. It is set in onPreExecute on the main thread and advanced in
         * doInBackground, which AsyncTask runs afterwards; if the highest stored id is 7, a scan
         * of three files assigns 8, 9 and 10.
         */
        long lastVideoId = 0;
        /**
         * The rows this scan finds. The worker fills it and onPostExecute saves it, so vdList,
         * which the adapter reads, is only changed on the main thread.
         */
        List<VideoData> scannedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Starts one past the highest stored video_id, so no new row overwrites a stored one.
            // An empty table makes first() throw IndexOutOfBoundsException, and the counter then
            // starts at 0.
            try {
                RealmResults<VideoData> vlist = realm.where(VideoData.class).findAll();
                lastVideoId = vlist.sort("video_id", Sort.DESCENDING).first().getVideo_id() + 1;
            } catch (IndexOutOfBoundsException e) {
                lastVideoId = 0;
            }
        }

        @Override
        protected String doInBackground(String... strings) {
        // Any exception stops the loop and is ignored, leaving scannedList with the rows built so
        // far, which onPostExecute still saves.
        try {
                List<File> list = Utility.getFiles(new File(strings[0]));
                for (int i = 0; i < list.size(); i++) {
                    File file = list.get(i);
                    String filePath = file.getAbsolutePath();

                    // Takes the text after the last '/', so /x/y/clip.mp4 gives the title
                    // clip.mp4.
                    String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);

                    // Zero-length files get no row.
                    if (file.length() > 0) {
                        VideoData vd = new VideoData();
                        vd.setVideo_id(lastVideoId++);
                        vd.setPath(filePath);
                        vd.setTitle(fileName);
                        // Only path, title and size come from the file; the remaining fields get
                        // fixed placeholder values.
                        vd.setDuration("0");
                        vd.setBucket_name("");
                        vd.setBucket_id("");
                        vd.setNo_of_Video(0);
                        vd.setVideo_thumnail("");
                        vd.setSize(Utility.getFileSize(file.length()));
                        vd.setDate("");
                        vd.setDate1(0);
                        vd.setHeight(0);
                        vd.setWidth(0);
                        vd.setMime_type("");
                        vd.setFolderpath("");

                        scannedList.add(vd);
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Stops the refresh spinner whether or not the scan found anything.
            swipe_refresh_layout_whatsapp.setRefreshing(false);
            // Deleting the rows under path and inserting the scanned rows in one transaction drops
            // files that have vanished from disk. Because new ids start above every stored id,
            // copyToRealmOrUpdate adds rows rather than overwriting old ones.
            RealmResults<VideoData> result = realm.where(VideoData.class).contains("path", path, Case.SENSITIVE).findAll();
            realm.beginTransaction();
            result.deleteAllFromRealm();
            realm.copyToRealmOrUpdate(scannedList);
            realm.commitTransaction();
            vdList.clear();
            // Reloads from Realm rather than from scannedList, so vdList holds the stored rows
            // that the Delete action later looks up by path.
            vdList.addAll(realm.where(VideoData.class).contains("path", path, Case.INSENSITIVE).findAll());
            mAdapter.notifyDataSetChanged();
            if (vdList.isEmpty()) {
                swipe_refresh_layout_whatsapp.setVisibility(View.GONE);
                contentNotFound.setVisibility(View.VISIBLE);
            } else {
                swipe_refresh_layout_whatsapp.setVisibility(View.VISIBLE);
                contentNotFound.setVisibility(View.GONE);
            }
        }
    }
}
