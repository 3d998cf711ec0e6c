// Stand-in for the support library's activity base (android.support.v7.app.c), over the platform Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.Fragment;

public class c extends Activity {

    /** The activity's fragments: a(id) finds one by its id. */
    public class Fragments {
        public Fragment a(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }

    public ActionBar f() {
        return new ActionBar(getActionBar());
    }

    public Fragments e() {
        return new Fragments();
    }
}
