package com.elvatix.luck.huiyuanhealthy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The app's start (README): the API stand-in, then MainActivity hosted by Robolectric; writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer.restart();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View decor = activity.getWindow().getDecorView();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(decor, new StringBuilder()).length() > 0 && ((ViewGroup) activity.findViewById(R.id.ll_dian)).getChildCount() > 0;
            }
        });
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() { return true; }
        });
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen texts:\n" + text(decor, new StringBuilder()));
        System.out.println("Picture: target/start.png");
        ApiServer.stop();
    }

    private static StringBuilder text(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return sb;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }
}
