/*
 * Shows one row per category from two parallel arrays, names and visible, that share the same
 * index. Clicking a row flips that index's flag in the caller's own visible array, so the caller
 * sees the new state without any copy. It then updates the row's check box and passes the position
 * and new flag to onVisibleChanged.
 */
package tv.vol2.fatcattv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlabex.cat.fcd.player.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Rows of live categories with a visible mark; a click flips the mark and reports (position, visible).
 */
public class HideCategoryRecyclerAdapter extends RecyclerView.Adapter<HideCategoryRecyclerAdapter.ViewHolder> {
    private final String[] names;
    private final boolean[] visible;
    /**
     * Kotlin callback, so a Java lambda passed here has to return Unit.INSTANCE.
     */
    private final Function2<Integer, Boolean, Unit> onVisibleChanged;

    public HideCategoryRecyclerAdapter(String[] names, boolean[] visible, Function2<Integer, Boolean, Unit> onVisibleChanged) {
        this.names = names;
        this.visible = visible;
        this.onVisibleChanged = onVisibleChanged;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_item_hide_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(names[position]);
        holder.check.setChecked(visible[position]);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not taken from the bind-time position.
            // A holder can be rebound or moved after binding, and the captured value could then
            // point at another row.
            int pos = holder.getAdapterPosition();
            visible[pos] = !visible[pos];
            // The check box is set directly, without notifying the adapter, so the focused row is
            // not rebound when the user toggles it.
            holder.check.setChecked(visible[pos]);
            onVisibleChanged.invoke(pos, visible[pos]);
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from names alone, so visible must be at least as long as names.
        return names.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final CheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_name);
            check = itemView.findViewById(R.id.check_visible);
        }
    }
}
