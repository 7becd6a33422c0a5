// Stand-in for PowerMenu's PowerMenuItem (the served versions need AndroidX): a row's title.
package com.skydoves.powermenu;

public class PowerMenuItem {
    final String title;
    final boolean isSelected;

    public PowerMenuItem(String title, boolean isSelected) {
        this.title = title;
        this.isSelected = isSelected;
    }
}
