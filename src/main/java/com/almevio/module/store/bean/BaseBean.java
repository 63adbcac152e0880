/*
 * Base type whose subclasses each decide whether their own data is usable.
 */
package com.almevio.module.store.bean;

public abstract class BaseBean {
    public abstract boolean isValid();
}
