/*
 * Combines an ordered list of decorators into one decorator. Each decorate overload feeds the api
 * through every decorator in list order, passing the output of one as the input of the next. The
 * same loop repeats for all six API types, so the list order decides the wrapping order for every
 * one of them. With an empty list each overload returns its argument unchanged.
 */
package io.toro.marketplace.core;

import com.google.common.base.Preconditions;

import io.toro.marketplace.core.auth.OAuthApi;
import io.toro.marketplace.core.invoice.InvoiceApi;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.market.MarketApi;
import io.toro.marketplace.core.member.MemberApi;
import io.toro.marketplace.core.notification.NotificationApi;

import java.util.List;
import java.util.ListIterator;

public final class MarketplaceApiDecoratorComposite implements MarketplaceApiDecorator {

    /**
     * Held by reference rather than copied, so adding to or removing from the caller's list later
     * changes what every overload applies.
     */
    private final List<MarketplaceApiDecorator> decorators;

    /**
     *
     * @param decorators a list of decorators
     */
    public MarketplaceApiDecoratorComposite(final List<MarketplaceApiDecorator> decorators) {
        // A null list fails here with NullPointerException instead of on the first decorate call.
        this.decorators = Preconditions.checkNotNull(decorators, "null decorators");
    }

    @Override
    public OAuthApi decorate(final OAuthApi api) {
        // Starts from the undecorated api. For decorators [A, B] the result is
        // B.decorate(A.decorate(api)), so the last decorator in the list becomes the outermost
        // wrapper.
        OAuthApi result = api;
        for (ListIterator<MarketplaceApiDecorator> itor = decorators.listIterator(); itor.hasNext(); ) {
            final MarketplaceApiDecorator decorator = itor.next();
            // A decorator that returns null passes null on to the next one, since no check is made
            // between steps.
            result = decorator.decorate(result);
        }
        return result;
    }

    @Override
    public InvoiceApi decorate(final InvoiceApi api) {
        InvoiceApi result = api;
        for (ListIterator<MarketplaceApiDecorator> itor = decorators.listIterator(); itor.hasNext(); ) {
            final MarketplaceApiDecorator decorator = itor.next();
            result = decorator.decorate(result);
        }
        return result;
    }

    @Override
    public LicensingApi decorate(final LicensingApi api) {
        LicensingApi result = api;
        for (ListIterator<MarketplaceApiDecorator> itor = decorators.listIterator(); itor.hasNext(); ) {
            final MarketplaceApiDecorator decorator = itor.next();
            result = decorator.decorate(result);
        }
        return result;
    }

    @Override
    public MarketApi decorate(final MarketApi api) {
        MarketApi result = api;
        for (ListIterator<MarketplaceApiDecorator> itor = decorators.listIterator(); itor.hasNext(); ) {
            final MarketplaceApiDecorator decorator = itor.next();
            result = decorator.decorate(result);
        }
        return result;
    }

    @Override
    public MemberApi decorate(final MemberApi api) {
        MemberApi result = api;
        for (ListIterator<MarketplaceApiDecorator> itor = decorators.listIterator(); itor.hasNext(); ) {
            final MarketplaceApiDecorator decorator = itor.next();
            result = decorator.decorate(result);
        }
        return result;
    }

    @Override
    public NotificationApi decorate(final NotificationApi api) {
        NotificationApi result = api;
        for (ListIterator<MarketplaceApiDecorator> itor = decorators.listIterator(); itor.hasNext(); ) {
            final MarketplaceApiDecorator decorator = itor.next();
            result = decorator.decorate(result);
        }
        return result;
    }
}
