/*
 * Declares the client-side HTTP calls for login, role selection, home screen, projects, notices,
 * push and device registration, invitations and app configuration, all gathered on one singleton.
 * Each method builds one RxHttp request (GET query, form post or JSON post) and returns it through
 * a typed ResponseParser as an IAwait, leaving the caller to await it. The object holds no fields;
 * the only other state read is the stored mobile number under the MMKV key user_mobile, used by
 * getInvitationInfo and enterPriseAuth.
 */
package com.calsalia.app.yiguan.data.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.calsalia.app.yiguan.data.response.AppConfigBean
import com.calsalia.app.yiguan.data.response.AssociatedProjectInfo
import com.calsalia.app.yiguan.data.response.AuthResultBean
import com.calsalia.app.yiguan.data.response.ConfigBean
import com.calsalia.app.yiguan.data.response.DeviceInfoBean
import com.calsalia.app.yiguan.data.response.HomeBean
import com.calsalia.app.yiguan.data.response.HomeHotBean
import com.calsalia.app.yiguan.data.response.HomeItemBean
import com.calsalia.app.yiguan.data.response.InvitationInfoBean
import com.calsalia.app.yiguan.data.response.LoginUserInfo
import com.calsalia.app.yiguan.data.response.MessageBean
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.app.yiguan.data.response.NoticeBean
import com.calsalia.app.yiguan.data.response.ProjectBean
import com.calsalia.app.yiguan.data.response.PushMessageUpdateBean
import com.calsalia.app.yiguan.data.response.PushRegisterBean
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.app.yiguan.data.response.SettingVoiceBean
import com.calsalia.app.yiguan.data.response.TeamBean
import com.calsalia.app.yiguan.data.response.TypeBean
import com.calsalia.app.yiguan.data.response.UserInfo
import com.calsalia.library.baselib.ext.getMmkv
import com.calsalia.library.net.entity.base.ApiPagerResponse
import com.calsalia.library.net.entity.base.ApiResponse
import com.calsalia.library.net.parser.ResponseParser
import org.json.JSONObject
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.utils.GsonUtil
import rxhttp.wrapper.utils.JsonUtil

/**
 * Stateless Kotlin object, so every method can be called directly as UserRepository.method() and
 * calls can be made in any order.
 */
object UserRepository {
    //一键登录
    fun oneKeyLogin(token: String?): IAwait<LoginUserInfo> {
        // Sends the token as the form field accessToken; the parsed result is the same
        // LoginUserInfo type returned by the other login, refresh, role and invitation calls.
        return RxHttp.postForm("v1/login/action/oneClickLogin")
            .add("accessToken", token)
            .toParser(object : ResponseParser<LoginUserInfo>() {})
    }

    //发送手机验证码
    fun getAuthCode(mobile: String): IAwait<String> {
        // The appName value is a fixed literal, the same one getUserPrivacy sends as a query
        // parameter.
        return RxHttp.postForm("v1/login/action/sendAuthCode")
            .add("mobile", mobile)
            .add("appName", "yougongyiguan")
            .toParser(object : ResponseParser<String>() {})
    }

    //获取用户可用的角色列表
    fun getRoleData(): IAwait<List<RoleItemBean>> {
        // Plain GET with no parameters, decoded straight into a list of RoleItemBean.
        return RxHttp.get("v1/roles/action/findRolesWithTenants").toParser(object : ResponseParser<List<RoleItemBean>>() {})
    }

    //获取用户信息
    fun getCurrentUserInfo(): IAwait<UserInfo> {
        return RxHttp.get("v1/users/action/getCurrentUser").toParser(object : ResponseParser<UserInfo>() {})
    }

    //手机号验证码登录
    fun loginByAuthCode(mobile: String, smsCode: String, smsId: String): IAwait<LoginUserInfo> {
        // All three values go in the form body under the keys authCode, mobile and smsId.
        return RxHttp.postForm("v1/login/authentication/mobile")
            .add("authCode", smsCode)
            .add("mobile", mobile)
            .add("smsId", smsId)
            .toParser(object : ResponseParser<LoginUserInfo>() {})
    }

