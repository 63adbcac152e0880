package com.bumptech.glide.load;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * An interface for uniquely identifying an object.
 */
public interface Key {
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
