/*
 * Immutable holder for a single token string, read through token().
 */
package com.learn.springboot.webservices.restfull.jwt;

public record JwtTokenResponse(String token) {

}
