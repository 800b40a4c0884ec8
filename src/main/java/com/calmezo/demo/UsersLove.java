/*
 * Holds one collected article, set once through the constructor and only read afterwards: its
 * title, subject tag, link and numeric id, which the collection list shows and reports on click.
 */
package com.calmezo.demo;

/**
 * An article the user has collected, as CollectionAdapter lists it.
 */
public class UsersLove {
    private String userTitle;
    private String userTag;
    private String userUrl;
    private int articleID;

    public UsersLove(String userTitle, String userTag, String userUrl, int articleID) {
        this.userTitle = userTitle;
        this.userTag = userTag;
        this.userUrl = userUrl;
        this.articleID = articleID;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public int getArticleID() {
        return articleID;
    }
}
