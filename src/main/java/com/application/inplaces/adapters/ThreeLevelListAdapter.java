/*
 * Drives the outer level of a three-level menu: each first-level item becomes a group header, and
 * its single child is a whole nested SecondLevelExpandableListView backed by a SecondLevelAdapter
 * over that item's children. getGroupView translates and styles the header in a collapsed or
 * expanded look. The style helpers share the closeListIcon, locationIcon and textView fields,
 * which getGroupView assigns just before calling them. getChildView wires the nested list's clicks
 * to CityDetail.changeCurrentFragment and collapses the previously expanded nested group when
 * another expands. The context must be a CityDetail, since the click handlers cast it.
 */
package com.application.inplaces.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.inplaces.CityDetail;
import com.application.inplaces.R;
import com.application.inplaces.models.ExpandableListItem;
import com.application.inplaces.services.Color;
import com.application.inplaces.services.Constants;
import com.application.inplaces.services.Translation;
import com.application.inplaces.services.ownElements.SecondLevelExpandableListView;

public class ThreeLevelListAdapter extends BaseExpandableListAdapter {
    ExpandableListItem[] firstLevelData;
    private Context context;
    /**
     * Views of the most recently built header row, shared with the style helpers; each
     * getGroupView call overwrites them, so the helpers are valid only right after that
     * assignment.
     */
    ImageView closeListIcon, locationIcon;
    TextView textView;

    public ThreeLevelListAdapter(Context context, ExpandableListItem[] firstLevelData) {
        this.context = context;
        this.firstLevelData = firstLevelData;
    }

    @Override
    public int getGroupCount() {
        return this.firstLevelData.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each first-level group has exactly one child: the nested list built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group and child objects are just their positions boxed as Integer; the real data is read
        // from firstLevelData.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItemView = layoutInflater.inflate(R.layout.navigation_locations_list_group_item, null);
        closeListIcon = listItemView.findViewById(R.id.imgCloseListIcon);
        locationIcon = listItemView.findViewById(R.id.imgLocationIcon);

        String locationName = this.firstLevelData[groupPosition].getName();
        // The item's name also serves as its location type for the colour lookup.
        String color = Color.INSTANCE.getColorByLocationType(locationName);

        textView = listItemView.findViewById(R.id.textViewList);
        textView.setText(getTranslatedText(locationName));
        if (isExpanded) {
            setStyleIfGroupIsExpanded(listItemView, color, locationName);
        } else {
            setDataIfGroupIsCollapsed(listItemView, locationName);
        }

        return listItemView;
    }

    /**
     * Maps three constants to fixed resource names; any other name goes unchanged to the string
     * lookup by name.
     */
    private String getTranslatedText(String locationName) {
        if(locationName.equals(Constants.INSTANCE.getPLUSES())){
            locationName="Dont_Miss";
        }else if(locationName.equals(Constants.INSTANCE.getMAIN_STORY())){
            locationName="Main_Story";
        }else if(locationName.equals(Constants.INSTANCE.getBARS_CLUBS())){
            locationName="Bars_Clubs";
        }
        return Translation.INSTANCE.getStringResourceByName(locationName,context);
    }

    private void setDataIfGroupIsCollapsed(View listItemView, String locationName) {
        closeListIcon.setVisibility(View.GONE);
        // Collapsed headers use the dark theme background and white text for every type, and any
        // earlier tint on the icon is cleared.
        listItemView.setBackgroundColor(context.getResources().getColor(R.color.inPlacesDarkColor, context.getTheme()));

        setIcon(locationIcon, locationName);
        locationIcon.setColorFilter(null);
        textView.setTextColor(android.graphics.Color.WHITE);
    }

