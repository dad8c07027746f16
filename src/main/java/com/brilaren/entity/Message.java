package com.brilaren.entity;

/**
 * Result part of a server reply: status "S" means success, "E" an error whose text is in message.
 */
public class Message {

    /**
     * Compare with "S" using equals; a null status is neither success nor error.
     */
    private String status;

    private String message;

    public Message() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
