/*
 * Builds the settings screen: it shows the stored phone number and user name, opens privacy and
 * agreement web pages, shows an optional coin entry, and confirms logout. Startup binds the views
 * first, then reads values saved with getMmkv and starts the view model requests, then attaches
 * click handlers. The privacy list starts as two local entries and is replaced when the view model
 * sends a non-empty list. The coin row stays visible only while the view model holds a non-empty
 * URL, and its click reads that same value.
 */
package com.calsalia.app.yiguan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ConfigBean
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.viewmodel.SettingViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.getMmkv
import com.calsalia.library.baselib.ext.jump2H5WithTitle
import com.calsalia.library.baselib.ext.toStartActivity

import widget.dialog.OnWeakClickListener
import widget.dialog.WeakDialog

/**
 * The layout comes from the constructor parameter, with the settings layout as its default, and
 * getLayoutId returns it.
 */
class SettingActivity(private val layoutId: Int = R.layout.activity_setting):BaseVmActivity<SettingViewModel>(),View.OnClickListener {


    companion object{
        /**
         * 跳转到设置页
         */
        fun start(context: Context) {
            toStartActivity(context, SettingActivity::class.java)
        }
    }
    private lateinit var tvPhone : TextView
    private lateinit var tvUserLogo : TextView
    private lateinit var tvUserName : TextView
    private lateinit var llUserPrivacy : LinearLayout
    private lateinit var vSecondLine : LinearLayout
    private lateinit var llSecretPrivacy : LinearLayout
    private lateinit var tvLogout : TextView
    private lateinit var llLongCoin:LinearLayout
    /**
     * -1 means no user id was stored, and it also stops the coin URL request.
     */
    private var userId : Int = -1
    /**
     * Index 0 holds the privacy page and index 1 the user agreement page; onClick depends on this
     * order.
     */
    private lateinit var privacyList : List<ConfigBean>
    override fun initObserver() {
        // An empty or null server list falls back to the local entries, so the two-index lookups
        // in onClick still find the pages.
        mViewModel.userPrivacyList.observe(this, Observer {listNetConfig->
            privacyList = if(listNetConfig.isNullOrEmpty()){
                getLocalPrivacy()
            } else {
                listNetConfig
            }
        })
       // The coin row and the separator line show or hide together.
       mViewModel.longCoinUrl.observe(this, Observer { url->
               if(StringUtils.isNotEmpty(url)){
                   llLongCoin.visibility=View.VISIBLE
                   vSecondLine.visibility=View.VISIBLE
               }else{
                   llLongCoin.visibility=View.GONE
                   vSecondLine.visibility=View.GONE
               }
       })

    }

    override fun getLayoutId(): Int  =layoutId