    //注册推送
    fun jPushRegister(pushRegisterBean: PushRegisterBean): IAwait<ApiResponse<Any>> {
        // The bean is serialized with Gson to a JSON string, and addAll places its fields into the
        // JSON request body.
        return RxHttp.postJson("v1/messagePush/saveOrUpdateMessagePushDevice")
            .addAll(GsonUtil.toJson(pushRegisterBean))
            .toParser(object : ResponseParser<ApiResponse<Any>>() {})
    }

    //更新推送消息内容
    fun updatePushMessage(pushMessageUpdateBean: PushMessageUpdateBean): IAwait<ApiResponse<Any>> {
        return RxHttp.postJson("v1/messagePush/updateMessagePushRecord")
            .addAll(GsonUtil.toJson(pushMessageUpdateBean))
            .toParser(object : ResponseParser<ApiResponse<Any>>() {})
    }

    //刷新Token
    fun refreshToken(accessToken: String): IAwait<LoginUserInfo> {
        // The argument named accessToken is posted under the form key refreshToken.
        return RxHttp.postForm("v1/login/refreshAccessToken")
            .add("refreshToken", accessToken)
            .toParser(object : ResponseParser<LoginUserInfo>() {})
    }


    //获取首页数据
    fun getHomeData(): IAwait<HomeBean> {
        val request = RxHttp.get("/v1/homepage/action/homepage")
        return request.toParser(object : ResponseParser<HomeBean>() {})
    }

    //获取首页动态监测数据
    fun getHomePageHot(): IAwait<HomeHotBean> {
        val request = RxHttp.get("/v1/hotspot/action/getTop5ActiveHotspotList")
        // A fixed sourceType of 1 is always added as a query parameter.
        request.add("sourceType", 1)
        return request.toParser(object : ResponseParser<HomeHotBean>() {})
    }

    //获取首页列表数据
    fun getHomePageList(): IAwait<List<HomeItemBean>> {
        // Same endpoint as getNavBottomMenu, but called without a projectId parameter.
        return RxHttp.get("v1/menus/action/findAppMenuForRole").toParser(object : ResponseParser<List<HomeItemBean>>() {})
    }


    //获取项目数据
    fun getTabProjectList(
        sortType: Int,
        businessTypeId: Int,
        projectNature: String,
    ): IAwait<List<ProjectBean>> {
        // All three filters are sent as query parameters; none is skipped for zero or empty
        // values.
        val request = RxHttp.get("/v1/engineeringSchedule/action/getBProjectsByCurrentUser")
        request.add("sortType", sortType)
        request.add("businessTypeId", businessTypeId)
        request.add("projectNature", projectNature)
        return request.toParser(object : ResponseParser<List<ProjectBean>>() {})
    }

    //获取项目分类列表
    fun getTypeList(): IAwait<List<TypeBean>> {
        val request = RxHttp.get("/v1/engineeringSchedule/action/getProjectBusinessTypeList")
        return request.toParser(object : ResponseParser<List<TypeBean>>() {})
    }

    //获取团队列表
    fun getTeamData(): IAwait<List<TeamBean>> {
        val request = RxHttp.get("v1/teamManage/action/teamManegeList")
        return request.toParser(object : ResponseParser<List<TeamBean>>() {})
    }

    //获取当前用户未读消息总数
    fun getUnReadMsgCount(): IAwait<Int> {
        // The response body is decoded as a bare Int count.
        val request = RxHttp.get("v1/noticeCenter/action/getNoticeTotalCountByCurrUser")
        return request.toParser(object : ResponseParser<Int>() {})
    }

