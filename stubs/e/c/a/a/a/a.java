// Stand-in for an ad helper under a short name (ad services are not rebuilt here): it shows no ad.
package e.c.a.a.a;

import android.app.Activity;
import android.util.Log;

public class a {
    public a(Activity activity) {
    }

    public void g() {
        Log.d("Ads", "no ad");
    }

    public void m() {
        Log.d("Ads", "no ad");
    }
}
