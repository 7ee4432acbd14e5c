/*
 * Checks page arithmetic and the build-metadata fallbacks of the common utilities.
 */
package io.toro.common;

import static org.assertj.core.api.Assertions.assertThat;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.common.util.Build;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommonTest {

    @Test
    void pagesCountTheirTotals() {
        Page<String> page = new DefaultPage<>(List.of("a", "b"), Pageable.create(1, 10), 25);
        assertThat(page.getNumber()).isEqualTo(1);
        // 25 elements at 10 per page round up to 3 pages.
        assertThat(page.getTotalPages()).isEqualTo(3);
        // 20 elements divide exactly into 2 pages, with no extra page.
        assertThat(new DefaultPage<>(List.of(), Pageable.create(0, 10), 20).getTotalPages()).isEqualTo(2);
        assertThat(Page.empty().getTotalPages()).isZero();
        // from gives a pageable for page 4.
        assertThat(Pageable.create(0, 10).from(4, 5).getPageNumber()).isEqualTo(4);
    }

    @Test
    void buildFallsBackWithoutItsMetadataResource() {
        // With no build metadata to read, the name falls back to "???", the number to "0", and the
        // timestamp to null.
        assertThat(Build.getName()).isEqualTo("???");
        assertThat(Build.getNumber()).isEqualTo("0");
        assertThat(Build.getVersion()).isNotNull();
        assertThat(Build.getTimestamp()).isNull();
    }
}
