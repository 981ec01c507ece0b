package com.velretor.www.tufangyun.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.RadioButton;

public class RadioButtonImgUtil {

    /**
     * Drawable i, sized size by size pixels, becomes the top drawable of button i.
     */
    public static void setRadioButtonImg(Context context, int[] drawables, int size, RadioButton... buttons) {
        for (int i = 0; i < buttons.length && i < drawables.length; i++) {
            Drawable drawable = ContextCompat.getDrawable(context, drawables[i]);
            drawable.setBounds(0, 0, size, size);
            buttons[i].setCompoundDrawables(null, drawable, null, null);
        }
    }
}
