/*
 * Edit screen that loads a local image into IMGView, lets the user switch among doodle, mosaic and
 * clip modes or add text, and writes the result as a JPEG to the given save path. The edit
 * callback is taken from ImageBundleContainer. It is told of each mode button press and gets
 * onPageClosed at most once, guarded by mCallbackDone: with the saved file after a successful
 * save, or with null when the activity is destroyed without one.
 */
package com.calsalia.app.maia.image.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.edit.core.file.IMGFileDecoder;
import com.calsalia.app.maia.image.edit.view.IMGView;
import com.calsalia.app.maia.image.store.ImageBundleContainer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片编辑页面：文字、涂鸦、马赛克、裁剪，完成后保存到 image_save_path
 */
@Route(path = "/maia_image/page/edit")
public class IMGEditActivity extends Activity implements View.OnClickListener {

    /** 解码时的最大边长 */
    public static final int MAX_SIZE = 2048;

    public IMGView mImgView;
    public String mSavePath;
    public ImageService.ImageEditCallback mCallback;
    /**
     * Set by the first onPageClosed call, so a save followed by onDestroy reports only once.
     */
    public boolean mCallbackDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maia_image_edit_activity);
        mImgView = findViewById(R.id.image_canvas);
        // Read before any early finish, so onDestroy can still report null to the callback when
        // loading fails.
        mCallback = ImageBundleContainer.getInstance().getImageEditCallback();
        Uri uri = getIntent().getParcelableExtra("image_uri");
        mSavePath = getIntent().getStringExtra("image_save_path");
        Bitmap bitmap = decode(uri);
        // A missing save path is treated like a failed decode, since save would have nowhere to
        // write.
        if (bitmap == null || TextUtils.isEmpty(mSavePath)) {
            MainThreadPostUtils.toast("图片加载失败");
            finish();
            return;
        }
        mImgView.setImageBitmap(bitmap);
        int[] ids = {R.id.tv_cancel, R.id.tv_done, R.id.tv_mode_text, R.id.tv_mode_doodle, R.id.tv_mode_mosaic, R.id.tv_mode_clip, R.id.tv_undo};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with a
     * power-of-two sample size so the longer side is at most MAX_SIZE.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        IMGFileDecoder decoder = new IMGFileDecoder(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decoder.decode(options);
        // When the bounds pass cannot read the file, the size is not positive, so null is
        // returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // E.g. for a 5000x3000 image, 5000/1 and 5000/2 both exceed 2048 but 5000/4 = 1250 does
        // not, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decoder.decode(options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_done) {
            save();
        } else if (id == R.id.tv_undo) {
            mImgView.undo();
        } else if (id == R.id.tv_mode_text) {
            // toggleMode(NONE) always results in NONE, so any drawing mode is cleared before the
            // text dialog opens.
            toggleMode(IMGView.Mode.NONE);
            showTextDialog();
            if (mCallback != null) {
                mCallback.onTextModeClick(v);
            }
        } else if (id == R.id.tv_mode_doodle) {
            toggleMode(IMGView.Mode.DOODLE);
            if (mCallback != null) {
                mCallback.onDoodleModeClick(v);
            }
        } else if (id == R.id.tv_mode_mosaic) {
            toggleMode(IMGView.Mode.MOSAIC);
            if (mCallback != null) {
                mCallback.onMosaicModeClick(v);
            }
        } else if (id == R.id.tv_mode_clip) {
            toggleMode(IMGView.Mode.CLIP);
            if (mCallback != null) {
                mCallback.onClipModeClick(v);
            }
        }
    }

    private void toggleMode(IMGView.Mode mode) {
        // Tapping the active mode again turns it off; the three buttons are then set from the
        // view's actual mode, so at most one of them is selected.
        mImgView.setMode(mImgView.getMode() == mode ? IMGView.Mode.NONE : mode);
        int[] ids = {R.id.tv_mode_doodle, R.id.tv_mode_mosaic, R.id.tv_mode_clip};
        IMGView.Mode[] modes = {IMGView.Mode.DOODLE, IMGView.Mode.MOSAIC, IMGView.Mode.CLIP};
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setSelected(mImgView.getMode() == modes[i]);
        }
    }

    private void showTextDialog() {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("输入文字")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Empty input adds no sticker.
                    if (!TextUtils.isEmpty(editText.getText())) {
                        mImgView.addTextSticker(editText.getText().toString());
                    }
                })
                .show();
    }

    private void save() {
        File file = new File(mSavePath);
        try {
            // Composing the image and writing the file share one try block, so any failure shows a
            // toast and keeps the page open for another attempt.
            Bitmap result = mImgView.saveBitmap();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90, so any transparency in the result is not kept.
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            LogUtils.e("图片保存失败：" + e.getMessage());
            MainThreadPostUtils.toast("保存失败");
            return;
        }
        // notifyClosed runs before finish so the callback gets the file; the later call from
        // onDestroy then does nothing.
        notifyClosed(file);
        finish();
    }

    private void notifyClosed(File file) {
        if (!mCallbackDone && mCallback != null) {
            mCallbackDone = true;
            mCallback.onPageClosed(file);
        }
    }

    @Override
    public void onDestroy() {
        // 未保存（取消、返回）时回调 null
        notifyClosed(null);
        super.onDestroy();
    }
}
