/*
 * Feeds a nested expandable list whose groups and children are ExpandableListItem rows, all drawn
 * from one row layout with a type icon, a distance and a title. getGroupView and getChildView each
 * inflate a fresh row, pick its icon with setIcon, then fill it through setRowContent, which calls
 * setDistance and chooses the full or locked presentation. That choice reads the payment field,
 * which only getGroupView assigns, so a group row must be drawn before its child rows. Rows show
 * in full when the city is paid, when their position is 0, or under the favourites header.
 */
package com.application.inplaces.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.inplaces.R;
import com.application.inplaces.models.ExpandableListItem;
import com.application.inplaces.services.Color;
import com.application.inplaces.services.Constants;
import com.application.inplaces.services.DistanceCalculator;
import com.application.inplaces.singletons.CityDetailSingleton;
import com.application.inplaces.singletons.CurrentPositionSingleton;
import com.application.inplaces.singletons.PaymentSingleton;

import java.util.List;

public class SecondLevelAdapter extends BaseExpandableListAdapter {
    /**
     * Top-level items of this list; each may hold its own children, and a null list makes the
     * group count zero.
     */
    List<ExpandableListItem> data;
    private Context context;
    /**
     * Assigned only in getGroupView and read in setRowContent for both group and child rows.
     */
    private PaymentSingleton payment;
    /**
     * Name of the enclosing first-level group; when it equals the favourites constant, every row
     * is shown in full whatever the payment state.
     */
    String topLevelHeader;

    public SecondLevelAdapter(Context context, List<ExpandableListItem> data, String topLevelHeader) {
        this.context = context;
        this.data = data;
        this.topLevelHeader=topLevelHeader;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null reports zero children.
        List<ExpandableListItem> childData = this.data.get(groupPosition).getChildren();
        if (childData != null) {
            return childData.size();
        } else {
            return 0;
        }
    }


