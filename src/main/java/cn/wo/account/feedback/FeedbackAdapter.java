/*
 * Renders feedback reasons as a single-choice list of pill-shaped check boxes, each labelled with
 * its item's toString(). Each bind draws the row in the default gray style and checks it only when
 * it is the selected position. A tap saves the item's label to the "isName" preferences. When a
 * different row is tapped, it is recolored with the color string stored in the "isColor"
 * preferences and becomes the selection. The previous selection is rebound so that it goes back to
 * the gray style.
 */
package cn.wo.account.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.wo.account.R;

import java.util.ArrayList;

public class FeedbackAdapter extends RecyclerView.Adapter {
    /**
     * Shape for every background drawable built here; with the corner radius set below, the
     * rectangle is drawn as a rounded pill.
     */
    private int shape=GradientDrawable.RECTANGLE; //矩形
    /**
     * Raw list with no element type; only toString() of each element is read, for both the label
     * and the saved name.
     */
    private ArrayList items;
    /**
     * Index of the one selected row, or -1 before any tap; only the click handler changes it.
     */
    int selectedPosition = -1;
    private Context context;
    private OnItemClickListener itemClickListener;
    public FeedbackAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout lay;
        private CheckBox cb;
        public ItemViewHolder(@NonNull View itemView) {
            // Both views come from R.layout.feedback_auto_layout, which createItemViewHolder
            // inflates.
            super(itemView);
            //获取该布局中对应的控件id
            cb = itemView.findViewById(R.id.tv_auto_feedbacck);
            lay=itemView.findViewById(R.id.lay);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        //绑定布局
        View view = LayoutInflater.from(context).inflate(R.layout.feedback_auto_layout, parent, false);
        // Every holder this adapter creates is an ItemViewHolder, so the cast in onBindViewHolder
        // always holds.
        return (new ItemViewHolder(view));
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.cb.setText(items.get(position).toString());

        if (items.isEmpty()) {
            holder.cb.setText(items.get(position).toString());
            holder.lay.setSelected(selectedPosition == position);

        } else {
            // The checked state is rebuilt from selectedPosition on every bind, so a recycled view
            // never keeps another row's check mark.
            holder.cb.setChecked(selectedPosition == position);

            // The label goes through a FlowBean only to be read back; the text shown equals
            // items.get(position).toString().
            FlowBean bean = new FlowBean();
            bean.setName(items.get(position).toString());

            String name = bean.getName();
            holder.cb.setText(name);
            // Default unselected look: dark text on a fill and stroke of the same light gray.
            holder.cb.setTextColor(Color.parseColor("#333333"));
            holder.cb.setBackgroundColor(Color.parseColor("#FFFFFF"));


            //动态修改颜色 背景方式
            int strokeColor = Color.parseColor("#FFF7F8FA");
            int fillColor = Color.parseColor("#FFF7F8FA");
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(fillColor);
            gd.setCornerRadius(32);
            gd.setStroke(1, strokeColor);
            gd.setShape(shape);
            // This later call replaces the radius of 32 set above, so the drawable ends with a
            // radius of 64.
            gd.setCornerRadius(64.0f);
            //如果有背景图片会将背景颜色覆盖住
            holder.cb.setBackground(gd);

        }
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time, so the item read here is whatever
                // sits at that index when the tap happens.
                String setName = items.get(position).toString();

                SharedPreferences setNames = context.getSharedPreferences("isName", Context.MODE_PRIVATE);
                SharedPreferences.Editor setEditor = setNames.edit();
                setEditor.putString("setName", setName);
                // commit() writes synchronously, and it runs on every tap, including a tap on the
                // row that is already selected.
                setEditor.commit();

                String styleColors;
                // A click on the row that is already selected re-saves the name and checks the box
                // again, since the CheckBox unchecks itself before this listener runs.
                if (selectedPosition != position) {
                    SharedPreferences mGetStyle = context.getSharedPreferences("isColor", Context.MODE_PRIVATE);
                    // The stored value must be a color string that Color.parseColor accepts, such
                    // as #RRGGBB or #AARRGGBB; the same value is used for both fill and stroke.
                    styleColors = mGetStyle.getString("styleColors", "");
                    holder.cb.setTextColor(Color.parseColor("#ffffffff"));
                    //动态修改颜色 背景方式
                    int strokeColor = Color.parseColor(styleColors);
                    int fillColor = Color.parseColor(styleColors);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(fillColor);
                    gd.setCornerRadius(32);
                    gd.setStroke(1, strokeColor);

                    gd.setShape(shape);
                    gd.setCornerRadius(64.0f);

                    //如果有背景图片会将背景颜色覆盖住
                    holder.cb.setBackground(gd);
                    holder.cb.setChecked(true);

                    // The old row is only flagged here, and RecyclerView rebinds it later. By then
                    // selectedPosition already holds the new index, so the old row is bound as
                    // unchecked and gray. For example, with row 2 selected and row 5 tapped, row 2
                    // is rebound against selectedPosition 5.
                    if (selectedPosition != -1) {
                        notifyItemChanged(selectedPosition, 0);
                    }
                    selectedPosition = position;

                } else {
                    holder.cb.setChecked(true);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
