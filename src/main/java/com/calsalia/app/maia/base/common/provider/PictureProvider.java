/*
 * Wraps PictureScaleProvider to scale and compress a picture, optionally writing a thumbnail
 * beside it, and reports the outcome through a BitmapLoadCallback. Callers build it with get,
 * chain setters for quality, size, threshold, save path and thumbnail options, then call
 * startTask. startTask checks the held activity, runs a first scale pass to the target path and
 * verifies that the output file exists. If a thumbnail is requested, it then runs a second pass
 * into a _thumb file. A thumbnail problem never fails the task: every thumbnail branch reports the
 * main picture path as success.
 */
package com.calsalia.app.maia.base.common.provider;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/** 缩放、压缩图片，生成缩略图 */
public class PictureProvider {

  /**
   * Held weakly so a pending task does not keep the activity alive; it is checked before each
   * scale pass.
   */
  public WeakReference<FragmentActivity> mWeakReference ;
  public BitmapLoadCallback mCallback ;

  public String mSrcPicturePath, mTargetSavePath ;
  /**
   * Kept in (0, 1] by setTargetQuality.
   */
  public float mTargetQuality = 1.0f ;
  public int mTargetWidth, mTargetHeight ;
  public long mThreshold ;

  /**
   * Default thumbnail size is 60 by 60, changed through resizeThumbnail.
   */
  public int mThumbnailWidth = 60, mThumbnailHeight = 60 ;

  public boolean isCreateThumbnail ;

  public static PictureProvider get(FragmentActivity activity, String picturePath) {
    return new PictureProvider(activity, picturePath) ;
  }

  public static PictureProvider get(FragmentActivity activity, File picture) {
    return new PictureProvider(activity, picture.getAbsolutePath()) ;
  }

  public PictureProvider(FragmentActivity activity, String picturePath) {
    mWeakReference = new WeakReference<>(activity) ;
    this.mSrcPicturePath = picturePath ;
    // The target defaults to the source path, so without setTargetSavePath the scaled output is
    // saved to the original file's path.
    mTargetSavePath = picturePath ;
  }

  public PictureProvider setThreshold(long threshold) {
    mThreshold = threshold ;
    return this ;
  }

  public PictureProvider setTargetSavePath(String targetSavePath) {
    this.mTargetSavePath = targetSavePath ;
    return this ;
  }

  public PictureProvider setCreateThumbnail(String isCreateThumbnail) {
    // Only the exact string "1" enables thumbnails; null, "true" or any other value disables them.
    if (TextUtils.equals(isCreateThumbnail, String.valueOf(1)))
      this.isCreateThumbnail = true ;
    else
      this.isCreateThumbnail = false ;
    return this ;
  }

  public PictureProvider setCreateThumbnail(boolean isCreateThumbnail) {
    this.isCreateThumbnail = isCreateThumbnail ;
    return this ;
  }

  public PictureProvider resizeThumbnail(int width, int height) {
    this.mThumbnailWidth = width ;
    this.mThumbnailHeight = height ;
    return this ;
  }

  public PictureProvider setTargetQuality(float quality) {
    // For example, 0, -0.5 and 1.2 all become 1.0, while 0.8 is kept.
    if (quality <= 0 || quality > 1) {
      quality = 1.0f ;
    }
    this.mTargetQuality = quality ;
    return this ;
  }

  public PictureProvider resize(int width, int height) {
    this.mTargetWidth = width ;
    this.mTargetHeight = height ;
    return this ;
  }

  public PictureProvider setBitmapLoadWatcher(BitmapLoadCallback callback) {
    this.mCallback = callback ;
    return this ;
  }

  private void notifySuccess(String picturePath) {
    if (mCallback != null) {
      mCallback.onSuccess(picturePath) ;
    }
  }

  private void notifyFail(Exception e) {
    if (mCallback != null) {
      mCallback.onFail(e) ;
    }
  }

