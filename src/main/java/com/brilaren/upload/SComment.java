package com.brilaren.upload;

/**
 * Local record of a sent comment whose photos still have to be uploaded. The id is the server's
 * comment id, set before insert.
 */
public class SComment {

    /**
     * Boxed, so it is null until set; it must hold the server's comment id before the row is
     * inserted.
     */
    private Long id;
    private String commentContent;

    public SComment() {
    }

    /**
     * Sets only the key; the content stays null.
     */
    public SComment(Long id) {
        this.id = id;
    }

    /**
     * Argument order must match the column indices in SCommentDao.Properties.
     */
    public SComment(Long id, String commentContent) {
        this.id = id;
        this.commentContent = commentContent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

}
