/*
 * Lists the cancellation reasons in a RecyclerView and keeps one choice as a row position. Tapping
 * a row stores its current adapter position and redraws all rows, so the previously chosen row
 * loses its selected state and check mark while the new one gains them. The caller reads the
 * choice through getSelectedPosition.
 */
package app.calls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;
import java.util.Map;

/**
 * The reasons offered for cancelling a sub number ("reason"), one choice at a time.
 */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonHolder> {
    private final List<Map<String, String>> reasons;
    private final FragmentActivity activity;
    /**
     * Starts at -1, which matches no row, so nothing is checked until the first tap.
     */
    private int selectedPosition = -1;

    public ReasonAdapter(List<Map<String, String>> reasons, FragmentActivity activity) {
        this.reasons = reasons;
        this.activity = activity;
    }

    /**
     * -1 while no reason is chosen.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_reason, parent, false);
        return new ReasonHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReasonHolder holder, int position) {
        holder.reasonText.setText(reasons.get(position).get("reason"));
        holder.itemView.setSelected(position == selectedPosition);
        // INVISIBLE rather than GONE keeps the check's space in the layout on unchosen rows.
        holder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, since the position passed to onBindViewHolder can be stale
                // after items move.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    static class ReasonHolder extends RecyclerView.ViewHolder {
        final TextView reasonText;
        final View checkView;

        ReasonHolder(View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(R.id.reason_text);
            checkView = itemView.findViewById(R.id.reason_check);
        }
    }
}
