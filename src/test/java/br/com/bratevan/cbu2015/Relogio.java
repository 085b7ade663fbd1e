package br.com.bratevan.cbu2015;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Runner with a clock the test sets: the app reads "now" with java.util.Calendar.getInstance(), which
 * Robolectric's clock does not reach. In the classes a test names in @Config(instrumentedPackages),
 * Robolectric sends that call here, and the calendar is at the time in the system property AGORA
 * (milliseconds; seen alike inside and outside the sandbox), or at the real time when it is not set.
 */
public class Relogio extends RobolectricTestRunner {

    public static final String AGORA = "cbu2015.agora";

    public Relogio(Class<?> teste) throws InitializationError {
        super(teste);
    }

    public static Calendar agora() {
        Calendar c = Calendar.getInstance();
        String t = System.getProperty(AGORA);
        if (t != null) c.setTimeInMillis(Long.parseLong(t));
        return c;
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> l = new ArrayList<>(super.findInterceptors());
        l.add(new Agora());
        return l;
    }

    /** Robolectric makes it again inside the sandbox, with this constructor. */
    public static class Agora extends Interceptor {
        public Agora() {
            super(new MethodRef(Calendar.class, "getInstance"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature metodo) {
            return (classe, valor, params) -> agora();
        }

        @Override
        public MethodHandle getMethodHandle(String nome, MethodType tipo) throws NoSuchMethodException, IllegalAccessException {
            return tipo.parameterCount() == 0
                    ? MethodHandles.lookup().findStatic(Relogio.class, "agora", tipo)
                    : MethodHandles.lookup().findStatic(Calendar.class, nome, tipo);
        }
    }
}
