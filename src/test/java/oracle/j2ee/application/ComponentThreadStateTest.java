/*
 * Checks how ComponentThreadState registers its factory: a nested subclass calls the inherited
 * static init to install factories. getCurrent must keep answering from the first factory
 * installed.
 */
package oracle.j2ee.application;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class ComponentThreadStateTest {

    /** Plays the application server's part: a state of its own, installed through init. */
    static class ServerState extends ComponentThreadState {
        static void install(Factory f) {
            init(f);
        }
        public boolean isActive() { return true; }
        public Object switchTo() { return null; }
        public void restoreTo(Object oldResource) { }
        public Object invoke(Object target, Method method, Object[] args) { return null; }
        public void destroy() { }
    }

    @Test
    public void getCurrentAsksTheFirstInstalledFactory() {
        final ServerState first = new ServerState();
        final ServerState second = new ServerState();
        ServerState.install(() -> first);
        ServerState.install(() -> second);
        // The second install does not replace the first, so getCurrent still returns first and not
        // second.
        assertSame(first, ComponentThreadState.getCurrent());
    }
}
