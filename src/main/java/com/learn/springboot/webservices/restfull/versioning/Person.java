/*
 * Declares no methods, so it only marks the types that implement it.
 */
package com.learn.springboot.webservices.restfull.versioning;

public interface Person {
}
