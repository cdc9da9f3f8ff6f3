/*
 * Lenient Double adapter that narrows the shared BigDecimal result with doubleValue.
 */
package com.calsalia.app.maia.base.common.gson;

import java.math.BigDecimal;

/**
 * Double的宽松解析
 */
public class DoubleGsonAdapter extends LenientNumberAdapter<Double> {
    @Override
    Double convert(BigDecimal value) {
        return value.doubleValue();
    }
}
