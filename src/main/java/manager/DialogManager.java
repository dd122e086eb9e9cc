/*
 * Keeps a stack of open dialogs so they can all be dismissed at once; callers push a dialog when
 * it shows and remove it once it is dismissed.
 */
package manager;

import android.app.Dialog;

import java.util.Stack;

//管理dialog，可一次关闭所有dialog
public class DialogManager {
    private static volatile DialogManager instance;
    private Stack<Dialog> dialogs;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                    instance.dialogs = new Stack<>();
                }
            }
        }
        return instance;
    }

    public void push(Dialog dialog) {
        dialogs.add(dialog);
    }

    public void dismissAll() {
        // The loop ends only if each dismiss leads to remove being called for that dialog;
        // otherwise the same top dialog stays and the loop does not finish.
        while (dialogs.size() > 0) {
            dialogs.lastElement().dismiss();
        }
    }

    public void remove(Dialog dialog) {
        dialogs.remove(dialog);
    }

}
