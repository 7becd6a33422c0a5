// Stand-in for PowerMenu's OnMenuItemClickListener (the served versions need AndroidX).
package com.skydoves.powermenu;

public interface OnMenuItemClickListener<T> {
    void onItemClick(int position, T item);
}
