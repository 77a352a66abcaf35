/*
 * Shows the camera's files. initViews sets up the list and its adapter over fileClassGroups, shows
 * a progress dialog and asks FileListManager for the listing. The adapter holds the same list
 * object the activity refills, so results are applied by clearing, refilling and notifying, never
 * by swapping in a new list. The listing is cancelled through the shared FileListManager when the
 * screen is destroyed.
 */
package com.lanlevan.f4plus.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4_plus_sdk.api.FileListManager;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.album.AlbumRecyclerAdapter;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * The camera's album: lists the shots on the four lenses' SD cards (FileListManager) as rows of
 * AlbumRecyclerAdapter, which plays a file in ActivityCameraPlayer when tapped.
 */
public class ActivityCameraAlbum extends ActivityWithToolbar {
    private RecyclerView recyclerView;
    private AlbumRecyclerAdapter albumRecyclerAdapter;
    /**
     * Final and shared with the adapter, because replacing it would leave the adapter showing the
     * old list.
     */
    private final ArrayList<FileListManager.FileClassGroup> fileClassGroups = new ArrayList<>();

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(R.layout.activity_camera_album, parent, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.camera_album);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        albumRecyclerAdapter = new AlbumRecyclerAdapter(this, fileClassGroups);
        recyclerView.setAdapter(albumRecyclerAdapter);

        // dismissProgress is called only on the success path, because onFailure just logs.
        showCancelProgress();
        FileListManager.getInstance().getFileList(new FileListManager.FileListListener() {
            @Override
            public void onSuccess(ArrayList<FileListManager.FileClass> fileListA, ArrayList<FileListManager.FileClass> fileListB,
                                  ArrayList<FileListManager.FileClass> fileListC, ArrayList<FileListManager.FileClass> fileListD,
                                  final ArrayList<FileListManager.FileClassGroup> allFileList) {
                // Delivered on the listing's worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A listing that finishes after the screen closed is dropped, so the
                        // adapter and dialog of a destroyed activity are never touched.
                        if (isDestroyed()) {
                            return;
                        }
                        // Clearing first makes a repeated delivery replace the rows rather than
                        // append to them.
                        fileClassGroups.clear();
                        fileClassGroups.addAll(allFileList);
                        albumRecyclerAdapter.notifyDataSetChanged();
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // One lens failing still ends in onSuccess with the others' files.
                Timber.i("album list failure: " + error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cancel flag is set on the FileListManager singleton, not on this one request.
        FileListManager.getInstance().setCancel(true);
    }

    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }

    @Override
    protected boolean configIsShowToolbarBottomLine() {
        return true;
    }
}
