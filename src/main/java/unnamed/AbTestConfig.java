package unnamed;

import java.util.ArrayList;

public class AbTestConfig {
    public static int[] serverIds;

    public static void loadServerIds(AbTestInfo config) {
        ArrayList<AbTestItem> items = config.items;
        int size = items.size();
        serverIds = new int[size];
        for (int i = 0; i < size; i++) {
            AbTestItem item = items.get(i);
            serverIds[i] = item.serverId;
            if (com.ully.android.AdDebugLog.isEnabled()) {
                com.ully.android.AdDebugLog.log("ABTest", "init--serverId--:" + serverIds[i] + "--i:" + i);
            }
        }
    }
}
