package com.mirelor.been;

import java.util.ArrayList;
import java.util.List;

/** The numbers free to subscribe in an area; isEmpty is set by the caller from numbers. */
public class NewNumberVO {
    private List<String> numbers = new ArrayList<>();
    private boolean isEmpty;

    public List<String> getNumbers() {
        return numbers;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }
}
