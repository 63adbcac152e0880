/*
 * Drives a store item's download progress button through three states: 0 shows a get or free
 * label, 1 shows download progress, and 2 shows the apply label. bindRes or bindResInfo sets which
 * resource the button stands for, and refreshState then derives the state from a valid local
 * record, or else from the download task found by resPath or by the built-in URL. While the button
 * is attached, download callbacks, ResChangeEvent posts and reward results that match contentId
 * call refreshState or startDownload again. A tap applies the resource, shows an update dialog,
 * opens the reward video dialog or starts a download, and each of these paths except the update
 * dialog sends a tracking event.
 */
package com.almevio.module.store.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.db.FilterEntity;
import com.almevio.db.StickerEntity;
import com.almevio.db.TemplateEntity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.LocalResManager.ResType;
import com.almevio.module.store.RewardManager;
import com.almevio.module.store.ResourceDownloader;
import com.quaberio.progressroundbutton.AnimDownloadProgressButton;
import com.space.dlmodule.DLDownLoadManager;
import com.space.dlmodule.DownloadListener;
import com.space.dlmodule.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ActivityStack;
import unnamed.AppBootstrap;
import unnamed.BuiltInResIds;
import unnamed.CloseEvent;
import unnamed.DownloadTask;
import unnamed.EventTracker;
import unnamed.NewLineSpan;
import unnamed.PackageChangeEvent;
import unnamed.ResChangeEvent;
import unnamed.ResourceItem;

/**
 * The button is its own click listener, and its state int (0, 1 or 2) is read back by
 * startDownload, which does nothing unless the state is 0.
 */
