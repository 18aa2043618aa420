package com.dalsaria.standard.live.event.feedback;

/**
 * A feedback request: message "device", "problem", "crash_log" or "reportLogSuccess", with its content.
 */
public class FeedBackEvent {
    private String message;
    private String content;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
