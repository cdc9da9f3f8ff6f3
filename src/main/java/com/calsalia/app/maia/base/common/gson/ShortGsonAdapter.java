/*
 * Lenient Short adapter using shortValue, which wraps past 32767, so "40000" gives -25536.
 */
package com.calsalia.app.maia.base.common.gson;

import java.math.BigDecimal;

/**
 * Short的宽松解析
 */
public class ShortGsonAdapter extends LenientNumberAdapter<Short> {
    @Override
    Short convert(BigDecimal value) {
        return value.shortValue();
    }
}
