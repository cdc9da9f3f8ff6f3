// Stand-in for Matisse (zhihu, the app's customised fork; not served): the picker screen, a grid of
// the MediaStore's images/videos (as the SelectionSpec says); tap to select, "确定" returns the pick.
package com.zhihu.matisse.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.AlbumCollection;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends AppCompatActivity implements AlbumCollection.AlbumCallbacks {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    private static final int SPAN_COUNT = 3;

    private final AlbumCollection mAlbumCollection = new AlbumCollection();
    private final SelectedItemCollection mSelected = new SelectedItemCollection(this);
    private final List<Item> mItems = new ArrayList<>();
    private SelectionSpec mSpec;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private Button mApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSpec = SelectionSpec.getInstance();
        if (mSpec.theme != 0) setTheme(mSpec.theme);
        super.onCreate(savedInstanceState);
        if (!mSpec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (mSpec.hasOrientation()) setRequestedOrientation(mSpec.orientation);
        mSelected.restore(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        grid.setAdapter(mAdapter = new GridAdapter());
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mApply = new Button(this);
        mApply.setOnClickListener(v -> apply());
        root.addView(mApply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateApply();
        mAlbumCollection.onCreate(this, this);
        // Always shows the single all-media album, with no way to pick another; the public Matisse
        // lets the user switch albums from a drop-down spinner on this screen.
        mAlbumCollection.setAlbum(new Album(Album.ALBUM_ID_ALL, null, "All", 0));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mSelected.save(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAlbumCollection.onDestroy();
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        mItems.clear();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Item item = Item.valueOf(cursor);
            for (MimeType type : mSpec.mimeTypeSet) {
                if (type.toString().equals(item.mimeType)) {
                    mItems.add(item);
                    break;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumMediaReset() {
        mItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void toggle(Item item) {
        if (mSelected.contains(item)) {
            mSelected.remove(item);
        } else {
            IncapableCause cause = mSelected.getIncapableCause(item);
            if (cause != null) {
                IncapableCause.handleCause(this, cause);
                return;
            }
            mSelected.add(item);
        }
        if (mSpec.selectionListener != null) mSpec.selectionListener.onSelectionChanged(mSelected.getUris(), mSelected.getPaths());
        mAdapter.notifyDataSetChanged();
        updateApply();
    }

    private void updateApply() {
        mApply.setEnabled(mSelected.count() > 0);
        mApply.setText("确定(" + mSelected.count() + "/" + mSpec.maxSelectable + ")");
    }

    private void apply() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<Uri>(mSelected.getUris()));
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(mSelected.getPaths()));
        // Always reports the original-image option as off, whereas the public Matisse passes back
        // the state of its original-image toggle.
        result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
        setResult(RESULT_OK, result);
        finish();
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int size = parent.getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(size - 4, size - 4, Gravity.CENTER));
            TextView check = new TextView(parent.getContext());
            check.setTextColor(Color.WHITE);
            check.setGravity(Gravity.CENTER);
            int mark = size / 5;
            cell.addView(check, new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.END));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Item item = mItems.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView check = (TextView) cell.getChildAt(1);
            int resize = (int) (cell.getLayoutParams().width * mSpec.thumbnailScale);
            if (mSpec.imageEngine == null) image.setImageURI(item.uri);
            else if (item.isGif()) mSpec.imageEngine.loadGifThumbnail(MatisseActivity.this, resize, null, image, item.uri);
            else mSpec.imageEngine.loadThumbnail(MatisseActivity.this, resize, null, image, item.uri);
            boolean selected = mSelected.contains(item);
            check.setText(selected ? (mSpec.countable ? String.valueOf(mSelected.indexOf(item)) : "✓") : "");
            check.setBackgroundColor(selected ? 0xFF1E8AE8 : 0x66000000);
            cell.setOnClickListener(v -> toggle(item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
