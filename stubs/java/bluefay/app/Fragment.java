// Stands in for the maker's Fragment base bluefay.app.Fragment: keeps the context it is attached to.
package bluefay.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        com.bluefay.e.a.a(context);
    }
}
