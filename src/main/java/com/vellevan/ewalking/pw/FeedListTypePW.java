/*
 * Builds a drop-down popup that lists the fixed feed filter options as a column of buttons centred
 * under an anchor view. showPW turns each entry of the static feedTypes array, in order, into a
 * styled button sized by its position. A tap dismisses the popup and then reports the entry
 * through IListener. FeedType holds an id, a display name and a bubble background resource id.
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

public class FeedListTypePW {  //数据查看对象PopupWindow

    /**
     * There are five entries. Each has its own bubble drawable, so the first, middle and last
     * slots look joined. Array order sets the button order, and the array can be reassigned by any
     * caller because it is not final.
     */
    public static FeedType[] feedTypes = {
            new FeedType(0, "全部", R.drawable.bg_feed_type_bubble_top),//全部
            new FeedType(1,"小组", R.drawable.bg_feed_type_bubble_middle1),//小组
            new FeedType(2, "机构（公司）", R.drawable.bg_feed_type_bubble_middle2),//机构
            new FeedType(3, "好友", R.drawable.bg_feed_type_bubble_middle3),//好友
            new FeedType(4, "自己", R.drawable.bg_feed_type_bubble_bottom)  //自己
    };

    /**
     * The listener is skipped when the tapped entry is the very same object as defaultFeedType.
     * The comparison is by reference, so a FeedType built elsewhere with the same id still
     * triggers the callback.
     */
    public static void showPW(final Activity activity, View anchorView, final FeedType defaultFeedType, final IListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        int width = activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_width);
        for (int i = 0; i < feedTypes.length; i++) {
            final FeedType feedType = feedTypes[i];
            Button btn = new Button(activity);
            btn.setText(feedType.getName());
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            btn.setBackgroundDrawable(new HighlightDrawable(new LightingColorFilter(0x91BBBBBB, 0x00000000),
                    activity.getResources().getDrawable(feedType.getBgResId())));
            // With five entries, index 0 gets the top height, index 4 gets the bottom height, and
            // indexes 1 to 3 share the middle height.
            if (i == 0) {
                btn.setLayoutParams(new LinearLayout.LayoutParams(width,
                        activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_top_height)));
            } else if (i == feedTypes.length - 1) {
                btn.setLayoutParams(new LinearLayout.LayoutParams(width,
                        activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_bottom_height)));
            } else {
                btn.setLayoutParams(new LinearLayout.LayoutParams(width,
                        activity.getResources().getDimensionPixelSize(R.dimen.feed_type_pw_middle_height)));
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first, whether or not the callback runs.
                    pw.dismiss();
                    if (listener != null && defaultFeedType != feedType) {
                        listener.onFeedTypeSelected(feedType);
                    }
                }
            });
            layout.addView(btn);
        }
        // The x offset is half the difference between the anchor width and the column width. For
        // example, 300px and 200px give 50. The offset is negative when the anchor is narrower
        // than the column.
        pw.showAsDropDown(anchorView, (anchorView.getWidth() - width) / 2, 0);
    }

    public interface IListener {
        public void onFeedTypeSelected(FeedType feedType);
    }

    /**
     * 分类
     */
    public static class FeedType {  
        /**
         * id is not read anywhere in this class.
         */
        private int id;
        private String name;
        private int bgResId;

        public FeedType(int id, String name, int bgResId) {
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
