// Stand-in for EasyHttp's ResponseClass (not served): a type token; subclass it anonymously
// (new ResponseClass<HttpData<X>>(){}) so the answer's type can be read back.
package com.hjq.http.model;

public abstract class ResponseClass<T> {
}
