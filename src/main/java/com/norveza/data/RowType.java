/*
 * Lists the kinds of rows in the history list, each with a fixed integer code; fromCode looks
 * codes up in a map filled once when the enum class loads.
 */
package com.norveza.data;

import java.util.HashMap;
import java.util.Map;

public enum RowType {

    INTRO_CARD(0),
    SECTION_TOP(1),
    SECTION_BOTTOM(2),
    SECTION_ITEM(3),
    SECTION_LABEL(4);

    private int code;

    RowType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * @return <code>null</code> if unknown code
     */
    public static RowType fromCode(int code) {
        return BY_CODE.get(code);
    }

    private static Map<Integer, RowType> BY_CODE = new HashMap<Integer, RowType>();
    static {
        for (RowType type : values())
            BY_CODE.put(type.code, type);
    }
}
