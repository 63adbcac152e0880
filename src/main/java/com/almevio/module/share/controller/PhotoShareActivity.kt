/*
 * Shows a just-saved photo with a single row of share targets and turns taps into shares,
 * navigation and tracked events. The companion launcher builds the start intent, either at once
 * or, when ad 1004 is shown, later from a PermissionTask callback. onCreate reads the extras,
 * sizes the grid from ShareHelper.resolveList, and finishes early when the media extra is missing
 * or no share target resolves. initViews then builds the share items and loads the picture with
 * Glide. An entranceFlag of 1 marks the edit entrance, which changes back navigation; 0 selects
 * the camera page and event names.
 */
package com.almevio.module.share.controller

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.almevio.camera.R
import com.almevio.module.edit.bean.MediaBean
import com.almevio.module.gallery.controller.AlbumActivity
import com.almevio.module.main.controller.HomeActivity
import com.almevio.module.rate.RateHelper
import com.bumptech.glide.Glide
import com.quaberio.base.OneActivity
import com.ully.android.PackageUtils
import unnamed.AppBootstrap
import unnamed.BaseEventTracker
import unnamed.PermissionTask
import unnamed.ShareAdapter
import unnamed.ShareHelper
import unnamed.ShareItem

class PhotoShareActivity : OneActivity(), View.OnClickListener {

    private lateinit var backView: ImageView
    private lateinit var homeView: View
    private lateinit var pictureView: ImageView
    private lateinit var shareRecyclerView: RecyclerView
    private lateinit var adapter: ShareAdapter

    private var mediaBean: MediaBean? = null
    /**
     * True when the launcher showed ad 1004 before starting this screen; showAd then skips loading
     * banner 1088.
     */
    private var adSaveShowSuccess = false
    /**
     * Values other than 0 and 1 get the edit page and event names but not the edit back
     * navigation, because isEditEntrance checks for 1 while the name choices check for 0.
     */
    private var entranceFlag: Int = 0
    private val maxShareItems = 6
    /**
     * Replaced by computeSpanCount before the layout is built; 0 means there is nothing to share.
     */
    private var spanCount = maxShareItems
    /**
     * Stores an IntentFrom ordinal and is read from the intent only on the edit entrance, so other
     * entrances keep NORMAL.
     */
    private var editFrom = IntentFrom.NORMAL.ordinal

    companion object Launcher {

        /**
         * Same as launchWithFinish with closeParent false, so the caller stays open.
         */
        fun launch(context: Activity, mediaBean: MediaBean, entranceFlag: Int, editFrom: IntentFrom?) {
            launchWithFinish(context, mediaBean, entranceFlag, editFrom, false)
        }

        fun launchWithFinish(
            context: Activity,
            mediaBean: MediaBean,
            entranceFlag: Int,
            editFrom: IntentFrom?,
            closeParent: Boolean
        ) {
            // When this returns true, the start is deferred to the PermissionTask callback, which
            // runs after show(1004, task); the extra set there records that ad 1004 was shown.
            val adShown = AppBootstrap.getInstance().showAd(1004, context)
            if (adShown) {

                val task = PermissionTask(object : PermissionTask.PermissionCallback {
                    override fun onPermissionGranted() {
                        val intent = Intent(context, PhotoShareActivity::class.java)
                        intent.putExtra("extra_ad_save_show_success", true)
                        intent.putExtra("extra_media_bean", mediaBean)
                        intent.putExtra("extra_entrance_flag", entranceFlag)
                        intent.putExtra("extra_entrance_edit_from", editFrom?.ordinal)
                        // The check runs before startActivity, so an edit launch without editFrom
                        // starts nothing; in the deferred branch the exception is thrown from
                        // inside the callback.
                        if (entranceFlag == 1 && editFrom == null) {
                            throw IllegalArgumentException("Edit entrance,the intentFrom is necessary")
                        }
                        context.startActivity(intent)
                        // The caller is finished only after the new screen has been started.
                        if (closeParent) {
                            context.finish()
                        }
                    }
                }, 1004)
                AppBootstrap.getInstance().show(1004, task)

            } else {

                val intent = Intent(context, PhotoShareActivity::class.java)
                intent.putExtra("extra_ad_save_show_success", false)
                intent.putExtra("extra_media_bean", mediaBean)
                intent.putExtra("extra_entrance_flag", entranceFlag)
                intent.putExtra("extra_entrance_edit_from", editFrom?.ordinal)
                if (entranceFlag == 1 && editFrom == null) {
                    throw IllegalArgumentException("Edit entrance,the intentFrom is necessary")
                }
                context.startActivity(intent)
                if (closeParent) {
                    context.finish()
                }
            }
        }

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (destroyed) {
            return
        }
        parseIntent(this.intent)
        // parseIntent calls finish when the media extra is missing, and returning here keeps the
        // layout from being inflated.
        if (isFinishing) {
            return
        }
        setContentView(R.layout.activity_share)
        // With no resolvable share targets, the screen closes right after inflating its layout.
        if (spanCount == 0) {
            finish()
            return
        }
        initViews()
    }

