/*
 * Binds a list of Category items into RecyclerView rows, inflating one layout per row and showing
 * each category's name. The list is held by reference, not copied, so its owner must notify the
 * adapter after changing it. Taps are forwarded to the CategoryClickListener given at
 * construction.
 */
package com.cytevik.customer.screen.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.models.appointment.Category;
import com.cytevik.jonnylevi.R;

import java.util.List;

/**
 * The service catalog on the home screen: one row per category. A tap hands the category and
 * its position to the listener.
 */
public class CatalogServiceAdapter extends RecyclerView.Adapter<CatalogServiceAdapter.ViewHolder> {

    private final Context context;
    private final List<Category> categories;
    private final CategoryClickListener listener;

    public CatalogServiceAdapter(Context context, List<Category> categories, CategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_catalog_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured per bind, so a tap reports the category this row was bound to.
        final Category category = categories.get(position);
        holder.name.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows moves made since binding; it is
                // RecyclerView.NO_POSITION (-1) if the row was removed before the tap.
                listener.onCategoryClick(category, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, not on every bind.
            name = itemView.findViewById(R.id.category_name);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(Category category, int position);
    }
}
