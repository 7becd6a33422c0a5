/*
 * Lists the videos under one directory, passed as the "directory_path" extra. It backs a
 * RecyclerView with vdList, which is filled first from Realm rows whose path contains that
 * directory. An AsyncTask then rescans the directory, replaces those rows and reloads the list. A
 * bottom sheet per row offers share, delete and details, and selectedPos records which row it acts
 * on. On back or up, the caller receives IS_DELETED, which tells it whether any file was removed.
 */
package com.zenlavex.insta.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zenlavex.insta.Adapter.VideoListAdapter;
import com.zenlavex.insta.Model.VideoData;
import com.zenlavex.insta.R;
import com.zenlavex.insta.Utility.AdManager;
import com.zenlavex.insta.Utility.Utility;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoList extends AppCompatActivity {

    /**
     * The default Realm instance, opened in onCreate before any query. The initial load, the
     * delete handler and the scan task's main-thread callbacks all use it.
     */
    Realm realm;
    RecyclerView rvVideoList;
    VideoListAdapter mAdapter;
    /**
     * Both the initial load and every refresh scan filter stored rows by this directory as a
     * substring of their path.
     */
    String path;
    /**
     * The list the adapter displays. Each change here is followed by notifyDataSetChanged.
     */
    ArrayList<VideoData> vdList = new ArrayList<>();
    /**
     * The row whose bottom sheet was opened last. It is -1 until a row is chosen, and share and
     * delete do nothing while it is -1.
     */
    int selectedPos = -1;
    /**
     * Set once any file is deleted. It goes back to the caller as IS_DELETED.
     */
    boolean isDeleted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_video_list);
        Drawable upArrow
                = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        realm = Realm.getDefaultInstance();

        ShowAd();

        initView();
        Bundle bundle = getIntent().getExtras();
        // The title is the last path segment, so "/storage/Movies/Clips" gives "Clips".
        if (bundle.getString("directory_path") != null) {
            path = bundle.getString("directory_path");
            getSupportActionBar().setTitle(path.substring(path.lastIndexOf("/") + 1));
            fillOfflineData(path);
        }

    }
    /**
     * After a 50 ms delay, this may show the shared interstitial from AdManager. If AdManager has
     * no ad yet, it is asked to create one with this activity instead, and nothing is shown this
     * time.
     */
    public void ShowAd(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Show the interstitial on roughly one in three visits
                Random r = new Random();
                int i1 = r.nextInt(3);
                if(i1 == 1) {

                    try {
                        AdManager adm = AdManager.getInstance();

                        InterstitialAd ad = adm.getAd();

                        // A non-null ad that is still loading is neither shown nor recreated.
                        if(ad!=null){
                            if(ad.isLoaded()){
                                ad.show();
                            }
                        }else{
                            adm.createAd(VideoList.this);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        },50);

    }

    private void initView() {

        rvVideoList = findViewById(R.id.rvVideoList);
        // Positions passed to showVideoOption and playVideo index vdList, the same list this
        // adapter displays.
        mAdapter = new VideoListAdapter(vdList,this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvVideoList.setLayoutManager(mLayoutManager);
        rvVideoList.setItemAnimator(new DefaultItemAnimator());
        rvVideoList.setAdapter(mAdapter);

       DividerItemDecoration divider = new DividerItemDecoration(
                rvVideoList.getContext(),
                DividerItemDecoration.VERTICAL
        );
        divider.setDrawable(
                ContextCompat.getDrawable(
                        this,
                        R.drawable.horizontal_divider
                )
        );

        rvVideoList.addItemDecoration(divider);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the position before building the sheet, because the click handlers read selectedPos
     * when clicked, not when created. The imageView argument is not used here.
     */
    public void showVideoOption( int position, ImageView imageView){
        selectedPos = position;

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_video_option, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);

        TextView videoOption_Share = dialog.findViewById(R.id.videoOption_Share);
        TextView videoOption_Delete = dialog.findViewById(R.id.videoOption_Delete);
        TextView videoOption_Details = dialog.findViewById(R.id.videoOption_Details);

        videoOption_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedPos > -1) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The file is shared through a FileProvider URI whose authority is the package
                    // name plus ".provider". The read grant below lets the receiving app open it.
                    Uri uri=FileProvider.getUriForFile(VideoList.this, getPackageName() + ".provider", new File(vdList.get(selectedPos).getPath()));
                    intent.setType("video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share video using"));
                }
                dialog.dismiss();
            }
        });

        videoOption_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedPos > -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this,R.style.AlertDialogCustom);
                    builder.setTitle("Confirmation")
                            .setMessage("Do you really want to delete this video?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Nothing else changes unless the file itself is deleted. The
                                    // steps then run in order: remove the media store entry,
                                    // remove the Realm row matched by exact path, and drop the
                                    // list entry.
                                    if (new File(vdList.get(selectedPos).getPath()).delete()) {
                                        Utility.DeleteContentResolverValue(VideoList.this,vdList.get(selectedPos).getPath());
                                        VideoData vd = realm.where(VideoData.class).equalTo("path", vdList.get(selectedPos).getPath()).findFirst();
                                        realm.beginTransaction();
                                        vd.deleteFromRealm();
                                        realm.commitTransaction();
                                        vdList.remove(selectedPos);
                                        mAdapter.notifyDataSetChanged();
                                        isDeleted = true;
                                    }

                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                }
                dialog.dismiss();
            }
        });

        videoOption_Details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this,R.style.AlertDialogCustom);
                // Shows the row's VideoData.toString() text. The dialog can only be closed with
                // OK, whose handler does nothing beyond dismissing.
                builder.setMessage(vdList.get(selectedPos).toString())
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        dialog.show();
    }

    /**
     * Shows cached rows at once, matching path case-insensitively, then starts a scan that
     * replaces them with what is on disk now.
     */
    private void fillOfflineData(String path) {

        vdList.clear();

        RealmQuery<VideoData> vQuery = realm.where(VideoData.class);
        vQuery.contains("path", path,Case.INSENSITIVE);
        vdList.addAll(vQuery.findAll());

        mAdapter.notifyDataSetChanged();
        new async_FetchVideosListFromDirectory().execute(path);
    }

    public void playVideo(int position){
        Intent  intent = new Intent(this,VideoPlay.class);
        // The stored path is used, since a listed row may lie in a subfolder of this directory.
        intent.putExtra("video_path",vdList.get(position).getPath());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:  // Press Back Icon
                // The home case finishes with the same result as onBackPressed, then still falls
                // through to the superclass call below.
                Intent intent=new Intent();
                intent.putExtra("IS_DELETED", isDeleted);
                setResult(RESULT_OK,intent);
                finish();
                break;

            case R.id.menu_refreshlist:
                // Each refresh runs a new task with its own scannedList and id counter.
                new async_FetchVideosListFromDirectory().execute(path);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("IS_DELETED", isDeleted);
        setResult(RESULT_OK,intent);
        finish();
    }

    //For Menu bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_, menu);
        return true;
    }

    /**
     * Rescans a directory off the main thread. onPreExecute picks the starting id, doInBackground
     * builds rows from the files, and onPostExecute swaps them into Realm and the list.
     */
    class async_FetchVideosListFromDirectory extends AsyncTask<String, String, String> {
        /**
         * Ids are assigned from the current highest video_id upward. The counter starts one past
         * that maximum, so no new row overwrites a stored one.
         */
        long lastVideoId = 0;
        /**
         * The rows this scan finds. The worker fills it and onPostExecute saves it, so vdList,
         * which the adapter reads, is only changed on the main thread.
         */
        List<VideoData> scannedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            try {
                // For example, if stored ids run 0 to 4, the highest is 4 and new rows start at 5.
                // With no rows, first() throws and the counter starts at 0.
                lastVideoId = realm.where(VideoData.class)
                        .findAll()
                        .sort("video_id", Sort.DESCENDING).first().getVideo_id() + 1;
            } catch (IndexOutOfBoundsException io){
                lastVideoId = 0;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            // Removes every stored row under this directory before inserting the scan. Rows for
            // files that are gone then disappear, and copyToRealmOrUpdate writes the fresh set in
            // the same transaction.
            RealmResults<VideoData> result = realm.where(VideoData.class)
                    .contains("path", path, Case.SENSITIVE)
                    .findAll();
            realm.beginTransaction();
            result.deleteAllFromRealm();
            realm.copyToRealmOrUpdate(scannedList);
            realm.commitTransaction();

            vdList.clear();
            // The list is reloaded from Realm, not from scannedList, so it holds the managed rows
            // just written.
            vdList.addAll(realm.where(VideoData.class).contains("path",path,Case.INSENSITIVE).findAll());
            mAdapter.notifyDataSetChanged();

        }

        @Override
        protected String doInBackground(String... params) {

            // This runs off the main thread and appends to scannedList only.
            List<File> fileList = Utility.getFiles(new File(params[0]));

            for(int i = 0;i<fileList.size();i++){
                File f = fileList.get(i);
                String filePath = f.getAbsolutePath();
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);

                // Zero-length files are skipped, so they never get a row.
                if(f.length()>0){

                    VideoData vd = new VideoData();
                    // Ids are assigned in file order. With a start of 5 and three files, they get
                    // 5, 6 and 7.
                    vd.setVideo_id(lastVideoId++);
                    vd.setPath(filePath);
                    vd.setTitle(fileName);
                    // Only path, title, id and size carry real values. The other fields are filled
                    // with empty or zero placeholders.
                    vd.setDuration("0");
                    vd.setBucket_name("");
                    vd.setBucket_id("");
                    vd.setNo_of_Video(0);
                    vd.setVideo_thumnail("");
                    vd.setSize(Utility.getFileSize(f.length()));
                    vd.setDate("");
                    vd.setDate1(0);
                    vd.setHeight(0);
                    vd.setWidth(0);
                    vd.setMime_type("");
                    vd.setFolderpath("");

                    scannedList.add(vd);

                }
            }

            return null;
        }
    }

}
