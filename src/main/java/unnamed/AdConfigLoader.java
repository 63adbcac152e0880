/*
 * Fetches an ad module's configuration over HTTP. load checks connectivity, builds a JSON body
 * with the module id and basic device parameters, encrypts it and posts it asynchronously. The
 * response handler strips quotes, decrypts, unwraps the nested response data, stamps it with the
 * receive time and wraps it in a cache entry. Outcomes reach the caller's DataCallback as onResult
 * with the module and entry, or as onFailure with a message and an AdLoadError kind.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.skrr.ness.data.AdModule;
import com.ully.android.AdDebugLog;
import com.ully.android.AppInfo;
import com.ully.android.NetworkUtils;
import com.ully.android.RequestHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigLoader
{
  /**
   * Each request gets a newly built OkHttpClient. The call is enqueued through the Firebase
   * performance wrapper, so the callback runs on OkHttp's worker thread, not the caller's.
   */
  private static void enqueue(Request.Builder builder, RequestBody body, Callback callback)
  {
    Request request = builder.post(body).build();
    FirebasePerfOkHttpClient.enqueue(new OkHttpClient.Builder().build().newCall(request), callback);
  }
  
  public static void load(final Context context, final AdModule module, final DataCallback callback)
  {
    // Fails fast without sending anything when there is no network.
    if (!NetworkUtils.isNetworkAvailable(context))
    {
      callback.onFailure("Network unavailable, moduleID:" + module.getModuleId(), AdLoadError.NETWORK_UNAVAILABLE);
      return;
    }
    final JSONObject params = new JSONObject();
    try
    {
      params.put("module_id", module.getModuleId());
      params.put("basic", RequestHelper.buildBasicParams(context, AppInfo.getPackageInfo(context), "", DeviceInfo.getDeviceId(), DeviceInfo.getOsVersion(), DeviceInfo.getModel(), DeviceInfo.getBrand()));
    }
    catch (JSONException e)
    {
      // A failed put is only printed, and the request still goes out with whatever fields were
      // added before it.
      e.printStackTrace();
    }
    String payload = params.toString();
    if (AdDebugLog.isEnabled()) {
      AdDebugLog.print("LoadManager", new Object[] { "请求参数=", payload });
    }
    try
    {
      // If encryption throws, payload keeps the plain JSON text and that is what gets sent.
      payload = Crypto.encrypt(payload, "UTF-8");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Headers are derived from the final payload, so this must come after encryption.
    Headers headers = RequestHelper.buildHeaders(payload, true);
    if (AdDebugLog.isEnabled())
    {
      AdDebugLog.print("LoadManager", new Object[] { "headers=", headers.toString() });
      AdDebugLog.print("LoadManager", new Object[] { "加密后=请求参数=", payload });
    }
    RequestBody requestBody = RequestHelper.buildBody(payload);
    Request.Builder builder = new Request.Builder();
    builder.url("https://api.example/ad/management/get_ads_by_module_id/v2").addHeader("Content-Type", "application/x-www-form-urlencoded").headers(headers);
    AdDebugLog.print("LoadManager", new Object[] { "广告配置请求接口=", "https://api.example/ad/management/get_ads_by_module_id/v2" });
    enqueue(builder, requestBody, new Callback()
    {
      public void onFailure(Call call, IOException e)
      {
        // Transport errors become REQUEST_FAILED, carrying the exception text.
        callback.onFailure(e.toString(), AdLoadError.REQUEST_FAILED.fromMessage(e.toString()));
        if (AdDebugLog.isEnabled()) {
          AdDebugLog.print("LoadManager", new Object[] { "请求失败=", e.toString() });
        }
      }
      
      public void onResponse(Call call, Response response)
        throws IOException
      {
        // Every double quote is removed before decryption, so a quoted body such as "abc" becomes
        // abc.
        String responseStr = response.body().string().replace("\"", "");
        if (AdDebugLog.isEnabled()) {
          AdDebugLog.print("LoadManager", new Object[] { "解密前responseStr=", responseStr });
        }
        try
        {
          // If decryption throws, the quote-stripped raw text is parsed as JSON instead.
          responseStr = Crypto.decrypt(responseStr, "UTF-8");
          AdDebugLog.print("LoadManager", new Object[] { "解密后-responseStr=", responseStr });
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        try
        {
          if (!TextUtils.isEmpty(responseStr))
          {
            JSONObject json = new JSONObject(responseStr);
            // response_data holds a JSON string inside the outer object. If it is missing or is
            // not an object, a JSONException is thrown and handled by the catch below.
            JSONObject data = new JSONObject(json.optString("response_data"));
            // The receive time is written into the data before wrapping, so the entry carries its
            // creation time.
            data.put("createTime", System.currentTimeMillis());
            AdCacheEntry entry = new AdCacheEntry(data);
            if (!entry.hasError())
            {
              callback.onResult(module, entry);
            }
            else
            {
              String status = data.optString("status");
              String error = data.optString("error");
              // The error code defaults to 0 and is only logged, never passed to the callback.
              int errorCode = data.optInt("error_code", 0);
              if (AdDebugLog.isEnabled()) {
                AdDebugLog.print("LoadManager", new Object[] { "[mId:" + module.getModuleId(), "]getAdControlGroupFromNetwork():errorCode:" + errorCode, ",error:", error, ",status:", status });
              }
              callback.onFailure(error, AdLoadError.SERVER_ERROR);
            }
          }
          else
          {
            callback.onFailure("返回网络数据:null", AdLoadError.EMPTY_RESPONSE);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          // Parse failures are reported as REQUEST_FAILED with the parser's message.
          callback.onFailure("返回网络数据:解析错误->" + e.getMessage(), AdLoadError.REQUEST_FAILED.fromMessage(e.getMessage()));
        }
      }
    });
  }
}
