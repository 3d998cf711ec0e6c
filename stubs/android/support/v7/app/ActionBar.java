// Stand-in for the support library's ActionBar, handing each call on to the platform action bar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Hands each call unchanged to the platform action bar given to the constructor, which c.f() takes
 * from getActionBar().
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void e(boolean showCustom) { bar.setDisplayShowCustomEnabled(showCustom); }
    public void d(boolean showTitle) { bar.setDisplayShowTitleEnabled(showTitle); }
    public void a(Drawable icon) { bar.setIcon(icon); }
    public void b(boolean showHome) { bar.setDisplayShowHomeEnabled(showHome); }
    public void a(boolean useLogo) { bar.setDisplayUseLogoEnabled(useLogo); }
    public void c(boolean homeAsUp) { bar.setDisplayHomeAsUpEnabled(homeAsUp); }
    public void b(Drawable upIndicator) { bar.setHomeAsUpIndicator(upIndicator); }
    public void a(View view, LayoutParams params) { bar.setCustomView(view, params); }
}