    //选择角色
    fun selectRole(roleId: Int, tenantId: Int): IAwait<LoginUserInfo> {
        val request = RxHttp.postJson("v1/roles/action/generateTokenForRole")
        val json = JSONObject()
        // A tenantId of 0 means no tenant, so the key is left out of the body. For example,
        // selectRole(5, 0) posts {"roleId":5}, while selectRole(5, 7) posts
        // {"tenantId":7,"roleId":5}.
        if (tenantId != 0) {
            json.put("tenantId", tenantId)
        }
        json.put("roleId", roleId)
        // The body is passed as a JSON string built with org.json, rather than through Gson as in
        // the push calls.
        request.addAll(json.toString())
        return request.toParser(object : ResponseParser<LoginUserInfo>() {})
    }

    //获取消息列表
    fun getMessageData(
        earliestUnreadFlag: Int,
        messageKind: Int,
        pageNum: Int,
        pageSize: Int,
    ): IAwait<MessageBean> {
        // The path puts messageKind before earliestUnreadFlag, which is the reverse of the
        // parameter order. For example, getMessageData(1, 3, 2, 20) requests
        // /v1/noticeCenter/action/paginateNotices/3/1 with pageNum=2, pageSize=20 and
        // source=android.
        val request = RxHttp.get("/v1/noticeCenter/action/paginateNotices/$messageKind/$earliestUnreadFlag")
        request.add("pageNum", pageNum)
        request.add("pageSize", pageSize)
        request.add("source", "android")
        return request.toParser(object : ResponseParser<MessageBean>() {})
    }

    //获取消息详情
    fun getNoticeById(id: Int): IAwait<MessageDetailBean> {
        // The notice id goes into the path, and the fixed source value is added as a query
        // parameter, as in getMessageData.
        val request = RxHttp.get("/v1/noticeCenter/action/getNoticeById/$id")
        request.add("source", "android")
        return request.toParser(object : ResponseParser<MessageDetailBean>() {})
    }

    //消息忽略 单条传一个元素
    fun ignoreMessage(ids: List<Int>): IAwait<Boolean> {
        // Copies each id into a Gson JsonArray in list order. An empty list still posts "ids":[]
        // together with the status.
        val jsonArray = JsonArray()
        for (id in ids) {
            jsonArray.add(id)
        }
        val json = JsonObject()
        // The status value 2 is always sent for every id in the batch.
        json.addProperty("dealStatus", 2)
        json.add("ids", jsonArray)
        val request = RxHttp.postJson("/v1/noticeCenter/action/batchUpdNoticeRecords")
        request.addAll(json.toString())
        return request.toParser(object : ResponseParser<Boolean>() {})
    }

    //获取当前用户的消息数量
    fun getNoticeCount(): IAwait<NoticeBean> {
        val request = RxHttp.get("/v1/noticeCenter/action/getNoticeCountByCurrUser")
        // Always queries with messageKind 0; callers cannot choose another kind here.
        request.add("messageKind", 0)
        return request.toParser(object : ResponseParser<NoticeBean>() {})
    }

    //获取语音设置列表
    fun getVoiceInfo(): IAwait<List<SettingVoiceBean>> {
        val request = RxHttp.get("v1/tts/action/getVoiceData")
        return request.toParser(object : ResponseParser<List<SettingVoiceBean>>() {})
    }

    //登记设备
    fun deviceSignIn(deviceInfoBean: DeviceInfoBean): IAwait<ApiResponse<Any>> {
        val request = RxHttp.postJson("v1/devices/actions/signIn")
        // Serialized the same way as jPushRegister: the Gson JSON of the bean becomes the request
        // body.
        request.addAll(GsonUtil.toJson(deviceInfoBean))
        return request.toParser(object : ResponseParser<ApiResponse<Any>>() {})
    }

    //删除项目
    fun deleteProject(projectId: Int): IAwait<Boolean> {
        // Posted as JSON with the project id only in the path and no body fields added.
        val request = RxHttp.postJson("/v1/project/deleteProject/$projectId")
        return request.toParser(object : ResponseParser<Boolean>() {})
    }

