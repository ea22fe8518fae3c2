/*
 * Shows three clickable slot rows and a SIM indicator icon inflated from fragment_sim_select. Slot
 * clicks are passed on by view id to a SlotListener that the host sets through setSlotListener.
 * The host changes the icon through setSignalIcon once the view exists.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.R;

/**
 * The fragment is the click listener for all three slot rows, so onClick can tell them apart only
 * by the view id it passes on.
 */
public class SimSelectFragment extends Fragment implements View.OnClickListener{
    private RelativeLayout slot1Layout;
    private RelativeLayout slot2Layout;
    private RelativeLayout slot3Layout;

    private ImageView signalIcon;

    private SlotListener slotListener;

    private void initViews(View v) {
        slot1Layout = v.findViewById(R.id.slot1);
        slot2Layout = v.findViewById(R.id.slot2);
        slot3Layout = v.findViewById(R.id.slot3);

        slot1Layout.setOnClickListener(this);
        slot2Layout.setOnClickListener(this);
        slot3Layout.setOnClickListener(this);

        signalIcon = v.findViewById(R.id.ssileCurSim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sim_select, container, false);
        initViews(v);

        return v;
    }

    public interface SlotListener {
        public void onSlotClick(int viewId);
    }

    public void setSlotListener(SlotListener l) {
        slotListener = l;
    }

    /**
     * signalIcon is assigned in initViews, so this works only after onCreateView has run. "-1" and
     * "0" both show the blue icon, "1" to "4" each get their own icon, and any other string leaves
     * the current icon as it is.
     */
    public void setSignalIcon(String simId) {
        if (simId.equals("-1")) {
            signalIcon.setImageResource(R.drawable.ic_sim_blue_18dp);
        } else if (simId.equals("0")) {
            signalIcon.setImageResource(R.drawable.ic_sim_blue_18dp);
        } else if (simId.equals("1")) {
            signalIcon.setImageResource(R.drawable.ic_sim_green_18dp);
        } else if (simId.equals("2")) {
            signalIcon.setImageResource(R.drawable.ic_sim_orange_18dp);
        } else if (simId.equals("3")) {
            signalIcon.setImageResource(R.drawable.ic_sim_mint_18dp);
        } else if (simId.equals("4")) {
            signalIcon.setImageResource(R.drawable.ic_sim_purple_18dp);
        }
    }

    @Override
    public void onClick(View v) {
        // slotListener is called without a null check, so setSlotListener must run before the
        // first slot click.
        slotListener.onSlotClick(v.getId());
    }
}
