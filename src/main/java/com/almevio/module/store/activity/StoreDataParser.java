/*
 * Turns a tree of ElementData nodes into store tab beans. The root's children become
 * CategoryGroupBean tabs, each tab's children become CategoryBean sections, and each section's
 * children are read through parseItem into filter, sticker, banner-URL or template beans.
 * parseTabs drives parseCategories, which drives parseItem, and the helpers at the end turn bundle
 * string arrays and comma lists into Java values. At each level an entry that fails its own check
 * (isValid, isDisplayable, hasCategories) is logged and left out, and the parse goes on.
 */
package com.almevio.module.store.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.almevio.module.store.bean.BaseBean;
import com.almevio.module.store.bean.CategoryBean;
import com.almevio.module.store.bean.CategoryGroupBean;
import com.almevio.module.store.bean.FilterItemBean;
import com.almevio.module.store.bean.StickerItemBean;
import com.almevio.module.store.bean.TemplateItemBean;
import com.almevio.module.store.bean.UrlBean;
import com.quaberio.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ElementData;
import unnamed.NestedExtras;

public class StoreDataParser {

    private static final String TAG = "com.almevio.module.store.activity.StoreDataParser";

    /**
     * Refills tabs in place from the children of element. A null element, or one with no children,
     * returns before clear(), so the caller's existing tabs stay as they were. Otherwise the list
     * is emptied first and then gets, in child order, only the tabs that pass hasCategories.
     */
    public static void parseTabs(List<CategoryGroupBean> tabs, ElementData element) {

        if (element == null) {
            return;
        }

        List<ElementData> elementDataList = element.getChildren();

        if (elementDataList == null || elementDataList.size() == 0) {
            return;
        }

        tabs.clear();

        // 遍历所有tab
        for (ElementData tab : elementDataList) {

            CategoryGroupBean tabBean = new CategoryGroupBean();
            tabBean.sortOrder = tab.getSortOrder();
            tabBean.name = tab.getName();
            //解析 category
            parseCategories(tabBean, tab.getChildren());

            // A tab whose sections were all filtered out, or that had no children at all, is
            // decided by hasCategories and is logged and dropped here.
            if (tabBean.hasCategories()) {
                tabs.add(tabBean);
            } else {
                DebugLog.logError(TAG, "initData: tabBean invalid");
            }

        }
    }

    /**
     * Builds the section list for one tab and assigns it only at the end, so a tab with null or
     * empty children keeps whatever categories it already had instead of getting an empty list.
     */
    private static void parseCategories(CategoryGroupBean tabBean, List<ElementData> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }

        List<CategoryBean> realCategories = new ArrayList<>();

        //遍历所有的category
        for (ElementData category : categories) {
            CategoryBean categoryBean = new CategoryBean();
            categoryBean.title = category.getName();

            // Codes 7, 9, 8 and 16 map to banner, filter, sticker and template; any other code
            // leaves type at the bean's default.
            if (category.getType() == 7) {
                categoryBean.type = CategoryBean.CategoryType.BANNER;
            }else if (category.getType() == 9) {
                categoryBean.type =  CategoryBean.CategoryType.FILTER;
            } else if (category.getType() == 8) {
                categoryBean.type = CategoryBean.CategoryType.STICKER;
            } else if (category.getType() == 16) {
                categoryBean.type = CategoryBean.CategoryType.TEMPLATE; 
            }

            //解析 item项
            List<ElementData> items = category.getChildren();
            // items is always a fresh list, even when the node has no children, so isDisplayable
            // and later readers never get null here.
            categoryBean.items = new ArrayList<>();
            if (items != null) {
                for (ElementData item : items) {

                    String markId = null;
                    // Only children of type 11 carry a corner mark; for them the extras' "mark"
                    // string becomes the item's cornerTag, otherwise parseItem gets null.
                    if (item.getType() == 11 && item.getExtras() != null) {
                        markId = item.getExtras().getString("mark");
                    }
                    BaseBean itemBean = parseItem(item.getItem(), markId);

                    // parseItem returns null for unknown kinds or a missing bundle, so those are
                    // dropped here together with beans that fail isValid.
                    if (itemBean != null && itemBean.isValid()) {
                        DebugLog.logDebug(TAG, "analyzePageData: itemBean valid");
                        categoryBean.items.add(itemBean);
                    } else {
                        DebugLog.logDebug(TAG, "analyzePageData: itemBean invalid");
                    }
                }
            }

            if (categoryBean.isDisplayable()) {
                DebugLog.logDebug(TAG, "analyzePageData: categoryBean valid" + categoryBean.title);
                realCategories.add(categoryBean);
            } else {
                DebugLog.logDebug(TAG, "analyzePageData: categoryBean invalid");
            }

        }

