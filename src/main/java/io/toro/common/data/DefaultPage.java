/*
 * Page over one slice of results: content and total are stored, the page number and size come from
 * the Pageable, and the page count is derived from both.
 */
package io.toro.common.data;

import java.util.List;
import java.util.Objects;

public class DefaultPage<T> implements Page<T> {

    private final List<T> content;
    private final Pageable pageable;
    private final long total;

    public DefaultPage(List<T> content, Pageable pageable, long total) {
        this.content = Objects.requireNonNull(content, "null content");
        this.pageable = Objects.requireNonNull(pageable, "null pageable");
        this.total = total;
    }

    @Override
    public List<T> getContent() {
        return content;
    }

    @Override
    public int getNumber() {
        return pageable.getPageNumber();
    }

    @Override
    public int getSize() {
        return pageable.getPageSize();
    }

    /**
     * 0 when the page size is 0, else the total divided by the size, rounded up.
     */
    @Override
    public int getTotalPages() {
        // Ceiling division: total 25 with size 10 gives (25+9)/10 = 3, and total 0 gives 0. A
        // count past int range throws ArithmeticException.
        return getSize() == 0 ? 0 : Math.toIntExact((total + getSize() - 1) / getSize());
    }

    @Override
    public long getTotalElements() {
        return total;
    }
}
