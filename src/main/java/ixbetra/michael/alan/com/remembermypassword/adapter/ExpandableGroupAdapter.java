package ixbetra.michael.alan.com.remembermypassword.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ixbetra.michael.alan.com.remembermypassword.R;

/**
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * lines, all rendered as HTML. Group rows carry delete and edit buttons that report the group
 * position to the GroupActionListener. Tapping a title expands or collapses that group. The
 * setters replace the data references without notifying the list, so callers must call
 * notifyDataSetChanged afterwards.
 */
public class ExpandableGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Keyed by group title; every title in groups needs an entry, because a missing key makes
     * getChild and getChildrenCount dereference null.
     */
    private HashMap<String, List<String>> childrenMap;
    private Context context;
    private List<String> groups;
    GroupActionListener listener;

    public ExpandableGroupAdapter(Context context, List<String> groups, HashMap<String, List<String>> childrenMap, GroupActionListener listener) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
        this.listener = listener;
    }

    public void setChildren(HashMap<String, List<String>> children){
        this.childrenMap = children;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This is the position within its group, so ids repeat across groups; hasStableIds reports
        // false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final String child = (String) getChild(groupPosition, childPosition);
        // Reuses the recycled row when one is given; otherwise inflates the row layout without
        // attaching it.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row, null);
        }

        TextView textView = view
                .findViewById(R.id.expandedListItem);
        textView.setText(Html.fromHtml(child));
        return view;
    }

    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.group, null);
        }

        final Button deleteButton=convertView.findViewById(R.id.addbutton);
        Button edit=convertView.findViewById(R.id.aditButton);
        // Rows are recycled across groups, so the tags and listeners are reset on every bind. Each
        // click reads the position stored for the row's current group.
        deleteButton.setTag(groupPosition);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tag", "onClick " );
                listener.onDeleteClick((int)deleteButton.getTag());
            }
        });

        edit.setTag(groupPosition);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditClick((int)edit.getTag());
            }
        });


        TextView item = convertView
                .findViewById(R.id.listTitle);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(Html.fromHtml(group));

        // Toggles using isExpanded as captured when this row was bound. The parent is cast to
        // ExpandableListView, and from API 14 on the expansion is animated.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onClick(View v) {
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition, true);
                }

            }
        });


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when groups or children are replaced.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets every child row be clicked and selected.
        return true;
    }

}
