package com.almevio.module.share.controller;

/** Where the photo editor was opened from; passed on by ordinal. */
public enum IntentFrom {
    NORMAL,
    CAMERA_PREVIEW_EDIT
}