  public void startTask() {

    // A missing or destroyed activity is reported through onFail instead of throwing.
    if (mWeakReference == null) {
      notifyFail(new Exception("Current activity has destroy")) ;
      return ;
    }
    FragmentActivity activity = mWeakReference.get() ;
    if (ActivityUtils.isActivityDestroyed(activity)) {
      notifyFail(new Exception("Current activity has destroy")) ;
      return ;
    }

    PictureScaleProvider.get(activity, mSrcPicturePath).setTargetSavePath(mTargetSavePath)
        .setTargetQuality(mTargetQuality).setThreshold(mThreshold)
        .resize(mTargetWidth, mTargetHeight)
        .setBitmapLoadWatcher(new PictureScaleProvider.BitmapLoadCallback() {
          @Override
          public void onSuccess(String newPicturePath) {
            // The path reported by the first pass is checked on disk, and a missing or non-file
            // output becomes onFail.
            File picture = new File(newPicturePath) ;
            if (!picture.exists() || !picture.isFile()) {
              notifyFail(new Exception("Can not find valid picture")) ;
              return ;
            }
            if (isCreateThumbnail) {
              // The thumbnail is made from the scaled output, not the source, and success is
              // reported only after that second pass ends.
              createThumbnail(newPicturePath) ;
            } else {
              notifySuccess(newPicturePath) ;
            }
          }

          @Override
          public void onFail(Exception e) {
            notifyFail(e) ;
          }
        }).create() ;
  }

  private void createThumbnail(final String targetPicturePath) {

    // Every early exit here still reports success with the main picture, because the main pass has
    // already succeeded.
    if (mWeakReference == null) {
      notifySuccess(targetPicturePath) ;
      return ;
    }

    FragmentActivity activity = mWeakReference.get() ;
    if (ActivityUtils.isActivityDestroyed(activity)) {
      notifySuccess(targetPicturePath) ;
      return ;
    }

    // Null when the picture has no extension, for example a file named photo, so no thumbnail is
    // made.
    File thumbnail = getThumbnailFile(targetPicturePath) ;
    if (thumbnail == null) {
      notifySuccess(targetPicturePath) ;
      return ;
    }

    // Only the save path and size are set for this pass; quality and threshold are not passed on.
    PictureScaleProvider.get(activity, targetPicturePath)
        .setTargetSavePath(thumbnail.getAbsolutePath())
        .resize(mThumbnailWidth, mThumbnailHeight)
        .setBitmapLoadWatcher(new PictureScaleProvider.BitmapLoadCallback() {
        @Override
        public void onSuccess(String newPicturePath) {
          notifySuccess(targetPicturePath) ;
        }

        @Override
        public void onFail(Exception e) {
          // A failed thumbnail is absorbed, and the caller still receives the main picture path.
          notifySuccess(targetPicturePath) ;
        }
      }).create() ;
  }

  private void refreshGallery(String... filePaths) {
    MediaScannerConnection.scanFile(GlobalConfig.getApplication(), filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
      @Override
      public void onScanCompleted(String path, Uri uri) {
      }
    });
  }

  /**
   * Returns a path only when both the source and its thumbnail exist as files; otherwise it
   * returns null.
   */
  public static String findThumbnailPath(String picturePath) {
    File thumbnail = getThumbnailFile(picturePath) ;
    if (thumbnail == null || !thumbnail.exists() || !thumbnail.isFile()) return null ;
    return thumbnail.getAbsolutePath() ;
  }

  /**
   * Splits the name on dots and inserts _thumb before the last extension. For example, a.b.jpg in
   * folder d becomes d/a.b_thumb.jpg. A name like photo. splits into one part and returns null.
   */
  public static File getThumbnailFile(String srcPicturePath) {
    File srcPicture = new File(srcPicturePath) ;
    if (!srcPicture.exists() || !srcPicture.isFile()) return null ;
    String picName = srcPicture.getName() ;
    if (TextUtils.isEmpty(picName)) return null ;
    String[] array = picName.split("\\.") ;
    if (array.length < 2) return null ;
    String postfix = array[array.length - 1] ;
    String name = picName.substring(0, picName.length() - postfix.length() - 1) ;
    return new File(srcPicture.getParent(), name + "_thumb." + postfix) ;
  }

  public static abstract class BitmapLoadCallback {

    /**
     * Optional caller-supplied tag returned by getFlag; this class never reads it.
     */
    public Object flag ;

    public BitmapLoadCallback() {
    }

    public BitmapLoadCallback(Object flag) {
      this.flag = flag ;
    }

    public Object getFlag() {
      return this.flag ;
    }

    public abstract void onSuccess(String picturePath) ;

    public abstract void onFail(Exception e) ;
  }
}
