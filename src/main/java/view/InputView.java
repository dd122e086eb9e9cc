package view;

import presenter.BaseView;

/**
 * Message and completion callbacks for a form-style input screen.
 */
public interface InputView extends BaseView{
    void showWarning(String message);
    void showSuccess(String message);
    void showInfo(String message);
    void onComplete();
}
