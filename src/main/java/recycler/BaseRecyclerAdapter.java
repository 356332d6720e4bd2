/*
 * Gives a RecyclerView adapter that inflates one row layout for every position and fills each row
 * through convert, which by default hands on to bindItem.
 */
package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Adapter of one row layout; a subclass fills each row in convert (or bindItem). */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context mContext;
    protected final int mLayoutId;
    protected List<T> mData;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    /**
     * A subclass overrides one of these two; overriding convert without calling super means
     * bindItem is never reached.
     */
    public void convert(ViewHolder holder, T t, int position) {
        bindItem(holder, t, position);
    }

    /**
     * Empty by default, so with neither overridden the rows keep the inflated layout as it is.
     */
    public void bindItem(ViewHolder holder, T t, int position) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
