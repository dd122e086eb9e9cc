/*
 * Binds a dialog to a presenter: the result of createPresenter is made and attached in
 * onViewReady, which BaseDialog.onCreate calls last, and detached in dismiss before the base
 * dismissal.
 */
package app.dialog;

import android.content.Context;

import presenter.BasePresenter;
import presenter.BaseView;

public abstract class PresenterDialog<P extends BasePresenter> extends BaseDialog implements BaseView {

    private P presenter;

    protected abstract P createPresenter();


    public PresenterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        presenter = createPresenter();
        presenter.attachView(this);
    }

    @Override
    public void dismiss() {
        // The presenter is still null if dismiss runs before onCreate, hence the check.
        if (presenter != null)
            presenter.detachView();
        super.dismiss();
    }

    public PresenterDialog(Context context) {
        super(context);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void showToast(String content) {
        super.showToast(content);
    }
}
