package android.viewbinding;

import android.view.View;

/**
 * Stand-in for com.android.databinding:viewbinding (not served by Maven Central): the data-binding
 * runtime's ViewDataBinding implements it.
 */
public interface ViewBinding {
    View getRoot();
}