    /**
     * The order matters: initUserData writes text into views that initView must bind first.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initView()
        initUserData()
        initAction()
    }

    private fun initView(){
        tvPhone = findViewById(R.id.tv_phone)
        tvUserLogo = findViewById(R.id.tv_user_logo_id)
        tvUserName = findViewById(R.id.tv_user_name_id)
        llUserPrivacy = findViewById(R.id.ll_user_privacy_id)
        vSecondLine = findViewById(R.id.v_second_line_id)
        llSecretPrivacy = findViewById(R.id.ll_secret_privacy_id)
        tvLogout = findViewById(R.id.tv_logout_id)
        llLongCoin= findViewById(R.id.ll_long_coin)
    }
    private fun initUserData(){
        userId = getMmkv().decodeInt("user_id",-1)
        mToolbar.setCenterTitle(resources.getString(R.string.user_center))
        mToolbar.getBaseToolBar().setNavigationIcon(R.mipmap.ic_image_back)
        mToolbar.getBaseToolBar().setNavigationOnClickListener {finish() }
        // With no stored phone the label keeps its layout text. With a stored phone it becomes the
        // prefix plus the number.
        var phone =  getMmkv().decodeString("user_mobile")
        if(phone != null ){
            val builder =  StringBuilder()
            builder.append("手机号：")
            builder.append(phone)
            tvPhone.setText(builder.toString())
        }
        val userName =  getMmkv().decodeString("user_name")
        // An empty or missing name shows the guest label in both the badge and the name field.
        if(StringUtils.isEmpty(userName)){
            tvUserLogo.text = "游客"
            tvUserName.text = "游客"
        } else {
            userName?.apply {
                val length = this.length
                // The badge shows the last two characters, so a three-character name of ABC shows
                // BC. A name of two characters or fewer is shown whole.
                if(length >2){
                    val substring = userName!!.substring(length-2, length)
                    tvUserLogo.text = substring
                } else {
                    tvUserLogo.text = userName
                }
                tvUserName.text = userName
            }
        }
        // The local list is set before the request so taps still work before any response arrives.
        privacyList = getLocalPrivacy()
        mViewModel.getUserPrivacy()
        // The coin URL is requested only when a user id was stored.
        if(userId!=-1){
            mViewModel.getLongCoinUrl()
        }
    }

    /**
     * 初始化点击事件
     */
    private fun initAction(){
        llUserPrivacy.setOnClickListener(this)
        llSecretPrivacy.setOnClickListener(this)
        tvLogout.setOnClickListener(this)
        llLongCoin.setOnClickListener(this)
    }

    /***
     * 设置是否显示toolbar
     */
    override fun showToolBar(): Boolean {
        return true
    }

    /**
     * 跳转到H5页面
     */
    private fun jump2Web(url : String?){
        jump2H5WithTitle(mContext, url)
    }
    override fun onClick(v: View) {
        when(v.id){
            R.id.ll_user_privacy_id->{
                // The user agreement row opens index 1 of the list.
                jump2Web(privacyList[1].value)

            }
            R.id.ll_secret_privacy_id->{
                // The secret privacy row opens index 0 of the list.
                jump2Web(privacyList[0].value)
            }
            R.id.tv_logout_id->{
                //创建提示框
                var confirmDialog = WeakDialog.Builder(this).run{
                    title = "您确认要退出登录吗？"
                    canceledOnTouchOutside = false
                    negativeText = "取消"
                    negativeListener = OnWeakClickListener { dialog, which -> }
                    positiveText = "确认"
                    // On confirm, the shared event view model logs the device out, then the code
                    // opens the auth code login screen.
                    positiveListener = OnWeakClickListener { dialog, which ->
                        //退出登录处理
                        eventViewModel.deviceLogOut()
                        val intent = Intent(this@SettingActivity, LoginByAuthCodeActivity::class.java)
                        /* 清空其他界面 */intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        this@SettingActivity.startActivity(intent)
                    }
                    WeakDialog(this)
                }
                confirmDialog.show()

            }
            R.id.ll_long_coin->{
                // The URL is checked again when the row is tapped, because the row could have been
                // tapped before the value was reset.
                if( StringUtils.isNotEmpty(mViewModel.longCoinUrl.value)){
                    jump2Web(mViewModel.longCoinUrl.value)
                }
            }
        }
    }
    /**
     * 本地配置隐私
     */
    private fun getLocalPrivacy(): List<ConfigBean> {
        // Entries are added with privacy first and the user agreement second, to match the indices
        // onClick reads.
        val list  = arrayListOf<ConfigBean>()
        //保密
        var bean = ConfigBean()
        var privacyDesc = resources.getString(R.string.user_privacy)
        bean.setDesc(privacyDesc)
        bean.setValue("https://h5.example/privacy.html")
        list.add(bean)
        //用户
        bean = ConfigBean()
        var protocolDesc = resources.getString(R.string.user_protocol)
        bean.setDesc(protocolDesc)
        bean.setValue("https://h5.example/user.html")
        list.add(bean)
        return  list
    }
}
