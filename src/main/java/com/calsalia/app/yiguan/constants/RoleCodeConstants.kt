/*
 * Holds role code strings as compile-time constants; VI holds the value "VISITOR" rather than its
 * own name.
 */
package com.calsalia.app.yiguan.constants

object RoleCodeConstants {
    /**
     * bp 角色编号
     */
    const val BM1 = "BM1"
    const val BM2 = "BM2"
    const val BM3 = "BM3"
    const val CP = "CP"
    const val BW3 = "BW3"
    const val BW = "BW"
    const val VI = "VISITOR"
}
