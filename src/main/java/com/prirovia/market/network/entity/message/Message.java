/*
 * Carries an optional toast text and an optional dialog for display; both fields start null until
 * their setters run.
 */
package com.prirovia.market.network.entity.message;

import java.io.Serializable;

public class Message implements Serializable {
    private String toast = null;
    private MessageDialog dialog = null;

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public MessageDialog getDialog() {
        return dialog;
    }

    public void setDialog(MessageDialog dialog) {
        this.dialog = dialog;
    }
}
