package b.a.g;

import b.a.e.g.j;
import b.a.e.g.k;
import b.a.e_2;

import java.util.concurrent.Callable;

public final class a_2 {
    static final e_2 a;
    static final e_2 b_4;
    static final e_2 c;
    static final e_2    d_3;
    static final e_2    e_3;

    static {
        a   = b.a.f.a_2.d(new h());
        b_4 = b.a.f.a_2.a(new b_2());
        c   = b.a.f.a_2.b(new c_2());
        d_3 = k.c();
        e_3 = b.a.f.a_2.c(new f());
    }

    /**
     * Each Callable returns a field of a nested holder class. The JVM initializes a holder only on
     * first access, so that instance is built when call() first runs, not when a_2 is loaded.
     */
    static final class h implements Callable {
        public e_2 call() throws Exception {
            return g.a;
        }
    }

    static final class g {
        static final e_2 a = new j();
    }

    static final class b_2 implements Callable {
        public e_2 call() throws Exception {
            return a_3.a;
        }
    }

    static final class a_3 {
        static final e_2 a = new b.a.e.g.b_2();
    }

    static final class f implements Callable {
        public e_2 call() throws Exception {
            return e.a;
        }
    }

    static final class e {
        static final e_2 a = new b.a.e.g.d();
    }

    static final class c_2 implements Callable {
        public e_2 call() throws Exception {
            return d.a;
        }
    }

    static final class d {
        static final e_2 a = new b.a.e.g.c_2();
    }

    public static e_2 a(){
        return b.a.f.a_2.a(c);
    }
}
