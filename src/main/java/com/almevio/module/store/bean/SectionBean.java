/*
 * Titled section with a raw, untyped list of entries.
 */
package com.almevio.module.store.bean;

import java.util.List;

public class SectionBean {
    public String title;
    public List entries;
}
