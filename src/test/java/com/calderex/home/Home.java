package com.calderex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.home.activity.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the Home tests: the logged-in main screen's Home page and its list rows. */
final class Home {
    private Home() {
    }

    /** Logs in, starts MainActivity (page 0 = Home) and returns its Home page. */
    static HomeFragment start(StubServerRule rule) {
        rule.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what the tests click counts
        }
        return (HomeFragment) main.fragments.get(main.viewPager.getCurrentItem());
    }

    /** Clicks the Home menu item (0 在融项目 .. 8 海外公司库) and shows the screen it starts. */
    static <T extends Activity> T open(StubServerRule rule, int menuItem) {
        HomeFragment home = start(rule);
        row(home.getView().findViewById(R.id.menu_recyclerView), menuItem).performClick();
        return StubServerRule.startNext();
    }

    /** Like StubServerRule.waitFor, and lets the main looper's clock run (delayed refreshes, animations). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the screen's frames for a second: drawing lets sliding views (the filter drawer) settle. */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** The real row view of an adapter position, built and bound by the list's adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first row (from `from`) whose texts include `text`, or -1. */
    static int find(RecyclerView list, int from, String text) {
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** All texts of the visible views of a view tree. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The answer of one of the stub server's routes, as the app would get it. */
    static Map<String, Object> ask(StubServerRule rule, String path, Map<String, Object> body) {
        return rule.server.routes.get(path).apply(body, "test-session");
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
