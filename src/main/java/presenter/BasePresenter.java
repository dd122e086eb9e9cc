/*
 * Lets presenters call view methods at any time, including from network callbacks after the screen
 * is gone. getView returns a dynamic proxy, and each call goes through the shared handler. The
 * handler forwards to the attached view, or logs and returns null when none is attached.
 * attachView swaps in a proxy over the real view's interfaces, and detachView only clears the
 * target, so the existing proxy falls silent.
 */
package presenter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

import util.Logger;

public abstract class BasePresenter<V extends BaseView> {
    private V viewProxy;
    private V view;

    /**
     * Before any attach, the proxy's interface comes from the generic type argument. This requires
     * the concrete presenter class to extend BasePresenter directly with a concrete view type, as
     * LoginPresenter extends BasePresenter<LoginView>.
     */
    @SuppressWarnings("unchecked")
    public V getView() {
        if (viewProxy == null) {
            // No view attached yet: a proxy over the presenter's view type whose calls only log.
            Class<?> viewType = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            viewProxy = (V) Proxy.newProxyInstance(viewType.getClassLoader(), new Class<?>[]{viewType}, handler);
        }
        return viewProxy;
    }

    @SuppressWarnings("unchecked")
    public void attachView(V view) {
        this.view = view;
        Class<?> viewClass = view.getClass();
        // getInterfaces lists only the interfaces that the view's own class declares, so that
        // class must name the view interface directly for the proxy to carry it.
        this.viewProxy = (V) Proxy.newProxyInstance(viewClass.getClassLoader(), viewClass.getInterfaces(), handler);
    }

    private final InvocationHandler handler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Checked on every call, so a proxy obtained before detachView stops reaching the view
            // afterwards.
            if (BasePresenter.this.view == null) {
                Logger.error("BasePresenter's view is null");
                return null;
            }
            // An exception thrown by the view reaches the caller as UndeclaredThrowableException
            // wrapping InvocationTargetException.
            return method.invoke(BasePresenter.this.view, args);
        }
    };

    public void detachView() {
        this.view = null;
    }
}
