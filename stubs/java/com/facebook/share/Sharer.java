/* Stand-in for the Facebook SDK's Sharer: the result type a share's FacebookCallback answers with. */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
