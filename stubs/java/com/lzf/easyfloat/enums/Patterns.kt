// Stand-in for EasyFloat 1.3 (princekin-f, not served): when an app float shows, and where it rests after a drag.
package com.lzf.easyfloat.enums

enum class ShowPattern { FOREGROUND, CURRENT_ACTIVITY }

enum class SidePattern { RESULT_HORIZONTAL }
