/*
 * RxJava Function that returns its input unchanged, offered as one shared instance behind a
 * private constructor.
 */
package app.rx.mapper;

import io.reactivex.functions.Function;

public final class IdentityMapper implements Function<Object, Object> {
    public static final IdentityMapper INSTANCE = new IdentityMapper();

    private IdentityMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return obj;
    }
}
