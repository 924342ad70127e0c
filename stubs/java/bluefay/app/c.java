// Stands in for the maker's Activity base bluefay.app.c: registers the app context, shows confirm dialogs.
package bluefay.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class c extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bluefay.e.a.a(this);
    }

    // A dialog with title, message, OK (the listener) and Cancel (just closes).
    public void a(String title, String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
