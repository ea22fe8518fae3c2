/*
 * Shows each map's "num" in a RecyclerView row, colours the first match of the filter string red,
 * and tracks one chosen row by position. A tap stores the row's adapter position and redraws every
 * row, so the old choice loses its selected state. The caller reads the choice through
 * getSelectedPosition and looks it up in its own list.
 */
package app.calls;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;
import java.util.Map;

/**
 * The free numbers offered for a new sub number ("num"), one choice at a time. The digits the user
 * searched for are highlighted in each number.
 */
public class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.NumberHolder> {
    private final List<Map<String, String>> numbers;
    private final Context context;
    private int selectedPosition = -1;
    private String filter;

    public NumberListAdapter(List<Map<String, String>> numbers, Context context) {
        this.numbers = numbers;
        this.context = context;
    }

    /**
     * -1 while no number is chosen.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Set with each new list of numbers, so a choice made in the old list is dropped.
     */
    public void setFilter(String filter) {
        // Neither the new filter nor the reset choice redraws anything, so the caller must notify
        // a data change afterwards.
        this.filter = filter;
        selectedPosition = -1;
    }

    @Override
    public NumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_number, parent, false);
        return new NumberHolder(view);
    }

    @Override
    public void onBindViewHolder(final NumberHolder holder, int position) {
        String number = numbers.get(position).get("num");
        SpannableString text = new SpannableString(number);
        if (filter != null && !filter.isEmpty()) {
            // Only the first match is marked. With filter "88" in "13888888888", indexOf gives 2,
            // so the span covers characters 2 and 3 (end index 4, exclusive).
            int start = number.indexOf(filter);
            if (start >= 0) {
                text.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.numberText.setText(text);
        // Set on every bind because a recycled holder keeps the selected state of the row it
        // showed before.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at tap time, since the position bound earlier can be
                // stale after items shift.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    static class NumberHolder extends RecyclerView.ViewHolder {
        final TextView numberText;

        NumberHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.number_text);
        }
    }
}
