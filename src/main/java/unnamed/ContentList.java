package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brirera.ibeacon.sdk.content.data.Proximity;

/**
 * The contents of one beacon, kept in the order they were added, one per content id.
 */
public abstract class ContentList<T extends ApiModel> implements Serializable {
    private final ArrayList<T> items = new ArrayList<T>();

    /**
     * A null item is ignored. An item whose id is already there replaces the one there when replace
     * is true; otherwise the one there stays.
     */
    public final void add(T item, boolean replace) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // Ids must be non-null; items match by equals on their ids.
            if (items.get(i).getId().equals(item.getId())) {
                if (replace) {
                    items.set(i, item);
                }
                return;
            }
        }
        items.add(item);
    }

    /**
     * Appends the items of the other list whose ids are not here yet; a null list is ignored.
     */
    public final void addAll(ContentList<T> list) {
        if (list != null) {
            // With replace false, an item already here wins over the other list's item.
            for (T item : list.items) {
                add(item, false);
            }
        }
    }

    public final List<T> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    /**
     * Applies one reading of the beacon at the given proximity to every content.
     */
    public final void update(Proximity proximity, long now) {
        // Items are updated in the order they were added.
        for (T item : items) {
            item.update(proximity, now);
        }
    }

    /**
     * Hides every shown content; disappear skips the ones that are not shown.
     */
    final void disappearShown() {
        for (T item : items) {
            item.disappear();
        }
    }

    /**
     * Clears the tracking state without disappear callbacks.
     */
    public final void reset() {
        for (T item : items) {
            item.reset();
        }
    }
}
