package oracle.j2ee.application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Subclasses hold one component's captured thread state; the static side only forwards to the
 * factory installed through init.
 */
public abstract class ComponentThreadState {

    /**
     * Stays null until init runs with a non-null factory, so getCurrent throws
     * NullPointerException before that.
     */
    private static Factory factory = null;

    /**
     * This class uses a factory pattern. The AS should supply a
     * ComponentThreadState factory so that this class can call on
     * that factory to do the real work (for example return a calculated
     * ComponentThreadState object).
     *
     * This means that JavaEE deployment modules do not need to directly
     * call or reference any AS specific code (the abstraction is enforced).
     *
     * The AS should call the init method with its own
     * ComponentThreadState.Factory implementation.
     *
     */
    public static interface Factory {
        ComponentThreadState getComponentThreadState();
    }


    /**
     * Returns the ComponentThreadState supplied by the installed factory.
     * @return Object, encapsulates the J2EE component thread state
     */
    public static ComponentThreadState getCurrent() {
        return factory.getComponentThreadState();
    }

    /**
     * return true if there is an active j2ee component associated with this thread,
     * false if not.
     */
    public abstract boolean isActive();

    /**
     * switch to the state previously captured in this object.
     * return resource representing the state of thread that was previously switchTo'd i.e. return resource
     * relavant to the old state. Pass this resource to restoreTo to go back to that old state.
     */
    public abstract Object switchTo();

    /**
     * restore previous state i.e. reverse the effects of switchTo. The object passed in is the resource
     * that captured the thread state at the time switchTo was called.
     */
    public abstract void restoreTo(Object oldResource);

    /**
     * Do an actual method call to a j2ee component using the reflect api, using this ComponentThreadState object.
     */
    public abstract Object invoke(Object target, Method method, Object[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException;

    /**
     * Release resources used in the implementation of this ComponentThreadState class.
     */
    public abstract void destroy();

    /**
     * init the static variable with the given factory. If the static variable
     * is already loaded, don't bother setting it again (in other words, only
     * the first call takes effect).
     *
     * The AS should use this method to supply its own factory.
     */
    protected static void init(Factory f) {
        // A null argument leaves the field null, so a later init can still install a factory; once
        // one is set it is never replaced.
        if (factory == null) {
            factory = f;
        }
    }

}
