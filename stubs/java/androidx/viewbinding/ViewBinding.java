// Stand-in for androidx.databinding:viewbinding (Google's Maven only, not served): the one interface that Chucker's
// generated view bindings implement; a binding hands out the root view it inflated.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
