/*
 * MemberApi for offline use that makes no request: me logs at debug level and always returns null,
 * so callers must handle an absent member.
 */
package io.toro.marketplace.core.member;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineMemberApi implements MemberApi {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public Member me() {
        logger.debug("(offline) Returning found 'Member' details from current auth obj");
        return null;
    }

}
