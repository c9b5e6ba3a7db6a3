package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a string list that is created lazily, so items stays null until the first add.
 */
public class StringList {
    public List<String> items;

    public void add(String item) {
        if (items == null) {
            items = new ArrayList<String>();
        }
        items.add(item);
    }
}
