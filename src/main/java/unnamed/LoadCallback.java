package unnamed;

import com.awk.ad.AdError;
import com.awk.ad.BaseData;

/** Result of a self-served ad request. */
public interface LoadCallback {
    void onSuccess(BaseData data);

    void onFailure(AdError error);
}
