/*
 * Builds a RecyclerView adapter whose view type is a binder's index in the registration list.
 * getItemViewType finds the index, onCreateViewHolder inflates that binder's layout, and
 * onBindViewHolder looks the binder up again and calls its bind.
 */
package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows come from registered ItemBinders: each item is shown by the first binder
 * (in the order they were added) that matches it.
 */
public class BaseListAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context mContext;
    protected List<T> mData;
    private final List<ItemBinder<T>> binders = new ArrayList<>();

    public BaseListAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    public List<T> getItems() {
        return mData;
    }

    public BaseListAdapter<T> addItemBinder(ItemBinder<T> binder) {
        binders.add(binder);
        return this;
    }

    /**
     * Same as addItemBinder; both return the adapter so registrations can be chained.
     */
    public BaseListAdapter<T> call(ItemBinder<T> binder) {
        return addItemBinder(binder);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        for (int i = 0; i < binders.size(); i++) {
            // The first match wins: with binders [A, B] both matching an item, its type is 0 and A
            // binds it.
            if (binders.get(i).matches(item, position)) return i;
        }
        // Each item must match some binder, or showing that row fails with this exception.
        throw new IllegalStateException("No item binder for the item at " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(binders.get(viewType).getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        binders.get(getItemViewType(position)).bind(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
