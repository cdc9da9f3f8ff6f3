/*
 * Lists string keys for the image preview, edit and save screens. The class holds only constants,
 * and each key is matched by its literal text.
 */
package com.calsalia.app.maia.base.common.constant;

public class ImageConstants {
    public static final String IMAGE_PREVIEW_THUMB_LIST = "image_preview_thumb_list";
    public static final String IMAGE_PREVIEW_PATH_LIST = "image_preview_path_list";
    public static final String IMAGE_PREVIEW_EDIT_PATH_LIST = "image_preview_edit_path_list";
    /**
     * Differs from the edit path-list key only by the "_uri" suffix, so take care to pick the
     * right one.
     */
    public static final String IMAGE_PREVIEW_EDIT_PATH_URI_LIST = "image_preview_edit_path_uri_list";
    public static final String IMAGE_PREVIEW_DOWN_VISIBLE = "image_preview_down_visible";
    public static final String IMAGE_PREVIEW_START_PAGE_INDEX = "image_preview_start_page_index";
    public static final String IMAGE_SAVE_PATH = "image_save_path";
    /**
     * Field name and value differ here and at IMAGE_PREVIEW_USE_FINISH_TRANSITION: the values drop
     * "preview", as in "image_water_mark". Use the constant rather than retyping the key.
     */
    public static final String IMAGE_PREVIEW_WATER_MARK = "image_water_mark";
    public static final String IMAGE_PREVIEW_WATER_MARK_COLOR = "image_water_mark_color";
    public static final String IMAGE_URI = "image_uri";
    public static final String IMAGE_PREVIEW_USE_FINISH_TRANSITION = "image_use_finish_transition";
    //加载网络图片时是否使用缓存
    public static final String IMAGE_PREVIEW_LOAD_NETWORK_IMAGE_USE_CACHE = "image_preview_load_network_image_use_cache";
    public static final String IMAGE_PREVIEW_FROM = "image_preview_from";
    public static final String IMAGE_PREVIEW_APP_KEY = "image_preview_app_key";
    public static final String IMAGE_PREVIEW_EXTRA_ALBUM = "image_preview_extra_album";
    public static final String IMAGE_PREVIEW_TAG = "image_preview_tag";
}
