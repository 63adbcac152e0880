package org.greenrobot.eventbus;

/** The ad slot an ad listener's close event comes from (the maker's type, not EventBus's). */
public class nTbBmpqX {
}
