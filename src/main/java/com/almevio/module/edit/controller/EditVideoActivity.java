/*
 * An empty activity for the video editing screen that reports a null page name.
 */
package com.almevio.module.edit.controller;

import com.quaberio.base.OneActivity;

/**
 * 视频编辑界面.
 */

public class EditVideoActivity extends OneActivity {

    @Override
    public String getPageName() {
        return null;
    }
}
