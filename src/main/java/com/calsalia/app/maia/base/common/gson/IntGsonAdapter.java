/*
 * Lenient Integer adapter using intValue, which drops fractions and wraps on overflow, so "3.9"
 * gives 3.
 */
package com.calsalia.app.maia.base.common.gson;

import java.math.BigDecimal;

/**
 * Integer的宽松解析
 */
public class IntGsonAdapter extends LenientNumberAdapter<Integer> {
    @Override
    Integer convert(BigDecimal value) {
        return value.intValue();
    }
}
