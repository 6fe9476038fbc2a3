package com.brivinex.eke.activity.model.vo;

/**
 * One row of a sectioned list: type 0 is an item, type 1 a section header. data carries the row's
 * object (a CustomerVo in the customer list); sectionPosition is the index of the row's section and
 * listPosition the row index of a section's header, as the SectionIndexer methods read them.
 */
public class ListItem {

    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;
    public final Object data;
    /**
     * Text shown for the row in the section index (the section letter for headers).
     */
    public final String text;

    /**
     * Left mutable because these are set after construction, unlike type, data and text.
     */
    public int sectionPosition;
    public int listPosition;

    public ListItem(int type, Object data, String text) {
        this.type = type;
        this.data = data;
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns text, so toString gives whatever text was passed in, null included.
        return text;
    }
}
