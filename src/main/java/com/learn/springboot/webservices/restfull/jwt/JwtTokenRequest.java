/*
 * Immutable pair of username and password strings for a token request.
 */
package com.learn.springboot.webservices.restfull.jwt;

public record JwtTokenRequest(String username, String password) {
}
