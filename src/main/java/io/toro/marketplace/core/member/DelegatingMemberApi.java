/*
 * Forwards me to a wrapped MemberApi. meAsync is not overridden, so it runs this object's me on
 * another thread rather than calling the delegate's own meAsync.
 */
package io.toro.marketplace.core.member;

import static com.google.common.base.Preconditions.checkNotNull;

public class DelegatingMemberApi implements MemberApi {

    protected final MemberApi delegate;

    public DelegatingMemberApi(MemberApi delegate) {
        this.delegate = checkNotNull(delegate, "null delegate");
    }

    @Override
    public Member me() {
        return delegate.me();
    }

}
