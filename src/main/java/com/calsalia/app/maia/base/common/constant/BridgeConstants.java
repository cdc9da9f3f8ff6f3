/*
 * Holds string parameter keys for web pages, title bars and mini apps, along with the int option
 * values that go with some of them; there are no methods. The key strings mix camelCase and
 * snake_case and are matched exactly. Several int sets reuse 0, 1 and 2, so a value has meaning
 * only next to its own key.
 */
package com.calsalia.app.maia.base.common.constant;

public class BridgeConstants {
    public static final String URL = "url";
    public static final String ORIENTATION = "orientation";
    public static final String PATH = "path";
    public static final String MINI_APP_NAME = "mini_app_name";
    public static final String MINI_APP_ICON = "mini_app_icon";
    /**
     * These are ints, not keys: with a size of 1, index 0 is the only valid tab position.
     */
    public static final int MINI_APP_TAB_BAR_INDEX = 0;
    public static final int MINI_APP_TAB_BAR_SIZE = 1;
    public static final String MINI_APP_VERSION_TYPE = "mini_app_version_type";

    /**
     * Marks that no orientation was chosen. Android's ActivityInfo screen-orientation constants
     * are small values near zero, so Integer.MAX_VALUE cannot collide with a real one.
     */
    public static final int ORIENTATION_NO_SETTINGS = Integer.MAX_VALUE;


    public static final String INDICATOR_COLOR_ID = "indicatorColorId";
    /**
     * INDICATOR_COLOR_ID is camelCase while SHOW_INDICATOR is snake_case; neither form is
     * converted, so copy each one exactly.
     */
    public static final String SHOW_INDICATOR = "show_indicator";

    public static final String STATUS_BAR_COLOR = "statusBarColor";
    public static final String STATUS_BAR_LIGHT_MODE = "statusBarLightMode";
    public static final String TITLE_BAR_HEIGHT = "titleBarHeight";
    public static final String TITLE_BAR_BACK_TEXT_IS_SHOW = "titleBarBackTextIsShow";
    public static final String TITLE_BAR_BACK_TEXT = "titleBarBackText";
    public static final String TITLE_TEXT = "titleText";
    public static final String TITLE_BAR_STYLE = "titleBarStyle";
    /**
     * Values for the TITLE_BAR_STYLE key: 0 light, 1 dark, 2 custom. The same numbers reappear in
     * the WEBKIT_MODE set with other meanings.
     */
    public static final int TITLE_BAR_STYLE_LIGHT = 0;
    public static final int TITLE_BAR_STYLE_DARK = 1;
    public static final int TITLE_BAR_STYLE_CUSTOM = 2;
    public static final String WEBKIT_TYPE = "webkit_type";
    public static final String IS_INJECT_LOGIN_JS = "is_inject_login_js";
    //客户自定义状态栏
    public static final String CUSTOM_STATUS_BAR = "customStatusBar";
    public static final String TITLE_BAR_STYLE_BG = "titleBarStyleBg";
    public static final String TITLE_BAR_STYLE_BACK = "titleBarStyleBack";
    public static final String TITLE_BAR_STYLE_TEXT_COLOR = "titleBarStyleTextColor";
    public static final String TITLE_BAR_RIGHT_DRAWABLE = "titleBarRightDrawable";
    public static final String TITLE_BAR_TYPE = "titleBarType";
    /**
     * A value for TITLE_BAR_TYPE. Its partner, TITLE_BAR_TYPE_OF_MINI_APP = 1, is declared further
     * down, after the HTML title values.
     */
    public static final int TITLE_BAR_TYPE_OF_DEFAULT = 0;

    public static final String HTML_TITLE = "htmlTitle";
    //默认不显示页面标题
    public static final int NOT_SHOW_HTML_TITLE = 0;
    //显示页面默认标题，为网页本身的title
    public static final int SHOW_HTML_TITLE = 1;
    /**
     * Belongs with TITLE_BAR_TYPE_OF_DEFAULT above, not with the HTML title pair it follows, even
     * though the HTML_TITLE options also use 0 and 1.
     */
    public static final int TITLE_BAR_TYPE_OF_MINI_APP = 1;
    public static final String TITLE_MODE = "title_mode";
    public static final int TITLE_MODE_TEXT = 0;
    public static final int TITLE_MODE_ARROWS = 1;
    public static final String SYSTEM_BUTTONS = "systemButtons";
    public static final String TITLE_BAR_BUTTON_TYPE = "title_bar_button_type";
    public static final String WEBKIT_MODE = "webkit_mode";
    /**
     * WEBKIT_MODE options: 0 normal, 1 without title, 2 full content. TITLE_MODE above uses only 0
     * and 1.
     */
    public static final int WEBKIT_MODE_NORMAL = 0;
    public static final int WEBKIT_MODE_NO_TITLE = 1;
    public static final int WEBKIT_MODE_FULL_CONTENT = 2;
    //是否显示入口页加载状态
    public static final String SHOW_ENTRY_PAGE_LOADING = "show_entry_page_loading";
    //是否以file协议加载本地离线资源
    public static final String LOCAL_OFFLINE_WITH_FILE_SCHEME = "local_offline_with_file_scheme";
    //是否开始倒计时
    public static final String START_COUNT_DOWN = "start_count_down";

