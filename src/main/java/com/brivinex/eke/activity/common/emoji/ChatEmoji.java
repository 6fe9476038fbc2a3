package com.brivinex.eke.activity.common.emoji;

/**
 * One emoji of the chat emoji panel: id is its drawable resource, character the text code it is
 * written as in a message (e.g. "[微笑]") and faceName the drawable's name.
 */
public class ChatEmoji {

    /**
     * This is a plain holder with no checks: id is 0 and the strings are null until set.
     */
    private int id;
    private String character;
    private String faceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
