// Stand-in for SmartRefreshLayout 1.x: how a header or footer moves while pulled. The stand-in
// layout only records the style; it does not animate.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
