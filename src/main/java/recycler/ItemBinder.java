package recycler;

/**
 * One row type of a BaseListAdapter: its layout, which items it takes, and how it fills a row.
 * Binders name the layout getLayoutId or getItemLayoutId and the test matches or isForViewType;
 * each overrides one of a pair.
 */
public abstract class ItemBinder<T> {
    public int getLayoutId() {
        return getItemLayoutId();
    }

    public int getItemLayoutId() {
        throw new IllegalStateException(getClass().getName() + " gives no layout");
    }

    public boolean matches(T item, int position) {
        return isForViewType(item, position);
    }

    public boolean isForViewType(T item, int position) {
        return false;
    }

    public abstract void bind(ViewHolder holder, T item, int position);
}
