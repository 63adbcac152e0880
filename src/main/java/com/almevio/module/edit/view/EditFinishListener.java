/*
 * Reports an edit's end: back or confirm, plus its function number.
 */
package com.almevio.module.edit.view;

public interface EditFinishListener {
    void onEditFinish(boolean finishForBack, int editFun);
}