    /**
     * Expanded headers take the type colour as background and swap the icon to a black heart for
     * favourites, or to the pluses icon otherwise.
     */
    private void setStyleIfGroupIsExpanded(View listItemView, String color, String locationName) {
        closeListIcon.setVisibility(View.VISIBLE);
        closeListIcon.setImageResource(R.drawable.ic_close_list_black);
        listItemView.setBackgroundColor(android.graphics.Color.parseColor(color));
        if (locationName.equals(Constants.INSTANCE.getFAVOURITES())) {
            locationIcon.setImageResource(R.drawable.ic_heart_full_black);

        } else {
            locationIcon.setImageResource(R.drawable.ic_location_pluses);
        }
        // For these two background colours the icon is tinted black and the text set black; other
        // colours leave the text as inflated.
        if (color.equals("#FFFFFF") || color.equals("#FEED01")) {
            locationIcon.setColorFilter(android.graphics.Color.BLACK, PorterDuff.Mode.MULTIPLY);
            textView.setTextColor(android.graphics.Color.BLACK);
        }
    }

    /**
     * Picks the icon by type; any type that matches no constant falls back to the pluses icon.
     */
    private void setIcon(ImageView icon, String type) {
        if (type.equals(Constants.INSTANCE.getHOTELS())) {
            icon.setImageResource(R.drawable.ic_location_hotels);
        } else if (type.equals(Constants.INSTANCE.getFAVOURITES())) {
            icon.setImageResource(R.drawable.ic_heart_full);
        } else if (type.equals(Constants.INSTANCE.getRESTAURANTS())) {
            icon.setImageResource(R.drawable.ic_location_restaurants);
        } else if (type.equals(Constants.INSTANCE.getSHOPS())) {
            icon.setImageResource(R.drawable.ic_location_shops);
        } else if (type.equals(Constants.INSTANCE.getBARS_CLUBS())) {
            icon.setImageResource(R.drawable.ic_location_bars_and_clubs);
        } else if (type.equals(Constants.INSTANCE.getART())) {
            icon.setImageResource(R.drawable.ic_location_arts);
        } else if (type.equals(Constants.INSTANCE.getCOFFEE())) {
            icon.setImageResource(R.drawable.ic_location_cafes);
        } else if (type.equals(Constants.INSTANCE.getPLUSES())) {
            icon.setImageResource(R.drawable.ic_location_dont_miss);
        } else {
            icon.setImageResource(R.drawable.ic_location_pluses);
        }
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new nested list and adapter are built each time the child is drawn, with the group's
        // name passed as the header that lets favourites rows show in full.
        SecondLevelExpandableListView secondLevelELV = new SecondLevelExpandableListView(this.context);
        SecondLevelAdapter adapter = new SecondLevelAdapter(this.context, this.firstLevelData[groupPosition].getChildren(),this.firstLevelData[groupPosition].getName());
        secondLevelELV.setAdapter(adapter);
        secondLevelELV.setGroupIndicator(null);
        // Clicking a nested group with an id navigates to it and consumes the click, so the group
        // does not expand; a null id returns false and lets the group expand to show its children.
        secondLevelELV.setOnGroupClickListener((nestedList, v, nestedGroupPosition, id) -> {
            ExpandableListItem currentItem = this.firstLevelData[groupPosition].getChildren().get(nestedGroupPosition);
            if (currentItem.getId() != null) {
                ((CityDetail) context).changeCurrentFragment(currentItem.getId(), currentItem.getType());
            }
            return currentItem.getId() != null;
        });
        // Child clicks always navigate and consume the event, taking the id and type from the
        // adapter's child item.
        secondLevelELV.setOnChildClickListener((nestedList, v, nestedGroupPosition, nestedChildPosition, id) -> {
            ((CityDetail) context).changeCurrentFragment(adapter.getChild(nestedGroupPosition, nestedChildPosition).getId(), adapter.getChild(nestedGroupPosition, nestedChildPosition).getType());
            return true;
        });
        // Example: expanding nested group 2 while 0 is open collapses 0 and records 2; expanding
        // the recorded group again skips the collapse.
        secondLevelELV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;

            // This parameter is the nested group position and shadows the outer groupPosition.
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    secondLevelELV.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
        return secondLevelELV;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
