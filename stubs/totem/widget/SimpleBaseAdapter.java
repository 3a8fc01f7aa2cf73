/*
 * Stand-in for the "totem" widget library's SimpleBaseAdapter, written for this project (not the real library).
 */
package totem.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list, each row inflated from one layout. Subclasses fill a row in
 * {@link #reuseItemView}, finding its views through the row's {@link ViewHolder}.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected List<T> data;
	private final int itemLayoutRes;
	private final LayoutInflater inflater;

	public SimpleBaseAdapter(Context context, List<T> data, int itemLayoutRes) {
		this.context = context;
		this.data = data == null ? new ArrayList<T>() : data;
		this.itemLayoutRes = itemLayoutRes;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Fills the row {@code convertView} for the item at {@code position}.
	 */
	public abstract void reuseItemView(int position, View convertView, ViewHolder holder);

	/**
	 * Shows {@code newData} (the list itself, not a copy) and refreshes the views.
	 */
	public void setData(List<T> newData) {
		data = newData == null ? new ArrayList<T>() : newData;
		notifyDataSetChanged();
	}

	/**
	 * Removes the item at {@code position} from the list and refreshes the views.
	 */
	public void remove(int position) {
		if (position >= 0 && position < data.size()) {
			data.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(itemLayoutRes, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		reuseItemView(position, convertView, holder);
		return convertView;
	}

	/**
	 * Caches the views of one row, looked up once by id.
	 */
	public static class ViewHolder {

		private final View itemView;
		private final SparseArray<View> views = new SparseArray<View>();

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public View getView(int viewId) {
			View view = views.get(viewId);
			if (view == null) {
				view = itemView.findViewById(viewId);
				if (view != null) {
					views.put(viewId, view);
				}
			}
			return view;
		}
	}
}
