// Stand-in for the Cockroach crash guard's exception callbacks (not served), short name kept as
// the code names it.
package c.i.d.m;

public abstract class b_2 {

    protected abstract void d(Throwable e);

    protected abstract void e();

    protected abstract void f(Throwable e);

    protected abstract void g(Thread t, Throwable e);
}