    @Override
    public int getGroupCount() {
        if (this.data != null) {
            return this.data.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public ExpandableListItem getChild(int groupPosition, int childPosition) {
        return this.data.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public ExpandableListItem getGroup(int groupPosition) {
        return this.data.get(groupPosition);

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflates a new row on every call without reusing convertView, so no text or colour
        // carries over from an earlier row.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItemView = layoutInflater.inflate(R.layout.navigation_locations_list_item, null);
        ImageView binaryIconImage = listItemView.findViewById(R.id.imgBinaryIcon);
        TextView titleRow = listItemView.findViewById(R.id.Title);
        TextView km = listItemView.findViewById(R.id.km);
        TextView recommendationRow = listItemView.findViewById(R.id.tvRecommendation);
        ExpandableListItem currentItem = getChild(groupPosition, childPosition);

        setIcon(binaryIconImage, currentItem.getType());
        // The child position is passed as the lock position, so the first child of every group is
        // always shown in full.
        setRowContent(childPosition, titleRow, km, recommendationRow, currentItem, currentItem.getName());

        return listItemView;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rebuilt for each group row from the current city id, so the paid state follows the city
        // selected at draw time; child rows drawn afterwards read this same instance.
        payment = new PaymentSingleton(context, CityDetailSingleton.INSTANCE.getCityDetails().getId() + "");

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItemView = layoutInflater.inflate(R.layout.navigation_locations_list_item, null);
        ImageView binaryIconImage = listItemView.findViewById(R.id.imgBinaryIcon);
        TextView titleRow = listItemView.findViewById(R.id.Title);
        TextView km = listItemView.findViewById(R.id.km);
        TextView recommendationRow = listItemView.findViewById(R.id.tvRecommendation);
        ExpandableListItem currentItem = getGroup(groupPosition);

        setIcon(binaryIconImage, currentItem.getType());
        setRowContent(groupPosition, titleRow, km, recommendationRow, currentItem, currentItem.getName());

        return listItemView;
    }

    /**
     * Ids are the positions returned by getGroupId and getChildId, so they stay stable only while
     * data keeps its order.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * groupPosition is whichever index the caller passes, group or child. The recommendation is
     * written first and, for locked rows, later replaced by the get-full-access text.
     */
    private void setRowContent(int groupPosition, TextView titleRow, TextView km, TextView recommendationRow, ExpandableListItem currentItem, String name) {
        if (currentItem.getRecommendation() != null) {
            // Turns literal backslash-n sequences in the stored text into real line breaks.
            recommendationRow.setText(currentItem.getRecommendation().replace("\\n", "\r\n"));
        }

        setDistance(km, currentItem);

        // Example: in an unpaid city, at position 2, under a header other than favourites, the
        // name "Museum" becomes the gray title "Mus...".
        if (payment.isPaid() || groupPosition == 0) {
            setPaidOrFirstItem(titleRow, km, recommendationRow, currentItem);
        } else {
            if(this.topLevelHeader!=null && this.topLevelHeader.equals(Constants.INSTANCE.getFAVOURITES())){
                setPaidOrFirstItem(titleRow, km, recommendationRow, currentItem);
            }else {
                setNotPaidItem(titleRow, km, recommendationRow, name);
            }
        }

        // Bold applies to both full and locked titles.
        titleRow.setTypeface(null, Typeface.BOLD);
    }

    private void setPaidOrFirstItem(TextView titleRow, TextView km, TextView recommendationRow, ExpandableListItem currentItem) {
        titleRow.setText(currentItem.getName().replace("\\n", "\r\n"));
        // The colour string for the item's type is parsed and applied to the distance and
        // recommendation, while the title stays white.
        String color = Color.INSTANCE.getColorByLocationType(currentItem.getType());
        km.setTextColor(android.graphics.Color.parseColor(color));

        recommendationRow.setTextColor(android.graphics.Color.parseColor(color));
        titleRow.setTextColor(android.graphics.Color.WHITE);
    }

    private void setNotPaidItem(TextView titleRow, TextView km, TextView recommendationRow, String name) {
        // Keeps at most three leading characters, so "AB" becomes "AB..." and an empty name
        // becomes "...".
        titleRow.setText(name.substring(0, Math.min(3, name.length())) + "...");
        recommendationRow.setText(R.string.get_full_access);

        km.setTextColor(android.graphics.Color.GRAY);
        titleRow.setTextColor(android.graphics.Color.GRAY);
        recommendationRow.setTextColor(android.graphics.Color.GRAY);
    }

    /**
     * Writes nothing unless both the item and the current position have coordinates and the item's
     * strings are non-empty, leaving the layout's default text in place.
     */
    private void setDistance(TextView km, ExpandableListItem currentItem) {
        if (currentItem.getLon() != null && currentItem.getLat() != null && CurrentPositionSingleton.INSTANCE.getLat() != null && CurrentPositionSingleton.INSTANCE.getLon() != null) {
            if (!currentItem.getLat().equals("") && !currentItem.getLon().equals("")) {
                // Item coordinates are strings parsed here; a non-numeric value makes parseDouble
                // throw NumberFormatException.
                double kilometers = DistanceCalculator.INSTANCE.getDistance(CurrentPositionSingleton.INSTANCE.getLat(), CurrentPositionSingleton.INSTANCE.getLon(), Double.parseDouble(currentItem.getLat()), Double.parseDouble(currentItem.getLon()));
                // The double is concatenated exactly as getDistance returns it, with no rounding
                // applied here.
                km.setText(kilometers + " KM");
            }
        }
    }

    /**
     * A null type and any unmatched type both fall back to the pluses icon, while the pluses type
     * itself gets the don't-miss icon.
     */
    private void setIcon(ImageView binaryIconImage, String type) {
        if (type == null) {
            binaryIconImage.setImageResource(R.drawable.ic_location_pluses);
        } else if (type.equals(Constants.INSTANCE.getHOTELS())) {
            binaryIconImage.setImageResource(R.drawable.ic_location_hotels);
        } else if (type.equals(Constants.INSTANCE.getFAVOURITES())) {
            binaryIconImage.setImageResource(R.drawable.ic_heart_full);
        } else if (type.equals(Constants.INSTANCE.getRESTAURANTS())) {
            binaryIconImage.setImageResource(R.drawable.ic_location_restaurants);
        } else if (type.equals(Constants.INSTANCE.getSHOPS())) {
            binaryIconImage.setImageResource(R.drawable.ic_location_shops);
        } else if (type.equals(Constants.INSTANCE.getBARS_CLUBS())) {
            binaryIconImage.setImageResource(R.drawable.ic_location_bars_and_clubs);
        } else if (type.equals(Constants.INSTANCE.getART())) {
            binaryIconImage.setImageResource(R.drawable.ic_location_arts);
        } else if (type.equals(Constants.INSTANCE.getCOFFEE())) {
            binaryIconImage.setImageResource(R.drawable.ic_location_cafes);
        } else if (type.equals(Constants.INSTANCE.getPLUSES())) {
            binaryIconImage.setImageResource(R.drawable.ic_location_dont_miss);
        } else {
            binaryIconImage.setImageResource(R.drawable.ic_location_pluses);
        }
    }
}
