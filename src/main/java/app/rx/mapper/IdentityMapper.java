package app.rx.mapper;

import i.b.g0.o_2;

public final class IdentityMapper implements o_2 {
    public static final IdentityMapper INSTANCE = new IdentityMapper();

    private IdentityMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return obj;
    }
}
