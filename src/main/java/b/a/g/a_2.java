package b.a.g;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class a_2 {
    static final Scheduler a;
    static final Scheduler b_4;
    static final Scheduler c;
    static final Scheduler    d_3;
    static final Scheduler    e_3;

    static {
        a   = RxJavaPlugins.initSingleScheduler(new h());
        b_4 = RxJavaPlugins.initComputationScheduler(new b_2());
        c   = RxJavaPlugins.initIoScheduler(new c_2());
        d_3 = TrampolineScheduler.instance();
        e_3 = RxJavaPlugins.initNewThreadScheduler(new f());
    }

    /**
     * Each Callable returns a field of a nested holder class. The JVM initializes a holder only on
     * first access, so that instance is built when call() first runs, not when a_2 is loaded.
     */
    static final class h implements Callable {
        public Scheduler call() throws Exception {
            return g.a;
        }
    }

    static final class g {
        static final Scheduler a = new SingleScheduler();
    }

    static final class b_2 implements Callable {
        public Scheduler call() throws Exception {
            return a_3.a;
        }
    }

    static final class a_3 {
        static final Scheduler a = new ComputationScheduler();
    }

    static final class f implements Callable {
        public Scheduler call() throws Exception {
            return e.a;
        }
    }

    static final class e {
        static final Scheduler a = new NewThreadScheduler();
    }

    static final class c_2 implements Callable {
        public Scheduler call() throws Exception {
            return d.a;
        }
    }

    static final class d {
        static final Scheduler a = new IoScheduler();
    }

    public static Scheduler a(){
        return RxJavaPlugins.onIoScheduler(c);
    }
}
