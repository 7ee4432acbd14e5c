/*
 * Callback contract that receives a TouchUser once signup has succeeded.
 */
package org.springframework.security.web.authentication;

import technology.touchmars.template.model.TouchUser;

public interface PostSignupService {

    void onSignupSuccess(TouchUser user);
}
