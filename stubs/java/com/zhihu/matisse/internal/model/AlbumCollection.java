// Stand-in for Matisse (zhihu, the app's customised fork; not served): loads the media of one album from the MediaStore through a loader.
package com.zhihu.matisse.internal.model;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.SelectionSpec;

/**
 * Loads the media of one album through a cursor loader, while the public Matisse's class of this
 * name loads the list of albums and leaves an album's media to its AlbumMediaCollection.
 */
public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 2;
    private static final String ARGS_ALBUM = "args_album";
    private FragmentActivity mActivity;
    private LoaderManager mLoaderManager;
    private AlbumCallbacks mCallbacks;

    public interface AlbumCallbacks {
        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        mActivity = activity;
        mLoaderManager = LoaderManager.getInstance(activity);
        mCallbacks = callbacks;
    }

    public void setAlbum(Album album) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, album);
        mLoaderManager.initLoader(LOADER_ID, args, this);
    }

    public void onDestroy() {
        if (mLoaderManager != null) mLoaderManager.destroyLoader(LOADER_ID);
        mCallbacks = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Album album = args == null ? null : args.getParcelable(ARGS_ALBUM);
        SelectionSpec spec = SelectionSpec.getInstance();
        String image = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        String video = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        String selection = MediaStore.MediaColumns.SIZE + ">0 AND "
                + (spec.onlyShowImages() ? image : spec.onlyShowVideos() ? video : "(" + image + " OR " + video + ")");
        String[] selectionArgs = null;
        if (album != null && !album.isAll()) {
            selection += " AND bucket_id=?";
            selectionArgs = new String[]{album.getId()};
        }
        return new CursorLoader(mActivity, MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, "duration"},
                selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mCallbacks != null && data != null) mCallbacks.onAlbumMediaLoad(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mCallbacks != null) mCallbacks.onAlbumMediaReset();
    }
}
