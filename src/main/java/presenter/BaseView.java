/*
 * Lists what every presenter view must provide: a toast and the hosting activity, which presenters
 * pass to request callbacks and sign-in screens.
 */
package presenter;

import android.app.Activity;

public interface BaseView {
    void showToast(String text);

    Activity getActivity();
}
