/*
 * Lists device folders that contain videos, with Realm as a cache between scans. On creation it
 * opens Realm, builds the list and a loading dialog, shows cached folders if storage permission is
 * already held, and asks for permission; once granted it shows the cache and starts a scan. The
 * scan also runs on pull-to-refresh, on the retry button and when VideoList reports a deletion. It
 * groups video paths by parent folder on a worker thread, then on the main thread replaces every
 * cached AlbumDetail and reloads albumList, which DirectoryListAdapter reads directly. Tapping a
 * folder opens VideoList for that folder's path.
 */
package com.zenlavex.insta.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.master.permissionhelper.PermissionHelper;
import com.zenlavex.insta.Activity.VideoList;
import com.zenlavex.insta.Adapter.DirectoryListAdapter;
import com.zenlavex.insta.Model.AlbumDetail;
import com.zenlavex.insta.R;
import com.zenlavex.insta.Utility.ConnectionDetector;
import com.zenlavex.insta.Utility.Utility;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class RegularVideo extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = RegularVideo.class.getSimpleName();
    /**
     * Requests external storage write access with request code 100; results reach it through
     * onRequestPermissionsResult.
     */
    PermissionHelper permissionHelper;
    RecyclerView album_recyclerview;
    ArrayList<AlbumDetail> albumList = new ArrayList<>();
    DirectoryListAdapter mAdapter;
    Button idBtnTryAgain, contentNotFound;
    /**
     * Built by showLoadingDialog but not shown there; each scan shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    Dialog dialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Default Realm instance opened in onCreateView; every cache read and write in this fragment
     * goes through it.
     */
    Realm realm;

    /**
     * Requests a banner only when ConnectionDetector reports a connection, making the view visible
     * once an ad loads; offline, the view is set to GONE so it takes no layout space.
     */
    public void GoogleBannerAd(View view) {
        final AdView mAdView = view.findViewById(R.id.adView);
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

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

        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    public RegularVideo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_regular_video, container, false);
        // Opened before initViews because initViews can call fillOfflineData, which queries this
        // instance.
        realm = Realm.getDefaultInstance();
        initViews(view);
        GoogleBannerAd(view);
        return view;
    }

    /**
     * Builds a full-screen translucent dialog with the bouncing spinner; setCancelable(false)
     * stops the back key from closing it, so only onPostExecute dismisses it.
     */
    private void showLoadingDialog() {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_refresh_listing);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ProgressBar progressBar = dialog.findViewById(R.id.spin_kit);
        Sprite doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
    }

    private void initViews(View view) {
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        album_recyclerview = view.findViewById(R.id.album_recyclerview);
        idBtnTryAgain = view.findViewById(R.id.idBtnTryAgain);
        contentNotFound = view.findViewById(R.id.contentNotFound);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The adapter shares albumList, so every change to albumList below must be followed by
        // notifyDataSetChanged.
        mAdapter = new DirectoryListAdapter(albumList, RegularVideo.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        album_recyclerview.setLayoutManager(mLayoutManager);
        album_recyclerview.setItemAnimator(new DefaultItemAnimator());
        album_recyclerview.setAdapter(mAdapter);
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(album_recyclerview.getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider);
        horizontalDecoration.setDrawable(horizontalDivider);
        album_recyclerview.addItemDecoration(horizontalDecoration);
        // When permission is already held, cached folders appear at once, before the request below
        // resolves.
        if (permissionHelper.checkSelfPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            fillOfflineData();
        }

        // If granted, the cache is shown and a new scan starts; if denied, the host activity is
        // closed.
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted() called");
                fillOfflineData();
                async_FetchVideosFromStorage task = new async_FetchVideosFromStorage();
                task.execute();
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermission) {
                Log.d(TAG, "onIndividualPermissionGranted() called with: grantedPermission = [" + TextUtils.join(",", grantedPermission) + "]");
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "onPermissionDenied() called");
                getActivity().finish();
            }

            @Override
            public void onPermissionDeniedBySystem() {
                Log.d(TAG, "onPermissionDeniedBySystem() called");
            }

        });
        // Pull-to-refresh goes through onRefresh, which starts a new scan.
        swipeRefreshLayout.setOnRefreshListener(this);
        idBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                async_FetchVideosFromStorage task = new async_FetchVideosFromStorage();
                task.execute();
            }
        });
        // dialog stays null until this runs, which is why the scan checks it before showing or
        // dismissing it.
        showLoadingDialog();
    }

    @Override
    public void onRefresh() {
        async_FetchVideosFromStorage task = new async_FetchVideosFromStorage();
        task.execute();
    }

    /**
     * Reloads albumList from the Realm cache and switches between the list and the empty view.
     */
    private void fillOfflineData() {
        albumList.clear();
        // The list's membership is fixed by this call; folders added to or removed from Realm
        // later show up only when this runs again.
        albumList.addAll(realm.where(AlbumDetail.class).findAll());
        mAdapter.notifyDataSetChanged();
        // An empty cache, for example before the first scan finishes or when no videos exist,
        // swaps the list for the contentNotFound view.
        if (albumList.isEmpty()) {
            swipeRefreshLayout.setVisibility(View.GONE);
            contentNotFound.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            contentNotFound.setVisibility(View.GONE);
        }
    }

    public void showVideoListing(int position) {
        Intent i = new Intent(getActivity(), VideoList.class);
        // position indexes albumList directly, so albumList must still match the adapter's rows
        // when this is called.
        i.putExtra("directory_path", albumList.get(position).getFolderPath());
        // Request code 1000 is the one onActivityResult checks for.
        startActivityForResult(i, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from VideoList is handled, and a rescan runs only when it reports
        // IS_DELETED true, so folder counts and thumbnails reflect the removal.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            boolean isDeleted = data.getExtras().getBoolean("IS_DELETED");
            if (isDeleted) {
                async_FetchVideosFromStorage task = new async_FetchVideosFromStorage();
                task.execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Forwards the system result so PermissionHelper can fire the callback registered in
            // initViews.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Every trigger creates a new instance because an AsyncTask can be executed only once.
     */
    class async_FetchVideosFromStorage extends AsyncTask<String, String, String> {
        /**
         * The folders this scan finds. The worker fills it and onPostExecute saves it, so
         * albumList, which the adapter reads, is only changed on the main thread.
         */
        List<AlbumDetail> scannedFolders = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            // Cleared on the UI thread before the scan; the list is reloaded when it ends.
            albumList.clear();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(final String result) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            // One transaction removes every cached AlbumDetail and writes this scan's folders, so
            // a folder that no longer holds videos drops out of the cache instead of lingering.
            realm.beginTransaction();
            realm.delete(AlbumDetail.class);
            realm.copyToRealmOrUpdate(scannedFolders);
            realm.commitTransaction();
            // Reloads from Realm so albumList and the views show exactly what was saved.
            fillOfflineData();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Utility supplies absolute video paths; they are grouped by the File.getParent of
            // each.
            final String[] videoFiles = Utility.getAllVideoPath(getActivity());
            List<String> videoFolders = new ArrayList<>();
            for (int i = 0; i < videoFiles.length; i++) {
                File file = new File(videoFiles[i]);
                String path = file.getParent();
                // videoFolders records folders already handled, so only the first video seen in a
                // folder creates an AlbumDetail; later videos there are skipped here and counted
                // by the inner loop.
                if (!videoFolders.contains(path)) {
                    String[] s = file.getAbsolutePath().split("/");
                    AlbumDetail albumDetail = new AlbumDetail();
                    int num = 1;
                    // The second-to-last path segment is the folder name:
                    // /storage/emulated/0/Movies/a.mp4 splits into six parts with an empty first
                    // one, and s[4] is Movies.
                    albumDetail.setFoldername(s[s.length - 2]);
                    albumDetail.setFolderPath(path);
                    albumDetail.setType(0);

                    String bitmap = Utility.bitmapForDirectory(path);
                    albumDetail.setSize(bitmap);
                    // The id is the index of the first video found in this folder, and each index
                    // creates at most one folder, so ids are distinct within one scan.
                    albumDetail.setId(i);
                    videoFolders.add(path);

                    // count the videos that live in this folder
                    for (int k = 0; k < videoFiles.length; k++) {
                        File file1 = new File(videoFiles[k]);
                        if (file1.getParent().equals(path)) {
                            albumDetail.setTotalVideo(num);
                            num++;
                        }
                    }
                    // Appended off the UI thread to this scan's own list; albumList is reloaded
                    // from Realm in onPostExecute.
                    scannedFolders.add(albumDetail);
                }
            }
            // The return value goes unused; onPostExecute reads scannedFolders instead.
            return null;
        }
    }
}
