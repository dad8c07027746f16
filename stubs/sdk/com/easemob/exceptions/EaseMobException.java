// Stand-in for the Easemob chat SDK (com.easemob.exceptions.EaseMobException), written for this app; not the real SDK.
package com.easemob.exceptions;

/**
 * Thrown by the contact calls of the chat stand-in (not logged in, bad user name).
 */
public class EaseMobException extends Exception {

    private static final long serialVersionUID = 1L;

    public EaseMobException(String message) {
        super(message);
    }
}
