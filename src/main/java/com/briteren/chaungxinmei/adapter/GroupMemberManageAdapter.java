/*
 * Binds a list of GroupMemberModel rows into recycled list items. Each item has an optional header
 * band, a portrait, a name, a role label and an action button whose text depends on the row's type
 * ("set" or "shut") and its role. Rows with role "3" are grouped under letter headers: getView
 * asks getSectionForPosition for the row's section code and shows the header only on the row that
 * getPositionForSection returns for that code, with a count from countMembersInSection. For other
 * roles only position 0 gets a header, filled from getManagers. Taps on the action area go through
 * the listener with the row position and the button's current text.
 */
package com.briteren.chaungxinmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.GroupMemberModel;
import com.briteren.chaungxinmei.utils.StringUtils;

import java.util.List;

public class GroupMemberManageAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Held by reference, not copied; getCount, getItem and every section scan read it directly, so
     * it must be non-null while the adapter is in use.
     */
    private List<GroupMemberModel> members;
    private Context context;
    /**
     * Optional; while it is null, taps on the action area do nothing.
     */
    private OnManageClickListener listener;

    public GroupMemberManageAdapter(Context context, List<GroupMemberModel> members) {
        this.members = null;
        this.context = context;
        this.members = members;
    }

    /**
     * Swaps the backing list and asks the attached list to rebind all visible rows.
     */
    public void setMembers(List<GroupMemberModel> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public int getCount() {
        return members.size();
    }

    public Object getItem(int position) {
        return members.get(position);
    }

    /**
     * Ids are just positions, so they change whenever the list is replaced or reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManageViewHolder holder;

        final GroupMemberModel model = members.get(position);

        // Child views are looked up once per inflated row and cached in a holder stored as the
        // view's tag; recycled views reuse that holder.
        if (convertView == null) {
            holder = new ManageViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member_manage, null);
            holder.letterLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_member_letter);
            holder.letterText = (TextView) convertView.findViewById(R.id.tv_item_member_letter);
            holder.personCount = (TextView) convertView.findViewById(R.id.tv_item_member_persons);

            holder.memberLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_member);
            holder.portrait = (RoundImageView) convertView.findViewById(R.id.img_item_member_portrait);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_member_name);
            holder.manager = (TextView) convertView.findViewById(R.id.tv_item_member_manager);
            holder.manageLayout = (FrameLayout) convertView.findViewById(R.id.fl_item_member_manage);
            holder.manageText = (TextView) convertView.findViewById(R.id.tv_item_member_manage);

            convertView.setTag(holder);
        } else {
            holder = (ManageViewHolder) convertView.getTag();
        }

        // Because views are recycled, each branch sets the header visibility both ways. Example:
        // rows 4, 5 and 6 have role "3" and are the only such rows with first names starting with
        // "L", so each has section 76. getPositionForSection(76) returns 4, so row 4 shows header
        // "L" with count 3, and rows 5 and 6 hide it. A result of -1 never equals a real position,
        // so the header stays hidden.
        if (model.getM_role().equals("3")) {
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                holder.letterLayout.setVisibility(View.VISIBLE);
                holder.letterText.setText(getSectionLetter(model.getFirstName()));
                holder.personCount.setText(countMembersInSection(section) + "");
            } else {
                holder.letterLayout.setVisibility(View.GONE);
            }

        } else {
            // For rows without role "3", only the first row of the whole list shows the header,
            // with the tv_group_owner_manager text and the value of getManagers as its count.
            if (position == 0) {
                holder.letterLayout.setVisibility(View.VISIBLE);
                holder.letterText.setText(R.string.tv_group_owner_manager);
                holder.personCount.setText(model.getManagers());
            } else {
                holder.letterLayout.setVisibility(View.GONE);
            }
        }


        // An empty headimg first clears any pending Glide request on the recycled portrait, so a
        // late load started for an earlier row cannot replace the default image.
        if (!StringUtils.isEmpty(model.getM_headimg())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide.with(context).load(model.getM_headimg()).apply(options).into(holder.portrait);
        } else {
            Glide.with(context).clear(holder.portrait);
            holder.portrait.setImageResource(R.mipmap.default_portrait);
        }

        holder.name.setText(model.getM_name());

        // In "set" mode role "1" gets the tv_group_owner label and no button, role "2" gets
        // tv_group_manager with the cancel button, and any other role gets no label and the
        // setting button.
        if (model.getType().equals("set")) {
            if (model.getM_role().equals("1")) {
                holder.manager.setVisibility(View.VISIBLE);
                holder.manager.setText(R.string.tv_group_owner);
                holder.manageLayout.setVisibility(View.GONE);
            } else if (model.getM_role().equals("2")) {
                holder.manager.setVisibility(View.VISIBLE);
                holder.manager.setText(R.string.tv_group_manager);
                holder.manageLayout.setVisibility(View.VISIBLE);
                holder.manageText.setText(R.string.tv_group_manager_cancel);
            } else {
                holder.manager.setVisibility(View.GONE);
                holder.manageLayout.setVisibility(View.VISIBLE);
                holder.manageText.setText(R.string.tv_group_manager_setting);
            }
        } else if (model.getType().equals("shut")) {
            if (model.getM_role().equals("1")) {
                holder.manager.setVisibility(View.VISIBLE);
                holder.manager.setText(R.string.tv_group_owner);

                holder.memberLayout.setBackgroundResource(R.color.white);
                holder.manageLayout.setVisibility(View.GONE);
            } else if (model.getM_role().equals("2")) {
                holder.manager.setVisibility(View.VISIBLE);
                holder.manager.setText(R.string.tv_group_manager);

                holder.memberLayout.setBackgroundResource(R.color.white);
                holder.manageLayout.setVisibility(View.GONE);
            } else {
                holder.manager.setVisibility(View.GONE);
                holder.manageLayout.setVisibility(View.VISIBLE);

                if (model.getShut_status().equals("0")) {
                    holder.memberLayout.setBackgroundResource(R.color.white);
                    holder.manageText.setText(R.string.tv_member_shut);
                } else if (model.getShut_status().equals("1")) {
                    holder.memberLayout.setBackgroundResource(R.color.main_tab_color);
                    holder.manageText.setText(R.string.tv_member_shut_cancel);
                }
            }
        }

        // A fresh listener is attached on every bind so that the captured position matches the row
        // now shown. The operation passed on is the button's displayed text, so the receiver tells
        // the actions apart by that string.
        holder.manageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onManageClick(v, position, holder.manageText.getText().toString());
                }
            }
        });

        return convertView;
    }

    /**
     * Holds one row's child views so that findViewById runs only when the row is inflated.
     */
    static final class ManageViewHolder {
        LinearLayout letterLayout;
        TextView letterText;
        TextView personCount;

        LinearLayout memberLayout;
        RoundImageView portrait;
        TextView name;
        TextView manager;
        FrameLayout manageLayout;
        TextView manageText;
    }

    public void setOnManageClickListener(OnManageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped view, the row position and the action text currently shown on the
     * button.
     */
    public interface OnManageClickListener {
        void onManageClick(View view, int position, String operation);
    }

    @Override
    public Object[] getSections() {

        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section code is the char value of the first character of firstName, not upper-cased;
        // for example, "Li" gives 76. An empty firstName throws.
        return (int) members.get(position).getFirstName().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan over the whole list for the first role-"3" row whose upper-cased first-name
        // initial equals section; returns -1 when there is none.
        for (int i = 0; i < getCount(); i++) {
            if (members.get(i).getM_role().equals("3") && (members.get(i).getFirstName().toUpperCase().charAt(0) == section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every role-"3" row in the list with the same upper-cased initial, wherever those rows
     * sit.
     */
    public int countMembersInSection(int section) {
        int sum = 0;
        for (int i = 0; i < getCount(); i++) {
            if (members.get(i).getM_role().equals("3") && (members.get(i).getFirstName().toUpperCase().charAt(0) == section)) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Returns the trimmed name's first character upper-cased if it is A–Z, otherwise "#". For
     * example, " zhang" gives "Z" and "1abc" gives "#"; a blank name makes substring throw.
     */
    public String getSectionLetter(String name) {
        String letter = name.trim().substring(0, 1).toUpperCase();

        if (letter.matches("[A-Z]")) {
            return letter;
        }

        return "#";
    }

}
