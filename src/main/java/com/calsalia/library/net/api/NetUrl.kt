/*
 * Collects the API's endpoint paths as compile-time string constants, alongside one absolute base
 * address. Apart from the base, each value is a relative path covering login and tokens, roles and
 * menus, users, projects, push messages, the notice center, the address book, home page data and
 * speech data. URL_GET_NOTICE_BY_ID and URL_DELETE_PROJECT end in a slash, so a further path
 * segment can be appended to them directly.
 */
package com.calsalia.library.net.api

object NetUrl {

    /**
     * The final slash matters under standard relative-URL resolution: a path without a leading
     * slash is then appended after biz/, so v1/login/refreshAccessToken becomes
     * .../turbo-biz-edge-prod/biz/v1/login/refreshAccessToken, whereas without that slash the biz
     * segment would be replaced.
     */
    const val DEV_URL: String = "https://api.example/turbo-biz-edge-prod/biz/"

    //使用手机验证码登录
    const val URL_LOGIN_BY_AUTH_CODE = "v1/login/authentication/mobile"

    //发送手机验证码
    const val URL_SEND_AUTH_CODE_WITH_AES = "v1/login/action/sendAuthCode"

    /**
     * Privacy content path; it and the app-config path below sit under v1/openApi rather than the
     * login group.
     */
    const val URL_LOGIN_USER_PRIVACY = "v1/openApi/privacy"

    const val URL_APP_CONFIG = "v1/openApi/action/getAppControlConfig"

    //设备登录
    const val URL_DEVICE_SIGN_IN = "v1/devices/actions/signIn"

    //刷新token
    const val URL_REFRESH_ACCESS_TOKEN = "v1/login/refreshAccessToken"

    //获取角色对应的应用菜单
    const val URL_GET_PROJECT_HOME = "v1/menus/action/findAppMenuForRole"

    //获取当前用户信息
    const val URL_CURRENT_USER_INFO = "v1/users/action/getCurrentUser"

    //获取项目列表
    const val URL_GET_PROJECT_LIST = "/v1/engineeringSchedule/action/getBProjectsByCurrentUser"

    // 获取授权角色列表
    const val URL_ROLE_DATA = "v1/roles/action/findRolesWithTenants"

    //注册消息推送
    const val URL_PUSH_REGISTER = "v1/messagePush/saveOrUpdateMessagePushDevice"

    //已读消息上报
    const val URL_PUSH_READ = "v1/messagePush/updateMessagePushRecord"

    //授权选择角色
    const val URL_SELECT_ROLE = "v1/roles/action/generateTokenForRole"

    //未读消息条数
    const val URL_UNREAD_MSG = "v1/noticeCenter/action/getNoticeTotalCountByCurrUser"

    //消息数量
    const val URL_GET_NOTICE_COUNT = "/v1/noticeCenter/action/getNoticeCountByCurrUser"

    //查询任务消息
    const val URL_GET_TASK_PAGINATE_NOTICES = "/v1/noticeCenter/action/paginateNotices"

    //查询消息详情
    const val URL_GET_NOTICE_BY_ID = "/v1/noticeCenter/action/getNoticeById/"

    //批量更新消息记录
    const val URL_UPDATE_MESSAGE = "/v1/noticeCenter/action/batchUpdNoticeRecords"

    //获取项目业务类型列表
    const val URL_BUSINESS_TYPE_LIST = "/v1/engineeringSchedule/action/getProjectBusinessTypeList"

    //删除项目
    const val URL_DELETE_PROJECT = "/v1/project/deleteProject/"

    //获取当前用户的项目
    const val URL_GET_PROJECT_BY_CURRENT_USER = "v1/projects/action/getProjectByCurrentUser"

    //查询通讯录相关
    const val URL_GET_INVITATION = "v1/addressBook/getInvitationByMobile"

    //查询通讯录相关
    const val URL_ACCEPT_INVITATION = "v1/addressBook/action/acceptInvitation/byApp"

    //获取首页工作信息
    const val URL_GET_HOME_FRAGMENT_INFO = "/v1/homepage/action/homepage"

    //获取LongCoin地址
    const val URL_LONG_COIN = "v1/menus/action/getLongCoinUrl"

    //获取团队信息
    const val URL_GET_TEAM_MANAGER = "v1/teamManage/action/teamManegeList"

    //企业认证申请
    const val URL_ENTERPRISE_AUTH = "/v1/homepage/action/saveEnterpriseApplication"

    //工地速览
    const val URL_GET_PROJECT_HOME_HOT = "/v1/hotspot/action/getTop5ActiveHotspotList"

    //一键登录
    const val URL_ONE_KEY_LOGIN = "v1/login/action/oneClickLogin"

    //获取语音数据
    const val URL_GET_VOICE = "v1/tts/action/getVoiceData"

}
