package com.prirovia.market.thirdsdk.push.entity;

import java.io.Serializable;

/**
 * A push notification's payload, passed on as JSON in the "pushMessage" extra.
 */
public class PushMessage implements Serializable {

    private String title;
    private String content;
    private String router; // page or url the message opens
    private String messageId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
