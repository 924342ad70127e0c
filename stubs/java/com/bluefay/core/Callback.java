// Stands in for the maker's result callback com.bluefay.core.Callback.
package com.bluefay.core;

public interface Callback {
    void onResult(int code, Object result);
}