    public static final String LEFT_TEXT_HISTORY = "leftTextHistory";
    /**
     * A literal text value, unlike the identifier-style keys around it.
     */
    public static final String BACK = "返回";
    public static final String CLOSE_VISIBLE_MODE = "close_visible_mode";
    public static final String DEAL_HTTP_ERROR = "deal_http_error";
    public static final String OPTION_DIALOG_TITLE = "option_dialog_title";
    public static final String OPTION_DIALOG_ICON = "option_dialog_icon";
    //文字按钮样式
    public static final String PAGE_CELL_TYPE = "page_cell_type";
    // 新的titleBar
    public static final String PAGE_CELL_TITLE_TYPE = "page_cell_title_type";
    //参数是否允许CORS跨域请求
    public static final String IS_CUS_CORS = "is_cus_cors";
    //输入框是否显示语音
    public static final String IS_INPUT_SHOW_AUDIO = "is_input_show_audio";
    //本地html标识
    public static final String JS = "js";
    public static final String APP_KEY = "appkey";
    //来源
    public static final String PAGE_FROM_SOURCE = "page_from_source";
    /**
     * The field is named QUERY, but the key text is "miniapp_query"; lookups use the text.
     */
    public static final String QUERY = "miniapp_query";
    /**
     * 小程序是否使用自定义全屏样式
     */
    public static final String IS_MINI_APP_CUSTOM_STYLE = "is_mini_app_custom_style";
    /**
     * 小程序是否跳转指定页面
     */
    public static final String IS_MINI_APP_REDIRECT_PAGE = "is_mini_app_redirect_page";
    /**
     * 是否开始弹框滑动监听
     */
    public static final String SCROLL_MONITOR = "scroll_monitor";


    /**************************相关页面跳转功能参数配置*****************************/
    //启动我的消息跳转地址
    public static final String LAUNCH_FROM_ASSIGN_PATH = "launch_from_assign_path";
    //启动我的消息原小程序的主键
    public static final String LAUNCH_FROM_MINIAPP_ID = "launch_from_miniapp_id";
    //是否显示配置视图
    public static final String IS_SHOW_CONFIG_VIEW = "is_show_config_view";
    //是否显示进度条
    public static final String IS_SHOW_PROGRESS_VIEW = "is_show_progress_view";
    //页面路由传入参数名称
    public static final String WEB_FLOAT_BEAN = "web_float_bean";
    //页面栈位置信息
    public static final String WEB_STACK_POSITION = "web_stack_position";
    //是否打开X5内核
    public static final String IS_USE_X5_WEBKIT = "is_use_x5_webkit";
    //是否隐藏浏览器悬浮按钮
    public static final String IS_FLOAT_WINDOW = "is_float_window";
    //是否强制使用Assets中的静态资源数据
    public static final String IS_FORCE_USE_CACHE = "is_force_use_cache";
    //是否启动原webview加载webkit页面
    public static final String IS_START_NATIVE_WEB = "is_start_native_web";
    //是否需要跳转到快应用功能入口页面
    public static final String IS_FAST_APP_ENTRY = "is_fast_app_entry";

    //是否使用x5内核中高性能webview
    public static final String IS_USE_X5_FB = "is_use_x5_fb";


    public static final String PARAM_CHECK_UPDATE_URL = "check_update_url";

    //不同的浮动窗口类型，返回不同的图标
    public static final int PARAM_SPECIFIC_LOGO_NEW_UI = 2;
    /**
     * Declared out of numeric order: default 0, float window 1, new UI 2, mini app 3. Each value
     * is distinct.
     */
    public static final int PARAM_SPECIFIC_LOGO_MINI_APP = 3;
    public static final int PARAM_SPECIFIC_LOGO_FLOAT_WINDOW = 1;
    public static final int PARAM_SPECIFIC_LOGO_DEFAULT = 0;

    /**
     * Four distinct jump modes, numbered 0 to 3 in declaration order.
     */
    public static final int OPEN_WEB_JUMP_WEB = 0;
    public static final int OPEN_WEB_JUMP_NAVIGATE = 1;
    public static final int OPEN_WEB_JUMP_REDIRECT = 2;
    public static final int OPEN_WEB_JUMP_RELAUNCH = 3;

    public static final String PARAM_HEADER = "param_header";

    public static final String PARAM_EXTEND = "param_extend";

    public static final String DEFAULT_APP_KEY = "00000000000000000000000000000000";
}