public class StoreDownloadButton extends AnimDownloadProgressButton implements View
    .OnClickListener, RewardManager.RewardListener, DownloadListener {

  public static final int STYLE_TRANS_CYAN = 1;
  public static final int STYLE_CYAN = 2;
  public static final int STYLE_TRANS_GRAY = 3;
  /**
   * Color set for the idle and apply states; download states use updateFreeColors instead, which
   * overrides part of this style.
   */
  private int buttonStyle = STYLE_CYAN;

  private ApplyInterceptor applyInterceptor;
  /**
   * Only the value 1 is tested: it forces STYLE_CYAN, selects the shop_detail tracking events,
   * posts PackageChangeEvent on completion and triggers the report in startDownload.
   */
  private int sourceType;

  private boolean useResInfo;
  /**
   * When non-null, a tap applies at once and skips the version, record and network checks.
   */
  private ResourceItem resInfo;
  private String contentId;
  /**
   * Download URL of the resource; it is hashed to find the task and compared with task URLs in
   * isSameResource.
   */
  private String resPath;
  private LocalResManager.ResType resType;
  /**
   * Compared in isVersionOutdated with the app's integer resource for the bound type.
   */
  private int resVersion;
  /**
   * After refreshState(true), at most one of these three records is non-null, the one matching
   * resType; a non-null record means the resource is installed and valid.
   */
  private StickerEntity stickerRes;
  private FilterEntity filterRes;
  private TemplateEntity templateRecord;

  /**
   * refreshTexts replaces any null or empty label with its default string, so passing an empty
   * string to a setter restores the default.
   */
  private String applyStr, getStr, freeStr;
  /**
   * With allowFree set and contentId not yet rewarded, the idle label is getStr and a tap opens
   * the reward video dialog; otherwise the label is freeStr and a tap downloads.
   */
  private boolean allowFree;
  private String videoHint;
  private String statsPageName;

  private ResUpdateDialog tipDialog;
  private VideoDialog videoDialog;

  public StoreDownloadButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Colors are applied before any binding, so the button draws in the default STYLE_CYAN until
    // setButtonStyle changes it.
    updateStyleColors();
    setOnClickListener(this);

    getTextPaint().setTypeface(NewLineSpan.getTypeface());
  }

  public StoreDownloadButton(Context context) {
    this(context, null);
  }

  public void setApplyFrom(int sourceType) {
    setSourceType(sourceType, null);
  }

  /**
   * The interceptor may be null; applyResource consults it only for taps, not for apply().
   */
  public void setSourceType(int sourceType, ApplyInterceptor interceptor) {
    this.sourceType = sourceType;
    this.applyInterceptor = interceptor;

    // Source type 1 overrides any style set earlier, though a later setButtonStyle call still
    // takes effect.
    if (this.sourceType == 1) {
      setButtonStyle(STYLE_CYAN);
    }
  }

  public void setVideoHint(boolean allowFree, String videoHint) {
    this.allowFree = allowFree;
    this.videoHint = videoHint;
    // Passes false, so cached local records are kept and only the state and label are recomputed
    // with the new allowFree flag.
    refreshState(false);
  }

  public void setButtonStyle(int style) {
    buttonStyle = style;
    updateStyleColors();
  }

  private void updateStyleColors() {
    // The border color is the same for every style; only the fill and text colors vary.
    setProgressBtnBackgroundColor(getResources().getColor(R.color.download_btn_border));
    switch (buttonStyle) {
      case STYLE_TRANS_CYAN:
        setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
        setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
        setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
        invalidate();
        break;
      case STYLE_CYAN:
        setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_sameborder));
        setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
        setTextColor(getResources().getColor(R.color.download_btn_text_white));
        invalidate();
        break;
      case STYLE_TRANS_GRAY:
        setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_f6f6f6));
        setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_f6f6f6));
        setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
        invalidate();
        break;
    }
  }

  /**
   * Colors used while downloading: text always takes the border-matching color, and STYLE_CYAN
   * switches to a white fill. An unknown style value matches no case, so only the border and text
   * colors change and no invalidate is issued.
   */
  private void updateFreeColors() {
    setProgressBtnBackgroundColor(getResources().getColor(R.color.download_btn_border));
    setTextColor(getResources().getColor(R.color.download_btn_text_sameborder));
    switch (buttonStyle) {
      case STYLE_TRANS_CYAN:
        setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
        setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
        invalidate();
        break;
      case STYLE_CYAN:
        setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_white));
        setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_white));
        invalidate();
        break;
      case STYLE_TRANS_GRAY:
        setProgressBtnBackgroundSecondColor(getResources().getColor(R.color.download_btn_fill_f6f6f6));
        setTextCoverColor(getResources().getColor(R.color.download_btn_text_cover_f6f6f6));
        invalidate();
        break;
    }
  }

  /**
   * Binds by path and id; refreshState(true) then queries the local record again, so the state
   * reflects what is installed now.
   */
  public void bindRes(LocalResManager.ResType type, String resPath, String resId, int version) {
    useResInfo = false;
    // A button rebound from bindResInfo must not apply that pack on a tap.
    resInfo = null;

    resType = type;
    this.resPath = resPath;
    contentId = resId;
    resVersion = version;

    refreshTexts();
    refreshState(true);
  }

  public void setStaticsPageName(String pageName) {
    statsPageName = pageName;
  }

  /**
   * Sets state 2 directly without looking at records or tasks, and resPath and resVersion keep the
   * values of any earlier binding. resInfo must be non-null because its id is read at once.
   */
  public void bindResInfo(LocalResManager.ResType type, ResourceItem resInfo) {
    resType = type;

    useResInfo = true;
    this.resInfo = resInfo;
    contentId = resInfo.getResId();

    refreshTexts();
    setState(2);
    setCurrentText(applyStr);
  }

  public void setBtnApplyStr(String str) {
    applyStr = str;
    refreshTexts();
  }

  public void setBtnGetStr(String str) {
    getStr = str;
    refreshTexts();
  }

  public void setBtnFreeStr(String str) {
    freeStr = str;
    refreshTexts();
  }

  /**
   * Called by each binder and each text setter, so the labels are filled before setCurrentText
   * uses them.
   */
  private void refreshTexts() {
    //default values
    applyStr = TextUtils.isEmpty(applyStr) ? getResources().getString(R.string.store_download_btn_1) : applyStr;
    getStr = TextUtils.isEmpty(getStr) ? getResources().getString(R.string.store_download_btn_2) : getStr;
    freeStr = TextUtils.isEmpty(freeStr) ? getResources().getString(R.string.store_download_btn_3) : freeStr;
  }

  /**
   * The task lookup tries the hash of resPath first, then the hash of the built-in URL for
   * contentId; a null hash skips the second lookup.
   */
  private void refreshState(boolean checkRes) {
    DownloadTask task = DLDownLoadManager.getInstance()
        .findTask(ResourceDownloader.hashOf(resPath));
    if (task == null) {
      String internalPath = ResourceDownloader.hashOf(BuiltInResIds.getBuiltInUrl(contentId));
      if (internalPath != null) {
        task = DLDownLoadManager.getInstance().findTask(internalPath);
      }
    }

    if (checkRes) {
      // Records of another type from an earlier binding are dropped with the check.
      stickerRes = null;
      filterRes = null;
      templateRecord = null;
      if (resType == ResType.STICKER) {
        stickerRes = LocalResManager.getInstance().findSticker(contentId);
        // A record whose resource fails isValid counts as not installed, so the button falls back
        // to the download states.
        if (stickerRes != null && !stickerRes.getRes().isValid()) {
          stickerRes = null;
        }
      } else if (resType == ResType.FILTER) {
        filterRes = LocalResManager.getInstance().findFilter(contentId);
        if (filterRes != null && !filterRes.getRes().isValid()) {
          filterRes = null;
        }
      } else if (resType == ResType.TEMPLATE) {
        templateRecord = LocalResManager.getInstance().findTemplate(contentId);
        if (templateRecord != null && !templateRecord.getRes().isValid()) {
          templateRecord = null;
        }
      }
    }

    // An installed record outranks any task: a valid sticker record shows apply even while a task
    // for the same URL still exists.
    if (stickerRes != null || filterRes != null || templateRecord != null) {
      updateStyleColors();
      setState(2);
      setCurrentText(applyStr);
    } else if (task == null) {
      updateStyleColors();
      setState(0);
      if (allowFree && !RewardManager.getInstance().isRewarded(contentId)) {
        setCurrentText(getStr);
      } else {
        setCurrentText(freeStr);
      }
    } else if (task.isDownloading()) {
      updateFreeColors();
      setState(1);
      // Progress comes from bytes; for example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
      // This branch sets no text.
      setProgress((float) task.getDownloadedBytes() * 100f / task.getTotalBytes());
    } else {
      updateStyleColors();
      setState(0);
      if (allowFree && !RewardManager.getInstance().isRewarded(contentId)) {
        setCurrentText(getStr);
      } else {
        setCurrentText(freeStr);
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration on attach and removal on detach come in matching pairs, so a detached button
    // receives no callbacks and is never registered twice with EventBus.
    ResourceDownloader.getInstance().addListener(this);
    EventBus.getDefault().register(this);
    RewardManager.getInstance().addListener(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ResourceDownloader.getInstance().removeListener(this);
    EventBus.getDefault().unregister(this);
    RewardManager.getInstance().removeListener(this);
  }

  @Subscribe
  public void onEvent(ResChangeEvent event) {
    // Only events for the bound id trigger a fresh record lookup; a null id never matches.
    if (event.resId != null && TextUtils.equals(event.resId, contentId)) {
      refreshState(true);
    }
  }

  @Override
  public void onStart(DownloadTask task) {
    if (!isSameResource(task)) {
      return;
    }
    // Start and resume only switch to download colors; the state and percentage change on the next
    // onProgress.
    updateFreeColors();
  }

  @Override
  public void onResume(DownloadTask task) {
    if (!isSameResource(task)) {
      return;
    }
    updateFreeColors();
  }

  @Override
  public void onProgress(DownloadTask task, int progress) {
    if (!isSameResource(task)) {
      return;
    }
    // refreshState(false) first sets the state and the byte-based progress, then the reported
    // value overrides it; the downloading branch writes no text, so the label is set here, for
    // example 42 becomes 42%.
    refreshState(false);

    setProgress(progress);
    setCurrentText(progress + "%");
  }

  @Override
  public void onPause(DownloadTask task) {
    if (!isSameResource(task)) {
      return;
    }
    // The state is rebuilt from the task, and a task that is no longer downloading shows the idle
    // label.
    refreshState(false);
  }

  @Override
  public void onError(DownloadTask task, int code, String msg) {
    if (!isSameResource(task)) {
      return;
    }
    refreshState(false);
  }

  @Override
  public void onComplete(DownloadTask task) {
    if (!isSameResource(task)) {
      return;
    }
    // Passes true so the local record is looked up again and, if it is valid, the button shows
    // apply.
    refreshState(true);

    if (sourceType == 1) {
      EventBus.getDefault().post(new PackageChangeEvent(contentId));
    }
  }

  /**
   * A task belongs to this button when its URL matches the built-in id for contentId or equals
   * resPath; a null task or a null URL never matches.
   */
  private boolean isSameResource(DownloadTask task) {
    if (task == null || task.getUrl() == null) {
      return false;
    }

    if (BuiltInResIds.matches(contentId, task.getUrl())) {
      return true;
    }
    if (TextUtils.equals(task.getUrl(), resPath)) {
      return true;
    }
    return false;
  }

  @Override
  public void onClick(View view) {
    // Checks run in this order: bound pack, version newer than supported, installed record,
    // network, then the reward gate.
    if (resInfo != null) {
      applyResource(true);
    } else {
      // An outdated resource only shows the reused update dialog and never downloads; isShowing
      // keeps the dialog from being shown a second time.
      if (isVersionOutdated()) {
        if (tipDialog == null) {
          tipDialog = new ResUpdateDialog(getContext());
        }
        if (!tipDialog.isShowing()) {
          tipDialog.show();
        }
      } else {
        if (templateRecord != null || stickerRes != null || filterRes != null) {
          applyResource(true);
        } else if (NetworkUtils.isNetworkAvailable(getContext())) {
          if (allowFree && !RewardManager.getInstance().isRewarded(contentId)) {
            EventTracker.event("video_get_c")
                .param("eb_key1", TextUtils.isEmpty(statsPageName) ? "unknown" : statsPageName)
                .param("eb_key2", contentId)
                .send();
            showRewardDialog();
          } else {
            startDownload();
            trackDownloadClick();
          }
        } else {
          // Offline taps only show the toast; the download click is still tracked unless the
          // reward gate applies.
          Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT)
              .show();
          if (allowFree && !RewardManager.getInstance().isRewarded(contentId)) {
            //do nothing
          } else {
            trackDownloadClick();
          }
        }
      }
    }
  }

  private void trackDownloadClick() {
    // Source type 1 maps an empty page name to unknown, while the other branch does so only for
    // null, so an empty name is sent as is.
    if (sourceType == 1) {
      EventTracker.event("shop_detail_download_c")
          .param("eb_key1", TextUtils.isEmpty(statsPageName) ? "unknown" : statsPageName)
          .param("eb_key2", contentId)
          .send();
    } else {
      EventTracker.event("shop_download_c")
          .param("eb_key1", (statsPageName == null ? "unknown" : statsPageName))
          .param("eb_key2", contentId)
          .send();
    }
  }

  private void showRewardDialog() {
    // The ad needs a live top activity; without one, nothing is shown.
    final Activity activity = ActivityStack.getTopActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }

    // The dialog and its listener are created once and reused. The listener keeps the activity
    // found on that first call, while contentId and statsPageName are read when it fires.
    if (videoDialog == null) {
      videoDialog = new VideoDialog(getContext());
      videoDialog.setListener(new VideoDialog.Listener() {

        @Override
        public void onDetailClick() {
          EventTracker.event("video_detail_s")
              .param("eb_key1", TextUtils.isEmpty(statsPageName) ? "unknown" : statsPageName)
              .param("eb_key2", contentId)
              .send();
        }

        @Override
        public void onConfirm(boolean rewarded) {
          if (activity == null || activity.isFinishing()) {
            return;
          }
          // When the user is not yet rewarded, confirming requests a rewarded ad for the current
          // contentId.
          if (!rewarded) {
            EventTracker.event("video_detail_yes_c")
                .param("eb_key1", TextUtils.isEmpty(statsPageName) ? "unknown" : statsPageName)
                .param("eb_key2", contentId)
                .send();
            RewardManager.getInstance().showRewardedAdFor(activity, contentId);
          }
        }
      });
    }

    if (!videoDialog.isShowing()) {
      videoDialog.show();
    }
    // The hint is set on every show, so a changed videoHint appears in the reused dialog.
    videoDialog.setHint(videoHint);

    // Called each time the dialog is shown, with the top activity found on this call.
    RewardManager.getInstance().showRewardedAd(activity);
  }

  @Override
  public void onRewarded(String resId, boolean rewarded) {
    // Rewards for other resources, and ads not watched to the end, are ignored.
    if (rewarded && TextUtils.equals(resId, contentId)) {
      //直接去下载
      startDownload();
    }
  }

  /**
   * Does nothing outside state 0, so repeated taps or reward callbacks during a download or on an
   * applied resource have no effect.
   */
  private void startDownload() {
    if (getState() != 0) {
      return;
    }

    DownloadTask task = DLDownLoadManager.getInstance()
        .findTask(ResourceDownloader.hashOf(resPath));
    if (task == null) {
      String internalPath = ResourceDownloader.hashOf(BuiltInResIds.getBuiltInUrl(contentId));
      if (internalPath != null) {
        task = DLDownLoadManager.getInstance().findTask(internalPath);
      }
    }
    // A task that is already running is not restarted; otherwise the UI switches to state 1 at 0%
    // at once, before any progress callback arrives.
    if (task == null || !task.isDownloading()) {
      ResourceDownloader.getInstance().download(resType, resPath, contentId, null);
      updateFreeColors();
      setState(1);
      setProgress(0);
      setCurrentText("0%");
    }
    // The report runs whenever the state check passes, whether or not a new download was started.
    if (sourceType == 1) {
      AppBootstrap.getInstance().report(1090);
    }
  }

  /**
   * The interceptor can veto taps by returning true; apply() passes false, so external callers
   * bypass it.
   */
  private void applyResource(boolean checkInterceptor) {
    if (checkInterceptor && applyInterceptor != null && applyInterceptor.intercept()) {
      return;
    }

    // The CloseEvent carries the source, type and id, and is posted before the tracking event.
    EventBus.getDefault().post(new CloseEvent(sourceType, resType, contentId));
    if (sourceType == 1) {
      EventTracker.event("shop_detail_apply_c")
          .param("eb_key1", TextUtils.isEmpty(statsPageName) ? "unknown" : statsPageName)
          .param("eb_key2", contentId)
          .send();
    } else {
      EventTracker.event("shop_apply_c")
          .param("eb_key1", (statsPageName == null ? "unknown" : statsPageName))
          .param("eb_key2", contentId)
          .send();
    }
  }

  //外部点击应用的入口
  public void apply() {
    applyResource(false);
  }

  /**
   * Outdated means newer than the app supports; for example, a filter at version 3 with
   * filter_version 2 is outdated. Types other than these three are never outdated.
   */
  private boolean isVersionOutdated() {
    if (resType == ResType.STICKER) {
      return resVersion > getResources().getInteger(R.integer.sticker_version);
    } else if (resType == ResType.FILTER) {
      return resVersion > getResources().getInteger(R.integer.filter_version);
    } else if (resType == ResType.TEMPLATE) {
      return resVersion > getResources().getInteger(R.integer.template_version);
    } else {
      return false;
    }
  }

  /**
   * Returning true stops a tap from applying the resource.
   */
  public interface ApplyInterceptor {

    boolean intercept();
  }
}
