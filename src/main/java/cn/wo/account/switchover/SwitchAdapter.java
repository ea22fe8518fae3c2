/*
 * Lists at most five stored accounts for switching, one row each. A row shows the phone (11-digit
 * numbers have the middle digits masked), a head icon and a state icon. In edit mode it also shows
 * a delete action. Tapping the phone hands the account's phone, nickname, icon, tokens and uid to
 * OnAccountClickListener. Tapping delete hands the shown phone and uid to OnEditListener. The
 * public editMode flag is read only during binding, so a change shows up only after the rows are
 * rebound.
 */
package cn.wo.account.switchover;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.wo.account.ImageUtil.ImageView_Util;
import cn.wo.account.R;

import util.LogTags;
import util.LogUtils;

import java.util.List;

public class SwitchAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Backing list; rows map to it by index, and only its first five entries are ever shown.
     */
    private List<SwitchInfo> accounts;
    int selectedPosition = -1;
    private OnAccountClickListener accountListener;
    private List<SwitchInfo> displayList;
    /**
     * Read on each bind: when true, the delete action shows and the state icon is hidden for every
     * row that has a phone.
     */
    public boolean editMode;
    public boolean allowSelect;
    private int viewMode = 0;
    public SwitchAdapter(List<SwitchInfo> accounts,Activity activity) {
        this.accounts = accounts;
        this.activity=activity;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }



    /**
     * Every holder is a SwitchViewHolder, so the cast in onBindViewHolder always holds.
     */
    public SwitchViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_switch, parent, false);

        return new SwitchViewHolder(view);
    }
    /**
     * A row whose phone is null has its phone, icon and actions hidden, so a recycled view shows
     * nothing of the previous row.
     */
    public void bindHolder(SwitchViewHolder holder, int position) {
            if(accounts.get(position).getPhone()==null){
                holder.phoneText.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);

            }else {

                holder.phoneText.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.deleteText.setVisibility(View.VISIBLE);
                // Only 11-digit phones are masked. Any other is shown as it is, so a recycled row
                // never keeps the previous account's phone.
                if (accounts.get(position).getPhone().length() == 11) {
                    // maskedPhone is one field shared by all rows and by the delete handler, so it
                    // holds only the value written most recently.
                    maskedPhone = maskPhone(accounts.get(position).getPhone());
                    holder.phoneText.setText(maskedPhone);

                } else {
                    holder.phoneText.setText(accounts.get(position).getPhone());
                }
                // Every value is read from accounts at click time, using the position captured
                // when the row was bound.
                holder.phoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (accountListener != null) {
                            String token = accounts.get(position).getToken();
                            String refreshToken = accounts.get(position).getRefreshToken();
                            String uid = accounts.get(position).getUid();
                            String phone = accounts.get(position).getPhone();
                            String nickName = accounts.get(position).getNickName();
                            String headIcons = accounts.get(position).getHeadIcon();

                           accountListener.onAccountClick(view, position, phone, nickName, headIcons, token, refreshToken, uid);
                        }
                    }
                });


                LogUtils.d(LogTags.TAG, "布尔值---" + accounts.get(position).isEdit());
                // The account's edit flag controls the state icon, unless editMode hides it
                // further down.
                if (accounts.get(position).isEdit()) {

                    holder.stateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.stateIcon.setVisibility(View.GONE);
                }
                // With no head icon the bundled default logo is used; otherwise the string goes to
                // setImageURL.
                if (accounts.get(position).getHeadIcon() == null) {
                    holder.icon.setImageResource(R.drawable.unicom_account_ic_logo_default);

                } else {
                    holder.icon.setImageURL(accounts.get(position).getHeadIcon());
                }

                // editMode takes priority over the account's edit flag: the state icon is always
                // hidden here.
                if (editMode) {
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (editListener != null) {
                                // As in the bind, only 11-digit phones are masked; the listener
                                // gets the phone shown plus the uid.
                                String phone = accounts.get(position).getPhone();
                                maskedPhone = phone.length() == 11 ? maskPhone(phone) : phone;
                                holder.phoneText.setText(maskedPhone);

                                editListener.onEditClick(view, position, maskedPhone, accounts.get(position).getUid());
                            }
                        }
                    });


                } else {
                    // The click listener from an earlier edit-mode bind stays attached, but the
                    // view is hidden.
                    holder.deleteText.setVisibility(View.GONE);
                }


            }

    }

    public void setAccountListener(OnAccountClickListener accountListener) {
        this.accountListener = accountListener;
    }

    public interface OnAccountClickListener {
        void onAccountClick(View view, int position, String phone, String nickName, String headIcon, String token, String refreshToken, String uid);
    }

    public interface OnEditListener {
        void onEditClick(View view, int position, String phone, String uid);
    }

    private OnEditListener editListener;

    /**
     * Keeps the first three and the last characters from index 7 on, putting four asterisks
     * between them. For example, "12345678901" becomes "123****8901". Callers pass only
     * 11-character strings; shorter than 7 would throw.
     */
    private String maskPhone(String originalPhone) {
        // 中间四位替换为 ****
        String s = originalPhone.substring(3, 7);
        return originalPhone.substring(0, 3) + "****" + originalPhone.substring(7);
    }



    public void setEditListener(OnEditListener editListener) {
        this.editListener = editListener;
    }


    static class SwitchViewHolder extends RecyclerView.ViewHolder {
        ImageView_Util icon;
        TextView phoneText;
        ImageView stateIcon;
        TextView deleteText;


        public SwitchViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.switch_icon);
            phoneText = itemView.findViewById(R.id.switch_phone);
            stateIcon = itemView.findViewById(R.id.switch_state);
            deleteText = itemView.findViewById(R.id.switch_dele);

        }
    }
    private String maskedPhone;




    @Override
    public int getItemCount() {
        // The row count is capped at five; with 7 accounts, only indexes 0 to 4 are shown.
        if (accounts.size() >=5 ) {
            // 如果 accounts 的长度大于等于 5，返回 5
            return 5;
        } else {
            // 如果 accounts 的长度小于 5，返回 accounts 的实际长度
            return accounts.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so the id of an account changes when it moves in the
        // list.
        return (long)position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SwitchViewHolder sv=(SwitchViewHolder)holder;
        bindHolder(sv,position);
    }
}
