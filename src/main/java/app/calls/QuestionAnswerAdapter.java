/*
 * Keeps each entry's open or closed state in its own backing map rather than in the view. A
 * recycled row therefore shows the state of the entry it now binds, and that state lasts as long
 * as the caller keeps the list.
 */
package app.calls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;
import java.util.Map;

/**
 * FAQ rows: the question, and its answer shown only while the entry's "gone" is false. Tapping a
 * row flips "gone".
 */
public class QuestionAnswerAdapter extends SimpleAdapter {
    private final List<? extends Map<String, ?>> data;

    public QuestionAnswerAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The cast lets the tap write back into the caller's map, so the maps passed in must
        // accept put.
        final Map<String, Object> item = (Map<String, Object>) data.get(position);
        ((TextView) view.findViewById(R.id.qa_question)).setText((String) item.get("question"));
        TextView answerText = view.findViewById(R.id.qa_answer);
        answerText.setText((String) item.get("answer"));
        answerText.setVisibility(Boolean.TRUE.equals(item.get("gone")) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or non-Boolean "gone" counts as false, so the first tap on such an
                // entry stores TRUE and hides the answer.
                item.put("gone", !Boolean.TRUE.equals(item.get("gone")));
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
