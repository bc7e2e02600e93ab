/*
 * Keeps an ordered list of elements and finds, reads or replaces them by id through a linear
 * position search.
 */
package com.garvatec.core.model;

import java.util.List;

public class EMTForm {

    public List<EMTFormElement> elements;
    public String type;
    public String errorMsg;
    public boolean hideFormAfterNextAction;

    public EMTForm(List<EMTFormElement> elements) {
        this.elements = elements;
    }

    /**
     * Returns the index of the first element whose id equals the given id. It returns -1 when
     * nothing matches or elements is null. Each scanned element's id must be non-null.
     */
    public int getPosition(String id) {
        int pos = 0;
        if (this.elements != null) {
            for (EMTFormElement element : this.elements) {
                if (element.id.equals(id)) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    public EMTFormElement find(String id) {
        int pos = getPosition(id);
        if (pos < 0) return null;
        return this.elements.get(pos);
    }

    /**
     * Replaces the element at the matching id's position and returns that index. With no match
     * nothing is added and -1 is returned.
     */
    public int update(EMTFormElement element) {
        int pos = getPosition(element.id);
        if (pos >= 0) this.elements.set(pos, element);
        return pos;
    }

    @Override
    public String toString() {
        return "EMTForm{"
                + "elements="
                + elements
                + ", hideFormAfterNextAction='"
                + hideFormAfterNextAction
                + '\''
                + ", type='"
                + type
                + '\''
                + ", errorMsg='"
                + errorMsg
                + '\''
                + '}';
    }
}
