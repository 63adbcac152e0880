/*
 * Loads an ad unit's data on the handler's thread and runs up to three device checks before
 * reporting success. startLoad posts a LoadRequest for the unit id. On a response, a non-empty
 * source fails when checkSource returns false, while a non-empty scheme or package fails when its
 * check returns true. The first failing check ends the load and reports a matching reason. Only
 * when no check fails is the shared result callback attached and the response wrapped, and then
 * onLoaded is signalled. The callback later notifies the base result and passes the package to
 * ResultHandler.
 */
package unnamed;

import android.text.TextUtils;

import com.skrr.ness.StringDecryptor;
import com.skrr.ness.code.FailReason;
import com.skrr.ness.request.base.BaseRequest;

public class ResourceDownloadTask extends BaseRequest {

  public ResourceDownloadTask(AdUnit adUnit) {
    this.adUnit = adUnit;
  }

  @Override
  protected void onStart() {
  }

  @Override
  protected void onError() {
  }

  @Override
  protected boolean isRetryable() {
    return true;
  }

  @Override
  protected void startLoad() {

    // Built once per load but attached to the response only when every check passes, so a failed
    // check never reaches notifyResult or ResultHandler.
    final ResultCallback callback = new ResultCallback() {
      @Override
      public void onSuccess(ResponseData responseData) {
        ResourceDownloadTask.super.notifyResult();
        com.awk.ad.ResultHandler
            .handle(responseData.getCheckPluginPackage(), context, adUnit);
      }
    };

    //解析的过程放到线程中异步执行
    handler.post(new Runnable() {

      @Override
      public void run() {
        LoadRequest request = new LoadRequest(context.getContext(),
            adUnit.getUnitId());

        request.load(new LoadCallback() {
          @Override
          public void onSuccess(com.awk.ad.BaseData data) {
            ResponseData responseData = (ResponseData) data;
            String checkPluginSrc = responseData.getCheckPluginSrc();
            String checkPluginScheme = responseData.getCheckPluginScheme();
            String checkPluginPackage = responseData.getCheckPluginPackage();
            // An empty value skips its check. The order source, scheme, package decides which
            // reason is reported when more than one would fail.
            if (!TextUtils.isEmpty(checkPluginSrc) && !com.ully.android.AppChecker
                .checkSource(context.getContext(), checkPluginSrc)) {
              ResourceDownloadTask.super.onLoadFailed(StringDecryptor.decrypt(""));
              failureReporter.report(FailReason.SOURCE_CHECK_FAILED, context, adUnit);
            } else if (!TextUtils.isEmpty(checkPluginScheme)
                && com.ully.android.AppChecker.checkScheme(context.getContext(), checkPluginScheme)) {
              ResourceDownloadTask.super.onLoadFailed(StringDecryptor.decrypt(""));
              failureReporter.report(FailReason.SCHEME_CHECK_FAILED, context, adUnit);
            } else if (!TextUtils.isEmpty(checkPluginPackage)
                && com.ully.android.AppChecker.checkPackage(context.getContext(), checkPluginPackage)) {
              ResourceDownloadTask.super.onLoadFailed(StringDecryptor.decrypt(""));
              failureReporter.report(FailReason.PACKAGE_CHECK_FAILED, context, adUnit);
            } else {
              responseData.setResultCallback(callback);
              // The wrapped response is stored before onLoaded is signalled.
              parsedResponse = new ParsedResponse(responseData);
              ResourceDownloadTask.super.onLoaded();
            }
          }

          @Override
          public void onFailure(com.awk.ad.AdError error) {
            // A request failure passes its message straight through, and failureReporter is not
            // called here.
            ResourceDownloadTask.super.onLoadFailed(error.getMessage());
          }
        });
        request.start();
      }
    });
  }

  @Override
  protected void onFinish() {
  }

}
