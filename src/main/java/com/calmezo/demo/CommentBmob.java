package com.calmezo.demo;

/**
 * A comment on an article, as CommentRecyclerViewAdapter lists it. replyUserName is null for a
 * comment on the article itself; headUrl is "" when the writer has no avatar.
 */
public class CommentBmob {
    private String userName;
    private String userID;
    private String commentDate;
    private String replyUserName;
    private String comment;
    private String headUrl;

    public CommentBmob(String userName, String userID, String commentDate, String replyUserName,
                       String comment, String headUrl) {
        this.userName = userName;
        this.userID = userID;
        this.commentDate = commentDate;
        this.replyUserName = replyUserName;
        this.comment = comment;
        this.headUrl = headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserID() {
        return userID;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getComment() {
        return comment;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
