/*
 * Binds GroupMemberModel rows into a selectable list. Each row shows an optional letter header, a
 * portrait, a name and a check image that follows isSelected. The header appears only on the row
 * whose position equals getPositionForSection for that row's section code, and its count comes
 * from countMembersInSection. Selection is only read here, so after changing it callers must
 * refresh the view, for example through setMembers.
 */
package com.briteren.chaungxinmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class GroupMemberRegulationAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Held by reference; getCount, getItem and the section scans read it directly, so it must be
     * non-null while the adapter is in use.
     */
    private List<GroupMemberModel> members;
    private Context context;

    public GroupMemberRegulationAdapter(Context context, List<GroupMemberModel> members) {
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
     * Positions double as ids, so they shift when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        GroupMemberModel model = members.get(position);

        // Child views are inflated and looked up once, then reused from the holder stored as the
        // view's tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member_regulation, null);
            holder.letterLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_member_letter);
            holder.letterText = (TextView) convertView.findViewById(R.id.tv_item_member_letter);
            holder.personCount = (TextView) convertView.findViewById(R.id.tv_item_member_persons);

            holder.portrait = (RoundImageView) convertView.findViewById(R.id.img_item_member_portrait);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_member_name);
            holder.select = (ImageView) convertView.findViewById(R.id.img_item_member_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The header check runs for every row whatever its role, and visibility is set both ways
        // so recycled rows drop a stale header. Example: with "Chen" at row 0 and "Cao" at row 1,
        // both have section 67, getPositionForSection(67) returns 0, and only row 0 shows "C".
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.letterLayout.setVisibility(View.VISIBLE);
            holder.letterText.setText(getSectionLetter(model.getFirstName()));
            holder.personCount.setText(countMembersInSection(section) + "");
        } else {
            holder.letterLayout.setVisibility(View.GONE);
        }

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

        // The check image is set on every bind, so recycled rows always match the model.
        if (model.isSelected()) {
            holder.select.setImageResource(R.mipmap.sex_selected);
        } else {
            holder.select.setImageResource(R.mipmap.sex_unselected);
        }

        return convertView;
    }

    static final class ViewHolder {
        LinearLayout letterLayout;
        TextView letterText;
        TextView personCount;

        RoundImageView portrait;
        TextView name;
        ImageView select;
    }

    @Override
    public Object[] getSections() {

        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Char value of the first character of firstName, not upper-cased; an empty name throws.
        return (int) members.get(position).getFirstName().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Matches rows of any role: returns the first row whose upper-cased initial equals
        // section, or -1.
        for (int i = 0; i < getCount(); i++) {
            if (members.get(i).getFirstName().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts only role-"3" rows with that upper-cased initial.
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
     * Returns the first A–Z letter of the trimmed name, upper-cased, or "#" for anything else; a
     * blank name throws.
     */
    public String getSectionLetter(String name) {
        String letter = name.trim().substring(0, 1).toUpperCase();

        if (letter.matches("[A-Z]")) {
            return letter;
        }

        return "#";
    }

}