    //接受或拒绝邀请
    fun acceptOrRejectedInvitation(invitationId: Int, acceptStatus: Boolean): IAwait<LoginUserInfo> {
        val request = RxHttp.postJson("v1/addressBook/action/acceptInvitation/byApp")
        val json = JSONObject()
        // Both fields go into a JSON body; the Boolean is written as a JSON true or false.
        json.put("acceptStatus", acceptStatus)
        json.put("invitationId", invitationId)
        request.addAll(json.toString())
        return request.toParser(object : ResponseParser<LoginUserInfo>() {})
    }

    //收到的邀请
    fun getInvitationInfo(): IAwait<InvitationInfoBean> {
        val request = RxHttp.get("v1/addressBook/getInvitationByMobile")
        // Reads the mobile saved under user_mobile in MMKV. It is null when nothing has been
        // stored under that key.
        val mobile: String? = getMmkv().decodeString("user_mobile")
        request.add("mobile", mobile)
        return request.toParser(object : ResponseParser<InvitationInfoBean>() {})
    }

    //获取LongCoin地址
    fun getLongCoinUrl(): IAwait<String> {
        val request = RxHttp.get("v1/menus/action/getLongCoinUrl")
        return request.toParser(object : ResponseParser<String>() {})
    }

    //获取应用控制配置
    fun getAppConfigInfo(): IAwait<AppConfigBean> {
        val request = RxHttp.get("v1/openApi/action/getAppControlConfig")
        return request.toParser(object : ResponseParser<AppConfigBean>() {})
    }

    //提交企业认证信息
    fun enterPriseAuth(
        enterPriseName: String,
        contacts: String,
        phone: String,
    ): IAwait<AuthResultBean> {
        val request = RxHttp.postJson("/v1/homepage/action/saveEnterpriseApplication")
        val json = JsonObject()
        // Maps the arguments to server field names: contacts, contactsMobile for phone, and
        // enterpriseName.
        json.addProperty("contacts", contacts)
        json.addProperty("contactsMobile", phone)
        json.addProperty("enterpriseName", enterPriseName)
        // The submitting mobile comes from the same MMKV key as getInvitationInfo, not from the
        // phone argument.
        json.addProperty("submitMobile", getMmkv().decodeString("user_mobile"))
        // The Gson JsonObject is converted to a map with JsonUtil.toMap before addAll, where the
        // other JSON posts pass a string.
        request.addAll(JsonUtil.toMap(json))
        return request.toParser(object : ResponseParser<AuthResultBean>() {})
    }

    //获取隐私协议配置
    fun getUserPrivacy(): IAwait<List<ConfigBean>> {
        val request = RxHttp.get("v1/openApi/privacy")
        request.add("appName", "yougongyiguan")
        return request.toParser(object : ResponseParser<List<ConfigBean>>() {})
    }

    //分页获取当前用户关联的项目
    fun getProjectList(pageNum: Int): IAwait<ApiPagerResponse<AssociatedProjectInfo>> {
        val request = RxHttp.get("v1/projects/action/getProjectByCurrentUser")
        request.add("pageNum", pageNum)
        // The page size is fixed at 20, so callers only step pageNum.
        request.add("pageSize", 20)
        // Parsed into ApiPagerResponse, the only paged wrapper among these calls.
        return request.toParser(object : ResponseParser<ApiPagerResponse<AssociatedProjectInfo>>() {})
    }

    //获取所选项目对应的底部导航菜单
    fun getNavBottomMenu(projectId: String): IAwait<List<HomeItemBean>> {
        val request = RxHttp.get("v1/menus/action/findAppMenuForRole")
        // The project id is sent as a query parameter on the same menu endpoint that
        // getHomePageList calls without it.
        request.add("projectId", projectId)
        return request.toParser(object : ResponseParser<List<HomeItemBean>>() {})
    }

}
