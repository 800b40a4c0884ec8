/*
 * Carries one lookup result of UseDatabase.getNote, which writes the package-private fields
 * directly while callers read them through the getters. allNum counts every matching note, and the
 * other fields describe only the note at the requested position.
 */
package com.calmezo.demo;

/**
 * What UseDatabase.getNote found: how many notes match, and the one at the asked position.
 */
public class AboutNotes {
    /**
     * getNote sets this on every call. The other fields change only when the position exists, so
     * an object passed in again keeps the previous note's values for a position that is out of
     * range.
     */
    int allNum;
    int noteID;
    String noteContent;
    String noteTime;
    String noteReason;
    String userTags;
    String notePic;
    int noteRating;
    /**
     * This is "" when no answer row has the same noteTime.
     */
    String noteAnswerPic;

    public int getAllNum() {
        return allNum;
    }

    public int getNoteID() {
        return noteID;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public String getNoteTime() {
        return noteTime;
    }

    public String getNoteReason() {
        return noteReason;
    }

    public String getUserTags() {
        return userTags;
    }

    public String getNotePic() {
        return notePic;
    }

    public int getNoteRating() {
        return noteRating;
    }

    public String getNoteAnswerPic() {
        return noteAnswerPic;
    }
}
