package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsania.videoplayer.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of FolderAdapter and VideoAdapter. It holds the very list that it is given, so the
 * activity's list and the adapter's positions agree, and shows checked rows in a colour of their
 * own.
 */
public abstract class SelectableAdapter<T> extends BaseAdapter {

    protected final List<T> items;
    private final Context context;
    private final Set<Integer> checkedPositions = new HashSet<>();

    SelectableAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Shows the item in a row's three text views. */
    abstract void bind(T item, TextView title, TextView detail, TextView size);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setItemChecked(int i, boolean checked) {
        if (checked) {
            checkedPositions.add(i);
        } else {
            checkedPositions.remove(i);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
        }
        bind(items.get(i), (TextView) view.findViewById(R.id.row_title),
                (TextView) view.findViewById(R.id.row_detail), (TextView) view.findViewById(R.id.row_size));
        view.setBackgroundColor(checkedPositions.contains(i)
                ? context.getResources().getColor(R.color.row_checked) : Color.TRANSPARENT);
        return view;
    }
}
