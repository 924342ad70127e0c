// Stands in for the maker's result callback com.bluefay.b.a.
package com.bluefay.b;

public interface a {
    void a(int code, Object result);
}