        tabBean.categories = realCategories;

    }

    /**
     * Reads one item bundle according to resourceItem.kind: 56 filter, 1 sticker, 57 plain image
     * URL, 58 template. Any other kind, a null item or a null bundle yields null. Fields whose
     * keys are missing stay null, and the array-valued URL keys keep only their first entry.
     */
    private static BaseBean parseItem(NestedExtras resourceItem, String markId) {
        if (resourceItem == null) {
            return null;
        }
        Bundle args = resourceItem.bundle;
        if (args == null){
            return null;
        }

        BaseBean itemBean = null;
        if (resourceItem.kind == 56) {
            FilterItemBean filterItemBean = new FilterItemBean();
            itemBean = filterItemBean;

            filterItemBean.cornerTag = markId;

            filterItemBean.title = args.getString("filter_title");
            filterItemBean.packageName = args.getString("package_name");

            // A missing or non-numeric version_code leaves pluginVersion at its prior value; the
            // parse error is swallowed.
            String version = args.getString("version_code");
            if (version != null) {
                try {
                    filterItemBean.pluginVersion = Integer.parseInt(version);
                } catch (Exception e) {
                }
            }

            filterItemBean.storeImageUrl = firstString(args.getStringArray("filter_shop_img"));
            filterItemBean.downloadUrl = firstString(args.getStringArray("filter_detail_download_url"));
            filterItemBean.storeFilterSetName = args.getString("filter_shop_no");
            filterItemBean.detailPreviewImgList = toStringList(args.getStringArray("filter_detail_img"));
            filterItemBean.detailNameList = splitToList(args.getString("filter_detail_no"));
            try {
                // The hex text is ORed with 0xFF000000 so the color is opaque: "FF8800" parses to
                // 0x00FF8800 and becomes 0xFFFF8800. Text that is not hex, or that does not fit a
                // signed int such as the default "FFFFFFFF", throws and ends at -1, which has the
                // same bits as 0xFFFFFFFF.
                filterItemBean.storeNameBgColor = 0xFF000000 | Integer.valueOf(args.getString("filter_shop_no_color", "FFFFFFFF"), 16);
            } catch (RuntimeException e) {
                filterItemBean.storeNameBgColor = -1;
            }
            filterItemBean.homeBannerUrl = firstString(args.getStringArray("home_banner_url"));
            // Calling equalsIgnoreCase on the literal means a missing key gives false, while "YES"
            // or "yes" gives true.
            filterItemBean.needReward = "yes".equalsIgnoreCase(args.getString("need_reward"));
            filterItemBean.squareBannerUrl = firstString(args.getStringArray("filter_square_banner"));
        } else if (resourceItem.kind == 1) {
            StickerItemBean stickerItemBean = new StickerItemBean();
            itemBean = stickerItemBean;
            stickerItemBean.cornerTag = markId;

            stickerItemBean.title = args.getString("sticker_title");
            stickerItemBean.packageName = args.getString("package_name");
            String version = args.getString("version_code"); 
            if (version != null) {
                try {
                    stickerItemBean.pluginVersion = Integer.parseInt(version);
                } catch (Exception e) {
                }
            }
            stickerItemBean.storeImageUrl = firstString(args.getStringArray("sticker_shop_img"));
            stickerItemBean.downloadUrl = firstString(args.getStringArray("sticker_detail_download_url"));
            stickerItemBean.previewUrlList = toStringList(args.getStringArray("sticker_detail_banner"));
            stickerItemBean.stickerUrlList = toStringList(args.getStringArray("sticker_detail_img"));
            stickerItemBean.homeBannerUrl = firstString(args.getStringArray("home_banner_url"));
            stickerItemBean.needReward = "yes".equalsIgnoreCase(args.getString("need_reward"));
        } else if (resourceItem.kind == 57) {
            UrlBean advBean = new UrlBean();
            itemBean = advBean;

            advBean.url = firstString(args.getStringArray("publicity_img_url"));
        } else if (resourceItem.kind == 58) {
            TemplateItemBean templateItemBean = new TemplateItemBean();
            itemBean = templateItemBean;
            templateItemBean.cornerTag = markId;
            templateItemBean.title = args.getString("template_title");
            templateItemBean.packageName = args.getString("package_name");
            String version = args.getString("version_code");
            if (version != null) {
                try {
                    templateItemBean.pluginVersion = Integer.parseInt(version);
                } catch (Exception e) {
                }
            }
            templateItemBean.storeImageUrl = firstString(args.getStringArray("template_shop_img"));
            templateItemBean.downloadUrl = firstString(args.getStringArray("template_detail_download_url"));
            templateItemBean.detailPreviewImgList = toStringList(args.getStringArray("template_detail_img"));
            templateItemBean.homeBannerUrl = firstString(args.getStringArray("home_banner_url"));
            templateItemBean.storeBannerUrl = firstString(args.getStringArray("template_banner_img"));
            templateItemBean.needReward = "yes".equalsIgnoreCase(args.getString("need_reward"));
            try {
                // parseInt throws on a null or non-numeric count; the catch leaves
                // templatePicCount at its prior value.
                templateItemBean.templatePicCount = Integer.parseInt(args.getString("template_pic_count"));
            } catch (Exception e) {
            }
        }

        return itemBean;
    }

    /**
     * 第一个字符串
     */
    private static String firstString(String[] strings) {
        // Null or zero-length input gives null; otherwise only element 0 is returned.
        return strings == null || strings.length < 1 ? null : strings[0];
    }

    /**
     * Copies the array into a new mutable list; null stays null and an empty array gives an empty
     * list.
     */
    private static List<String> toStringList(String[] strings) {
        if (strings == null) {
            return null;
        }

        List<String> stringList = new ArrayList<>();
        Collections.addAll(stringList, strings);
        return stringList;
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b" gives [a, b]. Null or empty input gives
     * null, but "," gives an empty list because split returns no pieces for it.
     */
    private static List<String> splitToList(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        String[] strings = str.split(",");

        List<String> stringList = new ArrayList<>();

        for (String item : strings) {
            if (!TextUtils.isEmpty(item)) {
                stringList.add(item);
            }
        }
        return stringList;
    }

}
