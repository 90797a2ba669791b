// Stand-in for the host platform: a filter condition; and/or chain further conditions onto it.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        chain.add(new Object[]{true, other});
        return this;
    }

    public QFilter or(QFilter other) {
        chain.add(new Object[]{false, other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property this filter and its chain read. */
    List<String> properties() {
        List<String> p = new ArrayList<>();
        p.add(property);
        for (Object[] c : chain) {
            p.addAll(((QFilter) c[1]).properties());
        }
        return p;
    }

    /** Evaluates the chain left to right over the values the resolver gives for each property. */
    boolean test(Function<String, Object> resolver) {
        boolean r = testSelf(resolver.apply(property));
        for (Object[] c : chain) {
            boolean next = ((QFilter) c[1]).test(resolver);
            r = (Boolean) c[0] ? r && next : r || next;
        }
        return r;
    }

    private boolean testSelf(Object v) {
        switch (cp.toLowerCase()) {
            case "=":
                return Store.same(v, value);
            case "!=":
            case "<>":
                return !Store.same(v, value);
            case "in":
                Collection<?> c = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return c.stream().anyMatch(x -> Store.same(v, x));
            case ">=":
                return v != null && Store.compare(v, value) >= 0;
            case "<=":
                return v != null && Store.compare(v, value) <= 0;
            case ">":
                return v != null && Store.compare(v, value) > 0;
            case "<":
                return v != null && Store.compare(v, value) < 0;
            // Any other operator, such as like or not in, throws here, unlike the platform's
            // QFilter, which accepts them.
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (chain.isEmpty() ? "" : " " + chain.size() + " more");
    }
}
