// Stand-in for the android-ioc view-injection and HTTP library (not available from any registry here): marker for a click listener binding.
package com.android.pc.ioc.view.listener;

public interface OnClick {
}
