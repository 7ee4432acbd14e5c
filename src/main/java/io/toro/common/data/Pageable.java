package io.toro.common.data;

/**
 * A page request: the 0-based page number and the page size.
 */
public interface Pageable {

    int getPageNumber();

    int getPageSize();

    /**
     * The same request for another page and size.
     */
    default Pageable from(int page, int size) {
        return create(page, size);
    }

    static Pageable create(int page, int size) {
        return new Pageable() {
            @Override
            public int getPageNumber() {
                return page;
            }

            @Override
            public int getPageSize() {
                return size;
            }
        };
    }
}