    private fun parseIntent(launchIntent: Intent?) {
        launchIntent?.let { intent ->
            val mediaParcelable: MediaBean? = intent.getParcelableExtra("extra_media_bean")
            // Every other extra is read only when the media bean is present, so a bad intent
            // leaves the defaults and only finishes.
            if (mediaParcelable != null) {
                mediaBean = mediaParcelable
                entranceFlag = intent.getIntExtra("extra_entrance_flag", 0)
                adSaveShowSuccess = intent.getBooleanExtra("extra_ad_save_show_success", false)
                if (isEditEntrance()) {
                    editFrom = intent.getIntExtra("extra_entrance_edit_from", IntentFrom.NORMAL.ordinal)
                }
                computeSpanCount()
                return
            }
        }
        finish()
    }

    private fun computeSpanCount() {
        // 根据 ShareHelper.resolveList 的个数来计算 Item 的个数，最多 6 个，至少是 0 个
        val resolves = ShareHelper.resolveList(this)
        // For example, 4 resolves give 4 columns and 10 resolves give 6.
        spanCount = Math.min(maxShareItems, resolves.size)
    }

    private fun initViews() {
        backView = findViewById<ImageView>(R.id.share_back)!!
        if (isEditEntrance()) {
            val drawable = resources.getDrawable(R.drawable.icon_share_edit)
            backView.setImageDrawable(drawable)
        } else {
            // Queued on the view, so the rate prompt runs after onCreate returns, and only outside
            // the edit entrance.
            backView.post { RateHelper.show(this, "photo", 500L, false) }
        }
        homeView = findViewById<View>(R.id.share_home)!!
        pictureView = findViewById<ImageView>(R.id.share_picture)!!
        shareRecyclerView = findViewById<RecyclerView>(R.id.share_rv)!!
        backView.setOnClickListener(this)
        homeView.setOnClickListener(this)
        // There is one column per allowed item, and createShareItems returns at most spanCount
        // items, so they all fit in one row.
        val gridLayoutManager = GridLayoutManager(this, spanCount)
        shareRecyclerView.layoutManager = gridLayoutManager
        adapter = ShareAdapter(this, createShareItems())
        adapter.setOnItemClickListener { view, position ->
            shareTo(adapter.getItem(position) as ShareItem?)
        }
        shareRecyclerView.adapter = adapter
        // The non-null assertion holds because parseIntent finishes the screen when the media bean
        // is missing, and onCreate returns before initViews.
        Glide.with(this)
                .load(mediaBean!!.uri)
                .asBitmap()
                .placeholder(R.drawable.icon_photo_default)
                .into(pictureView)
        showAd()
    }

    private fun showAd() {
        // The banner is loaded only when no ad was shown at launch.
        if (!adSaveShowSuccess) {
            val adContainer = findViewById<ViewGroup>(R.id.ad_container)
            AppBootstrap.getInstance().load(1088, adContainer, R.anim.ad_translate)
        }
    }

