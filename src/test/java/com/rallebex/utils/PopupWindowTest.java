/*
 * Checks that PopupWindow shows six amount buttons and a close button, and that each button calls
 * the listener the caller set for it.
 */
package com.rallebex.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import com.tv.antmovie.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowTest {

    @Test
    public void sixAmountsAndCloseWithTheCallersListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow popup = new PopupWindow(activity);
        activity.setContentView(popup);
        List<String> clicked = new ArrayList<>();
        popup.setBtn_8ClickLis(v -> clicked.add("8"));
        popup.setBtn_25ClickLis(v -> clicked.add("25"));
        popup.setBtn_60ClickLis(v -> clicked.add("60"));
        popup.setBtn_120ClickLis(v -> clicked.add("120"));
        popup.setBtn_198ClickLis(v -> clicked.add("198"));
        popup.setBtn_1999ClickLis(v -> clicked.add("1999"));
        popup.setBtn_CloseClickLis(v -> clicked.add("close"));

        // The ids are in the same order as the listeners above, so the label list and the click
        // list line up item by item.
        int[] ids = {R.id.pay8, R.id.pay25, R.id.pay60, R.id.pay120, R.id.pay198, R.id.pay1999, R.id.payclose};
        List<String> words = new ArrayList<>();
        for (int id : ids) {
            Button button = popup.findViewById(id);
            words.add(button.getText().toString());
            button.performClick();
        }
        // Labels are compared as shown text, in button order.
        assertEquals(List.of("8元", "25元", "60元", "120元", "198元", "1999元", "关闭"), words);
        // Each click runs exactly one listener, and runs it in order; a swapped wiring would
        // reorder this list.
        assertEquals(List.of("8", "25", "60", "120", "198", "1999", "close"), clicked);
    }
}
