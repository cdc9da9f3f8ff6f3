/*
 * Helpers for the web container: they parse a URL into a Message, inflate the two error pages,
 * detach views, read a WebLoadInfo tag and load images. The image loaders share one rule: a name
 * containing "http" is fetched through ImageLoader, and any other name is looked up with
 * getResource as a mipmap, where 0 means not found. decideTrueCount counts true flags.
 */
package com.calsalia.app.maia.webkit.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;

import java.net.URI;
import java.net.URISyntaxException;

public class WebViewUtils {

    /**
     * For one call, a listener gets at most one of the two callbacks: remote images go to
     * onLoadDrawable, and local mipmap names go to onLoadResource.
     */
    public interface ImageLoadListener {
        void onLoadDrawable(Drawable drawable);

        void onLoadResource(@DrawableRes int resId);
    }

    public static Message creatMessage(String mUrl) {
        Message message = new Message();
        URI uri = null;
        try {
            uri = new URI(mUrl);
            if (!TextUtils.isEmpty(mUrl)) {
                message.setUrl(mUrl);
                message.setMessageID(mUrl + System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme() != null) {
                message.setProtocol(uri.getScheme());
            }
            if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost() != null) {
                message.setHost(uri.getHost());
            }

            if (!TextUtils.isEmpty(uri.getPath()) && uri.getPath() != null) {
                message.setPath(uri.getPath());
            }

            // getRawQuery keeps percent escapes, so any decoding is left to
            // BridgeUtil.getQueryMap, whereas the fragment below is taken already decoded.
            if (!TextUtils.isEmpty(uri.getRawQuery()) && uri.getRawQuery() != null) {
                message.setQueryMap(BridgeUtil.getQueryMap(uri.getRawQuery()));
            }

            if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment() != null) {
                message.setFragment(uri.getFragment());
            }
            return message;
        } catch (URISyntaxException e) {
            LogUtils.e(e);
            return message;
        }
    }

    /**
     * 创建页面错误视图
     *
     * @param context 上下文
     * @return 返回错误页面
     */
    public static View createPageNetError(Context context) {
        // Inflated without a parent, so the caller must attach the view. It pairs the shared
        // layout with the no-network image and text.
        View pageView = LayoutInflater.from(context).inflate(R.layout.maia_webkit_error_page_content_normal, null);
        ImageView imageView = pageView.findViewById(R.id.iv_webkit_error_img);
        TextView textView = pageView.findViewById(R.id.tv_webkit_error_txt);
        imageView.setImageResource(R.mipmap.maia_webkit_error_inter);
        textView.setText(context.getString(R.string.maia_webkit_error_message_nonetwork));
        return pageView;
    }

    /**
     * 创建页面错误视图
     *
     * @param context 上下文
     * @return 返回错误页面
     */
    public static View createPageServiceError(Context context) {
        // Same layout as createPageNetError, with the image and message for a failed service.
        View pageView = LayoutInflater.from(context).inflate(R.layout.maia_webkit_error_page_content_normal, null);
        ImageView imageView = pageView.findViewById(R.id.iv_webkit_error_img);
        TextView textView = pageView.findViewById(R.id.tv_webkit_error_txt);
        imageView.setImageResource(R.mipmap.maia_webkit_error_lose);
        textView.setText(context.getString(R.string.maia_webkit_error_message_lose));
        return pageView;
    }

    public static void removeAllChild(ViewGroup viewGroup) {
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
    }

    /**
     * Detaches the view so it can be added to another parent. A null view or one without a parent
     * is left as it is.
     */
    public static void removeSelfFromParent(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent instanceof ViewGroup) {
                    parent.removeView(view);
                }
            }
        }
    }

    /**
     * 获取view的tag，判断该view是否属于应用刷新标签管理到view
     *
     * @param view 需要刷新到网络视图
     * @return 返回该网络视图是否属于随应用刷新
     */
    public static WebLoadInfo getWebViewTag(View view) {
        // Returns null when the tag is missing or of another type, so only WebLoadInfo-tagged
        // views count as managed.
        if (view.getTag() == null || !(view.getTag() instanceof WebLoadInfo)) {
            return null;
        } else {
            return (WebLoadInfo) view.getTag();
        }
    }

    /**
     * Resolves srcName as a mipmap in the app's own package. An empty name returns 0 without a
     * lookup, and an unknown name also gives 0. Every lookup result is logged at error level.
     */
    public static int getResource(Context context, String srcName) {
        if (TextUtils.isEmpty(srcName)) {
            return 0;
        }
        int id = context.getResources().getIdentifier(srcName, "mipmap", context.getApplicationInfo().packageName);
        LogUtils.e("---------id=" + id);
        return id;
    }

    /**
     * imageLoader加载图片
     *
     * @param srcName 文件地址、资源名称
     */
    public static void loadImage(Context context, ImageView imageView, String srcName) {
        loadImage(context, imageView, srcName, 0);
    }

    /**
     * imageLoader加载图片
     *
     * @param srcName        文件地址、资源名称
     * @param defResourceRes 默认加载图片
     */
    public static void loadImage(Context context, ImageView imageView, String srcName, @DrawableRes int defResourceRes) {
        // An empty name shows defResourceRes directly; the three-argument overload passes 0 here.
        if (TextUtils.isEmpty(srcName)) {
            imageView.setImageResource(defResourceRes);
            return;
        }
        // Any name containing "http" anywhere goes to ImageLoader together with defResourceRes.
        // Other names are mipmap lookups, and an unknown name passes 0 to setImageResource without
        // falling back to defResourceRes.
        if (srcName.contains("http")) {
            ImageLoader.getInstance().showImage(context, imageView, srcName, defResourceRes);
        } else {
            imageView.setImageResource(getResource(context, srcName));
        }
    }


    /**
     * imageLoader加载图片
     *  @param srcName        文件地址、资源名称
     * @param listener 加载监听
     */
    public static void loadImage(final Context context, final String srcName, final ImageLoadListener listener) {
        // Returns without calling the listener when the name is empty or the listener is null.
        if (TextUtils.isEmpty(srcName)) {
            return;
        }
        if (listener == null) {
            return;
        }
        // Remote images reach the listener through ImageLoader's DrawableTargetListener. Local
        // names call onLoadResource only for a positive id; otherwise the method only logs a
        // warning, so the listener is never called.
        if (srcName.contains("http")) {
            ImageLoader.getInstance().showImage(context, srcName, new ImageLoader.DrawableTargetListener() {
                @Override
                public void onResourceReady(Drawable resource) {
                    listener.onLoadDrawable(resource);
                }
            });
        } else {
            int resId = getResource(context, srcName);
            if (resId > 0) {
                listener.onLoadResource(resId);
            } else {
                LogUtils.w("本地资源不存在|" + srcName + "|" + resId);
            }
        }
    }

    /**
     * imageLoader加载图片
     *  @param srcName  文件地址、资源名称
     * @param listener 加载监听
     */
    public static void loadImage(final Context context, final String srcName,
                                 int width, int height, final ImageLoadListener listener) {
        // Same flow as the three-argument version, except that width and height go to ImageLoader
        // for remote images; local mipmaps ignore the size.
        if (TextUtils.isEmpty(srcName)) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (srcName.contains("http")) {
            ImageLoader.getInstance().showImage(context, srcName, width, height,
                    new ImageLoader.DrawableTargetListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            listener.onLoadDrawable(resource);
                        }
                    });
        } else {
            int resId = getResource(context, srcName);
            if (resId > 0) {
                listener.onLoadResource(resId);
            } else {
                LogUtils.w("本地资源不存在|" + srcName + "|" + resId);
            }
        }
    }

    /**
     * 参数中为true的个数
     */
    public static int decideTrueCount(boolean... values) {
        // Returns 0 for no arguments, and (true, false, true) gives 2.
        int count = 0;
        for (boolean value : values) {
            if (value) {
                count++;
            }
        }
        return count;
    }
}
