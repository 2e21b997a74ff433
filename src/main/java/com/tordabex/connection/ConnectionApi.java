package com.tordabex.connection;

import e.P;

import h.b.c_2;
import h.b.d_2;
import h.b.e_2;
import h.b.j;
import h.b.m;
import h.b.o;
import h.b.q;
import h.b.s;
import h.b_2;

import java.util.Map;

/**
 * Each call targets "/{server}" with the server path inserted unencoded, so a slash or query text
 * in it stays as written. The query map becomes URL parameters.
 */
public interface ConnectionApi {

    @m(value = "/{server}")
    @j
    b_2<P> postMultipart(@q(encoded = true, value = "server") String server, @s Map<String, String> query, @o e.D.b_2... list);

    @m(value = "/{server}")
    @d_2
    b_2<P> postForm(@q(encoded = true, value = "server") String server, @s Map<String, String> query, @c_2 Map<String, String> list);

    @e_2(value = "/{server}")
    b_2<P> get(@q(encoded = true, value = "server") String server, @s Map<String, String> query);

}
