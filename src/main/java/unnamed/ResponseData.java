package unnamed;

import com.awk.ad.BaseData;

/**
 * A self-served ("awk") ad: the checks that suppress it for apps already installed, and the
 * callback told when the user takes it.
 */
public class ResponseData extends BaseData {
    private String checkPluginSrc;
    private String checkPluginScheme;
    private String checkPluginPackage;
    private ResultCallback resultCallback;

    public String getCheckPluginSrc() {
        return checkPluginSrc;
    }

    public String getCheckPluginScheme() {
        return checkPluginScheme;
    }

    public String getCheckPluginPackage() {
        return checkPluginPackage;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /** The user took the ad. */
    public void onClick() {
        if (resultCallback != null) {
            resultCallback.onSuccess(this);
        }
    }
}
