/*
 * Builds a titleless dialog with year, month and day wheels and passes the chosen date to the save
 * listener when the save button is tapped. The year wheel spans ten years either side of the
 * current one, while the month and day wheels wrap around. Whenever the year or month wheel
 * changes, the day wheel gets a new adapter sized to that month and its index is pulled back if it
 * no longer fits. Wheel indices are zero-based, so the saved values are minYear plus the year
 * index, the month index plus one and the day index plus one.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.date_select;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.date_wheelview.NumericWheelAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.date_wheelview.OnWheelChangedListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.date_wheelview.WheelView;

import java.util.Calendar;

/**
 * 年月日选择对话框, 保存时回调 "yyyy-MM-dd"
 */
public class DateTimeSelectorDialogBuilder {

    public interface OnSaveListener {
        void onSaveSelectedDate(String selectedDate);
    }

    private Dialog dialog;
    private WheelView wv_year, wv_month, wv_day;
    private int minYear;
    private OnSaveListener onSaveListener;

    public static DateTimeSelectorDialogBuilder getInstance(Context context) {
        return new DateTimeSelectorDialogBuilder(context);
    }

    private DateTimeSelectorDialogBuilder(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_selector);
        wv_year = (WheelView) dialog.findViewById(R.id.wv_year);
        wv_month = (WheelView) dialog.findViewById(R.id.wv_month);
        wv_day = (WheelView) dialog.findViewById(R.id.wv_day);

        Calendar calendar = Calendar.getInstance();
        // The year wheel holds 21 entries, minYear to minYear + 20, so index 10 is the current
        // year.
        minYear = calendar.get(Calendar.YEAR) - 10;
        wv_year.setAdapter(new NumericWheelAdapter(minYear, minYear + 20));
        wv_year.setCurrentItem(10);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        wv_month.setCyclic(true);
        // Calendar.MONTH is zero-based, which matches the month wheel's index for the labels 01 to
        // 12.
        wv_month.setCurrentItem(calendar.get(Calendar.MONTH));
        wv_day.setCyclic(true);
        // Must run before the day is set: the day wheel has no adapter until then, and
        // setCurrentItem ignores calls without one.
        updateDays();
        wv_day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // setCurrentItem calls this listener on every real index change, including each row
        // stepped during a drag.
        wv_year.addChangingListener(listener);
        wv_month.addChangingListener(listener);

        dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveListener != null) {
                    onSaveListener.onSaveSelectedDate(String.format("%04d-%02d-%02d",
                            minYear + wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1,
                            wv_day.getCurrentItem() + 1));
                }
                // Dismisses even when no listener is set, so saving always closes the dialog.
                dialog.dismiss();
            }
        });
    }

    // 天数跟随年月
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 are set; the month
        // is zero-based like the wheel index, and getActualMaximum then gives, for example, 29 for
        // February of a leap year.
        calendar.clear();
        calendar.set(minYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
        // For example, index 30 (the 31st) after switching to a 30-day month becomes 29, the 30th.
        if (wv_day.getCurrentItem() >= days) {
            wv_day.setCurrentItem(days - 1);
        }
    }

    public DateTimeSelectorDialogBuilder setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
