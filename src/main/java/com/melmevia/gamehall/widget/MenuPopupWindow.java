/*
 * Shows the labels of R.array.menu_items as a grid in a full-width, content-height, focusable
 * popup that closes on an outside touch. A tap closes the popup, then passes the tapped item to
 * the listener if one was set.
 */
package com.melmevia.gamehall.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.melmevia.gamehall.R;

/**
 * The web screen's menu: a grid of the labels in R.array.menu_items. A click dismisses the popup
 * and hands the item on to the listener.
 */
public class MenuPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * Null until setItemListener runs. Taps then only close the popup.
     */
    private OnMenuItemClickListener itemListener;

    public interface OnMenuItemClickListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    private MenuPopupWindow(Activity activity) {
        // The true argument makes the popup focusable, so it takes touch and key input while
        // shown.
        super(activity.getLayoutInflater().inflate(R.layout.popup_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        GridView grid = getContentView().findViewById(R.id.menu_grid);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.menu_items)));
        grid.setOnItemClickListener(this);
        // A background is set together with outside-touchable so that touches outside close the
        // popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Each activity gets a popup of its own.
     */
    public static MenuPopupWindow getInstance(Activity activity) {
        // No caching: each call builds a new popup tied to the given activity.
        return new MenuPopupWindow(activity);
    }

    public void setItemListener(OnMenuItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing comes first, so the listener runs with the popup gone. position indexes
        // R.array.menu_items.
        dismiss();
        if (itemListener != null) {
            itemListener.onItemSelected(parent, view, position, id);
        }
    }
}
