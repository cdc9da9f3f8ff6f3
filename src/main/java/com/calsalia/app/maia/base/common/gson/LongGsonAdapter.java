/*
 * Lenient Long adapter using longValue, which drops fractions and wraps on overflow.
 */
package com.calsalia.app.maia.base.common.gson;

import java.math.BigDecimal;

/**
 * Long的宽松解析
 */
public class LongGsonAdapter extends LenientNumberAdapter<Long> {
    @Override
    Long convert(BigDecimal value) {
        return value.longValue();
    }
}
