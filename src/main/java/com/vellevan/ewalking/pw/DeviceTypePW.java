/*
 * Builds a drop-down popup that lists the fixed device-type options as a vertical column of
 * buttons, centred under an anchor view. showPW walks the static deviceTypes array in order and
 * creates one button per entry, sized by its position in the column. Each button dismisses the
 * popup and then reports its entry through IListener. DeviceType only holds an id, a display name
 * and a background drawable resource id.
 */
package com.vellevan.ewalking.pw;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vellevan.ewalking.R;

import totem.widget.HighlightDrawable;

public class DeviceTypePW {

    /**
     * Public, static and not final, so any caller can replace or edit these entries and every
     * later popup sees the change. Array order sets the button order and decides which entry gets
     * the top or bottom sizing.
     */
    public static DeviceType[] deviceTypes = {
            new DeviceType(0, "手机计步", R.drawable.bg_feed_type_bubble_top),//手机计步
            new DeviceType(1,"穿戴设备计步", R.drawable.bg_feed_type_bubble_bottom)//穿戴设备计步
    };

    /**
     * Shows one button per entry in a column below anchorView. The listener fires only when the
     * tapped entry is a different instance from defaultDeviceType, since the check uses != on
     * references, not ids.
     */
    public static void showPW(final Activity activity, View anchorView, final DeviceType defaultDeviceType, final IListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // One shared pixel width serves every button and the centring offset computed at the end.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_width);
        for (int i = 0; i < deviceTypes.length; i++) {
            final DeviceType deviceType = deviceTypes[i];
            Button btn = new Button(activity);
            btn.setText(deviceType.getName());
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // The background combines a LightingColorFilter with the entry's own bubble drawable.
            // The popup itself stays transparent, so only these bubbles are visible.
            btn.setBackgroundDrawable(new HighlightDrawable(new LightingColorFilter(0x91BBBBBB, 0x00000000),
                    activity.getResources().getDrawable(deviceType.getBgResId())));
            // Height is chosen by index. With the two entries here, index 0 takes the top height
            // and index 1 (length - 1) takes the bottom height, so the middle height is never
            // used. With a single entry, that entry would get only the top height.
            if (i == 0) {
                btn.setLayoutParams(new LinearLayout.LayoutParams(width,
                        activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_top_height)));
            } else if (i == deviceTypes.length - 1) {
                btn.setLayoutParams(new LinearLayout.LayoutParams(width,
                        activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_bottom_height)));
            } else {
                btn.setLayoutParams(new LinearLayout.LayoutParams(width,
                        activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_middle_height)));
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the check below, so it closes even when the
                    // tapped entry is the current default and no callback fires.
                    pw.dismiss();
                    if (listener != null && defaultDeviceType != deviceType) {
                        listener.onDeviceTypeSelected(deviceType);
                    }
                }
            });
            layout.addView(btn);
        }
        // The x offset centres the column under the anchor. For example, a 300px anchor and a
        // 200px width give an offset of (300 - 200) / 2 = 50. An anchor narrower than the column
        // gives a negative offset, which shifts the column to the left.
        pw.showAsDropDown(anchorView, (anchorView.getWidth() - width) / 2, 0);
    }

    public interface IListener {
        public void onDeviceTypeSelected(DeviceType deviceType);
    }

    /**
     * 分类
     */
    public static class DeviceType {
        /**
         * showPW never reads id, so two entries with equal ids still count as different choices.
         */
        private int id;
        private String name;
        private int bgResId;

        public DeviceType(int id, String name, int bgResId) {
            this.id = id;
            this.name = name;
            this.bgResId = bgResId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getBgResId() {
            return bgResId;
        }

        public void setBgResId(int bgResId) {
            this.bgResId = bgResId;
        }
    }

}
