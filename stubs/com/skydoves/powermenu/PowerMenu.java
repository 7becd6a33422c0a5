// Stand-in for the PowerMenu library (the served versions need AndroidX): a PopupWindow that lists
// the items in the given colours, corner radius and shadow, and reports a tapped row.
package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PowerMenu {
    private final Builder builder;
    private final PopupWindow popupWindow;
    private final LinearLayout rows;
    private int selectedPosition = -1;

    private PowerMenu(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        // Rows are plain TextViews in a LinearLayout, one per item in order, unlike the library's
        // list-based menu; icons and animations that the library offers are not drawn here.
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.menuColor);
        background.setCornerRadius(builder.menuRadius);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < builder.items.size(); i++) {
            final int position = i;
            final PowerMenuItem item = builder.items.get(i);
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PowerMenu.this.builder.listener != null) {
                        PowerMenu.this.builder.listener.onItemClick(position, item);
                    }
                }
            });
            rows.addView(row);
            if (item.isSelected) {
                selectedPosition = i;
            }
        }
        popupWindow = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setElevation(builder.menuShadow);
        setSelectedPosition(selectedPosition);
    }

    /** Shows the menu with its top left corner at the anchor's top right corner. */
    public void showAsAnchorRightTop(View anchor) {
        popupWindow.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            row.setTextColor(i == position ? builder.selectedTextColor : builder.textColor);
            row.setBackgroundColor(i == position ? builder.selectedMenuColor : Color.TRANSPARENT);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private final List<PowerMenuItem> items = new ArrayList<>();
        private float menuRadius;
        private float menuShadow;
        private int textColor = Color.BLACK;
        private int selectedTextColor = Color.BLACK;
        private int menuColor = Color.WHITE;
        private int selectedMenuColor = Color.WHITE;
        private OnMenuItemClickListener<PowerMenuItem> listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(PowerMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setMenuRadius(float radius) {
            menuRadius = radius;
            return this;
        }

        public Builder setMenuShadow(float shadow) {
            menuShadow = shadow;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setSelectedTextColor(int color) {
            selectedTextColor = color;
            return this;
        }

        public Builder setMenuColor(int color) {
            menuColor = color;
            return this;
        }

        public Builder setSelectedMenuColor(int color) {
            selectedMenuColor = color;
            return this;
        }

        public Builder setOnMenuItemClickListener(OnMenuItemClickListener<PowerMenuItem> listener) {
            this.listener = listener;
            return this;
        }

        public PowerMenu build() {
            return new PowerMenu(this);
        }
    }
}
