package unnamed;

import com.almevio.module.store.ResourceDirs;

/**
 * Where the built-in filter packs are copied: the folder downloaded filter packs go to.
 */
public class FilterPathConfig {
    public static String filterPath = ResourceDirs.filterDir;
}
