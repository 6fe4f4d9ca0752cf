/*
 * Backs a list-style Android view with a caller-supplied List. Subclasses only implement
 * createItemView, which getView calls with the shared inflater. Each mutator that changes the list
 * calls notifyDataSetChanged so the view refreshes.
 */
package ne.sc.scadj.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;
	protected LayoutInflater inflater;

	/**
	 * The list is kept by reference, not copied. With a null context the inflater stays null and
	 * reaches createItemView as null.
	 */
	public ItemListAdapter(List<T> items, Context context) {
		this.items = items;
		this.context = context;
		if (context != null)
			this.inflater = LayoutInflater.from(context);
	}

	public void addItems(List<T> datas) {
		// Appends into the current list in place, so the caller's list object changes too.
		items.addAll(datas);
		notifyDataSetChanged();
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void clearItems() {
		// Only this method tolerates a null list; the others call straight into items.
		if (items == null)
			return;
		items.clear();
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	public Resources getResources2() {
		return context.getResources();
	}

	public boolean containsItem(T object) {
		return items.contains(object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id shifts whenever earlier items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent, inflater);
	}

	public abstract View createItemView(int position, View convertView,
			ViewGroup parent, LayoutInflater inflater);

	public boolean removeItem(T object) {
		boolean removed = items.remove(object);
		if (removed)
			notifyDataSetChanged();
		return removed;
	}
}