    private fun createShareItems(): List<ShareItem> {
        // 应用列表 Item 至少 1 个、最多 6 个
        val resolves: List<ResolveInfo> = ShareHelper.resolveList(this)
        // 最后一个 Item 是固定的“更多”
        val maxOthers = spanCount - 1
        // The list is filled in three stages: installed preferred packages, then other resolves,
        // then "more", which always comes last.
        val shareItemAppList: MutableList<ShareItem> = ArrayList()
        val possibleOthers: Array<String> = ShareHelper.packageNames()
        for (packageName in possibleOthers) {
            // Installed names from ShareHelper.packageNames() come first, up to maxOthers of them.
            if (shareItemAppList.size < maxOthers && PackageUtils.isInstalled(this, packageName)) {
                val packageInfo: PackageInfo = PackageUtils.getPackageInfo(this, packageName)
                val shareItem = ShareItem.fromPackageInfo(this, packageInfo)
                shareItemAppList.add(shareItem)
            }
        }
        // Remaining app slots are filled in order from the resolve list, leaving out the apps
        // already added. For example, with 9 resolves the grid has 6 columns and 5 app slots; if 2
        // preferred apps are installed, the first 3 other resolves fill the rest.
        val preferred = shareItemAppList.map { it.packageName }
        for (resolveInfo: ResolveInfo in resolves) {
            if (shareItemAppList.size >= maxOthers) {
                break
            }
            if (resolveInfo.activityInfo.packageName !in preferred) {
                shareItemAppList.add(ShareItem.fromResolveInfo(this, resolveInfo))
            }
        }
        // 固定的“更多”
        shareItemAppList.add(ShareItem(
                ShareHelper.morePackageName(),
                "",
                resources.getDrawable(R.drawable.icon_share_more),
                getString(R.string.share_item_more)
        ))
        // For example, when spanCount is 1, maxOthers is 0 and the list holds only the "more"
        // item.
        return shareItemAppList
    }

    /**
     * A null item or a missing uri does nothing and sends no event. The "more" item is recognised
     * by its package name, because its activity name is empty.
     */
    private fun shareTo(shareItem: ShareItem?) {
        shareItem?.let { s ->
            mediaBean?.uri?.let { uri ->
                if (s.packageName == ShareHelper.morePackageName()) {
                    ShareHelper.shareToSystem(this, uri)
                } else {
                    ShareHelper.shareToApp(this, s.packageName, s.activityName, uri)
                }
                // The event name follows the same 0-versus-other rule as getPageName.
                if (entranceFlag == 0) {
                    BaseEventTracker.event("camera_share_c").param("eb_key1", s.packageName).send()
                } else {
                    BaseEventTracker.event("share_c").param("eb_key1", s.packageName).send()
                }
            }
        }
    }

    private fun isEditEntrance(): Boolean {
        return entranceFlag == 1
    }

    override fun onClick(v: View?) {
        // On the edit entrance, back opens the album without finishing this screen; otherwise the
        // screen just closes.
        if (v == backView) {
            if (isEditEntrance()) {
                AlbumActivity.startAlbum(this, false)
                return
            }
            finish()
        } else if (v == homeView) {
            // The home button goes home on every entrance, without finishing this screen here.
            HomeActivity.startClearTop(this)
        }
    }

    override fun onBackPressed() {
        if (destroyed) {
            return
        }
        // On the edit entrance, system back goes home and closes this screen instead of returning
        // to the previous one.
        if (isEditEntrance()) {
            HomeActivity.startClearTop(this)
            finish()
            return
        }
        super.onBackPressed()
    }

    /**
     * Only an entranceFlag of 0 gives the camera page name; every other value gives the edit one.
     */
    override fun getPageName(): String {
        return if (entranceFlag == 0) {
            "camera_share"
        } else "edit_share"
    }
}
