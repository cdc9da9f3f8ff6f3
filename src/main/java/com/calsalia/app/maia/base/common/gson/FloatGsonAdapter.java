/*
 * Lenient Float adapter using floatValue, which rounds to float precision and can reach infinity.
 */
package com.calsalia.app.maia.base.common.gson;

import java.math.BigDecimal;

/**
 * Float的宽松解析
 */
public class FloatGsonAdapter extends LenientNumberAdapter<Float> {
    @Override
    Float convert(BigDecimal value) {
        return value.floatValue();
    }
}
