/*
 * One entry of the sectioned list from DatabaseHandler.getHistory; its RowType stays settable so
 * the last row of a section can be re-marked SECTION_BOTTOM.
 */
package com.norveza.data;

public final class ListRow {

    private int id;
    private PageInfo page;
    private RowType type;

    public ListRow(int id, PageInfo page, long createdAt, RowType type) {
        this.id = id;
        this.page = page;
        this.type = type;
    }

    public final int getId() {
        return id;
    }

    public final PageInfo getPage() {
        return page;
    }

    public final void setType(RowType type) {
        this.type = type;
    }

    public final RowType getType() {
        return type;
    }
}
