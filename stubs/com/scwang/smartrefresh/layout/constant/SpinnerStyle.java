// Stand-in for SmartRefreshLayout 1.x (not served): how a header or footer moves.
package com.scwang.smartrefresh.layout.constant;

/**
 * Only one constant, unlike the library's enum, which has Translate, Scale, FixedBehind,
 * FixedFront and MatchLayout.
 */
public enum SpinnerStyle {
    /** Translated with the content, the one style this layout has. */
    d
}
