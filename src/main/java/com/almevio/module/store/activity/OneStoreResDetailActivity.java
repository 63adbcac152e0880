package com.almevio.module.store.activity;

import com.quaberio.base.OneActivity;

/**
 * Base of the store's detail pages for one pack (sticker, filter, template).
 */
public abstract class OneStoreResDetailActivity extends OneActivity {

    /** When set, the page skips its work, as OneActivity.blocked does. Nothing sets it. */
    protected boolean invalid;
}
